package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgTime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserTime implements IParser {

    private static final String CODE = RecvMsg.Type.TIME.toString();
    /**
     * ID and Title are both required. The title arrives escaped and is un-escaped below.
     */
    private static final String REGEXP
            = ParserTime.CODE
            + "\\|ID\\|(\\d+)"
            + "\\|Title\\|([^\\|]+)"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserTime.REGEXP);

    public ParserTime() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException {
        // find() lets the match start after leading text and ignores anything after the final "|".
        Matcher matcher = ParserTime.PATTERN.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserTime.REGEXP));
        }
        // An ID too long for a long throws NumberFormatException, which reaches the caller.
        long id = Long.valueOf(matcher.group(1));
        String title = SyncUtils.unEscape(matcher.group(2));
        return new RecvMsgTime(id, title);
    }

    private String getExceptionMessage(String message, String regexp) {
        return "Time message parse exception."
                + "\nmessage: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
