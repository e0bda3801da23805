/*
 * The received ENERGY item: its id on the peer and its title, already un-escaped.
 */
package au.com.valretor.tr.sync.message.receive;

public class RecvMsgEnergy extends RecvMsg {

  public final long id;
  public final String title;

  public RecvMsgEnergy(long aId, String aTitle) {
    super(Type.ENERGY);
    id = aId;
    title = aTitle;
  }

}
