/*
 * Parses the peer's HANDSHAKE message into a RecvMsgHandshake holding the version text. The
 * pattern is compiled once and shared by all instances. Text it does not match throws a
 * ParserException that names both the message and the pattern.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgHandshake;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserHandshake implements IParser {

    private static final String CODE = RecvMsg.Type.HANDSHAKE.toString();
    /**
     * Any version text is accepted here; the transferer compares it with its own and throws
     * VersionException when they differ.
     */
    private static final String REGEXP
            = ParserHandshake.CODE
            + "\\|" + SyncConstants.FIELD_VERSION + "\\|([^\\|]+)"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserHandshake.REGEXP);

    public ParserHandshake() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException {
        Matcher matcher = ParserHandshake.PATTERN.matcher(msg);
        // find() lets the match start after leading text, and anything after the final "|" is
        // ignored.
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserHandshake.REGEXP));
        }
        // Group 1 is the version text. It is never empty and holds no "|", and unlike ID-and-Title
        // titles it is not un-escaped.
        return new RecvMsgHandshake(matcher.group(1));
    }

    private String getExceptionMessage(String message, String regexp) {
        return "Handshake message parse exception."
                + "\nmessage: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
