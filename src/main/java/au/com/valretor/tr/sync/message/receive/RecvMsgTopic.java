package au.com.valretor.tr.sync.message.receive;

import au.com.valretor.tr.model.Topic;

public class RecvMsgTopic extends RecvMsg implements Comparable<RecvMsgTopic>{

  public final long id;
  public final String title;
  
  public RecvMsgTopic(long aId, String aTitle) {
    super(Type.TOPIC);
    id = aId;
    title = aTitle;
  }
  
  @Override
  public int compareTo(RecvMsgTopic aThat) {
    // The default topic always sorts before every other topic. Otherwise titles compare ignoring
    // case and must be non-null.
    if (Topic.DEFAULT_ID == id && Topic.DEFAULT_ID == aThat.id) return 0;
    if (Topic.DEFAULT_ID == id) return -1; // Default topic sorts first
    if (Topic.DEFAULT_ID == aThat.id) return 1; // Default topic sorts first
    return title.compareToIgnoreCase(aThat.title);
  }
  
}
