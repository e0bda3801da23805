package au.com.valretor.tr.sync.message.receive;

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
    // Id 8 always sorts before every other topic. Otherwise titles compare ignoring case and must
    // be non-null.
    if (8L == id && 8L == aThat.id) return 0;
    if (8L == id) return -1; // Topic with id 8 sorts first
    if (8L == aThat.id) return 1; // Topic with id 8 sorts first
    return title.compareToIgnoreCase(aThat.title);
  }
  
}
