package au.com.valretor.tr.sync.message.receive;

public class RecvMsgContext extends RecvMsg implements Comparable<RecvMsgContext>{

  public final long id;
  public final String title;
  
  public RecvMsgContext(long aId, String aTitle) {
    super(Type.CONTEXT);
    id = aId;
    title = aTitle;
  }
  
  @Override
  public int compareTo(RecvMsgContext aThat) {
    // Id 9 always sorts before every other context. Otherwise titles compare ignoring case and
    // must be non-null.
    if (9L == id && 9L == aThat.id) return 0;
    if (9L == id) return -1; // Context with id 9 sorts first
    if (9L == aThat.id) return 1; // Context with id 9 sorts first
    return title.compareToIgnoreCase(aThat.title);
  }
  
}
