package au.com.valretor.tr.sync.message.receive;

import au.com.valretor.tr.model.Context;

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
    // The default context always sorts before every other context. Otherwise titles compare
    // ignoring case and must be non-null.
    if (Context.ID_DEFAULT == id && Context.ID_DEFAULT == aThat.id) return 0;
    if (Context.ID_DEFAULT == id) return -1; // Default context sorts first
    if (Context.ID_DEFAULT == aThat.id) return 1; // Default context sorts first
    return title.compareToIgnoreCase(aThat.title);
  }
  
}
