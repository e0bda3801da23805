/*
 * Carries only the message type; its subclasses add the payload for each type, and Processor reads
 * the type to pick a handler.
 */
package au.com.valretor.tr.sync.message.receive;

public class RecvMsg {

    public final Type type;

    public enum Type {
        HANDSHAKE,
        SUMMARY,
        ACTION,
        PROJECT,
        TOPIC,
        CONTEXT,
        TIME,
        ENERGY,
        PRIORITY,
        REFERENCE,
        END,
        OK,
        FAILED,
        CANCEL,
        GOODBYE;

        /**
         * Codes are the exact constant names that toCode returns, so valueOf throws
         * IllegalArgumentException for any other string and NullPointerException for null.
         */
        public static Type fromCode(String aCode) throws Exception {
            return valueOf(aCode);
        }

        public String toCode() {
            return name();
        }

    }

    public RecvMsg(Type aType) {
        type = aType;
    }

}
