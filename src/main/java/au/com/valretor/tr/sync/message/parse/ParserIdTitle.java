package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the lookup messages (TOPIC, CONTEXT, TIME, ENERGY, PRIORITY) that carry just an ID and a
 * Title, for example "TOPIC|ID|8|Title|Home|".
 */
abstract class ParserIdTitle implements IParser {

    private final String mName;
    /**
     * ID and Title are both required. The title arrives escaped and is un-escaped below.
     */
    private final String mRegexp;
    private final Pattern mPattern;

    ParserIdTitle(RecvMsg.Type type, String name) {
        mName = name;
        mRegexp = type.toString()
                + "\\|ID\\|(\\d+)"
                + "\\|Title\\|([^\\|]+)"
                + "\\|";
        mPattern = Pattern.compile(mRegexp);
    }

    /**
     * @return The message for the parsed id and title.
     */
    abstract RecvMsg newMsg(long id, String title);

    @Override
    public RecvMsg parse(String msg) throws ParserException {
        // find() lets the match start after leading text and ignores anything after the final "|".
        Matcher matcher = mPattern.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(mName + " message parse exception."
                    + "\nmessage: " + msg
                    + "\nregexp: " + mRegexp
                    + "\n");
        }
        // An ID too long for a long throws NumberFormatException, which reaches the caller.
        return newMsg(Long.valueOf(matcher.group(1)), SyncUtils.unEscape(matcher.group(2)));
    }
}
