/*
 * The received TIME item: its id on the peer and its title, already un-escaped.
 */
package au.com.valretor.tr.sync.message.receive;

public class RecvMsgTime extends RecvMsg {

  public final long id;
  public final String title;

  public RecvMsgTime(long aId, String aTitle) {
    super(Type.TIME);
    id = aId;
    title = aTitle;
  }

}
