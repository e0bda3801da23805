package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgReference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserReference implements IParser {

    private static final String CODE = RecvMsg.Type.REFERENCE.toString();
    /**
     * Fields must arrive in exactly this order, each ending in "|". ID and Title are required;
     * Notes and TopicID may be empty (no topic gives the default topic). Text fields arrive
     * escaped and are un-escaped below.
     */
    private static final String REGEXP
            = ParserReference.CODE
            + "\\|ID\\|(\\d+)"
            + "\\|Title\\|([^\\|]+)"
            + "\\|Notes\\|([^\\|]+)?"
            + "\\|TopicID\\|(\\d+)?"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserReference.REGEXP);

    public ParserReference() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException {
        // find() lets the match start after leading text and ignores anything after the final "|".
        Matcher matcher = ParserReference.PATTERN.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserReference.REGEXP));
        }
        // An ID too long for a long throws NumberFormatException, which reaches the caller.
        long id = Long.valueOf(matcher.group(1));
        String title = SyncUtils.unEscape(matcher.group(2));
        String notes = SyncUtils.unEscape(matcher.group(3));
        String topic = matcher.group(4);
        Long topicID = topic == null ? null : Long.valueOf(topic);
        return new RecvMsgReference(id, title, notes, topicID);
    }

    private String getExceptionMessage(String message, String regexp) {
        return "Reference message parse exception."
                + "\nmessage: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
