/*
 * The received PRIORITY item: its id on the peer and its title, already un-escaped.
 */
package au.com.valretor.tr.sync.message.receive;

public class RecvMsgPriority extends RecvMsg {

  public final long id;
  public final String title;

  public RecvMsgPriority(long aId, String aTitle) {
    super(Type.PRIORITY);
    id = aId;
    title = aTitle;
  }

}
