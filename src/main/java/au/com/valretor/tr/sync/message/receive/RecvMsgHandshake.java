/*
 * The received HANDSHAKE, holding the peer's sync version text exactly as sent.
 */
package au.com.valretor.tr.sync.message.receive;

public class RecvMsgHandshake extends RecvMsg {

  public final String version;

  public RecvMsgHandshake(String aVersion) {
    super(Type.HANDSHAKE);
    version = aVersion;
  }

}
