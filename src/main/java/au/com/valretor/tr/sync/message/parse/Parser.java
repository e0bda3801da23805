/*
 * Picks the message code, the first run of capital letters in a received line, maps it to a
 * RecvMsg.Type and hands the whole line to the sub-parser for that type, which builds the RecvMsg.
 * Each sub-parser is created once per Parser and reused for every call. Types with no sub-parser
 * of their own go to ParserDefault, which is given only the type, not the line.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser implements IParser {

    /**
     * Used with find(), so it takes the first capital run anywhere in the line: for
     * "ACTION|ID|5|..." group 1 is "ACTION", and for "xSUMMARY|..." it is "SUMMARY". The trailing
     * pipe is optional, so a bare code with no fields still yields a code.
     */
    public static final String REGEXP_CODE = "([A-Z]+)[\\|]?";
    public static final Pattern PATTERN_CODE = Pattern.compile(Parser.REGEXP_CODE);

    private final ParserHandshake parserHandshake 
            = new ParserHandshake();
    private final ParserAction parserAction 
            = new ParserAction();
    private final ParserProject parserProject 
            = new ParserProject();
    private final ParserContext parserContext 
            = new ParserContext();
    private final ParserDefault parserDefault 
            = new ParserDefault();
    private final ParserEnergy parserEnergy 
            = new ParserEnergy();
    private final ParserPriority parserPriority 
            = new ParserPriority();
    private final ParserSummary parserSummary 
            = new ParserSummary();
    private final ParserTime parserTime 
            = new ParserTime();
    private final ParserTopic parserTopic 
            = new ParserTopic();
    private final ParserReference parserReference
            = new ParserReference();

    public Parser() {
    }

    @Override
    public RecvMsg parse(String string) throws Exception {
        RecvMsg.Type type = RecvMsg.Type.fromCode(Parser.getMsgCode(string));
        RecvMsg msg;
        // Each listed case passes the full line, code included, because each sub-parser's own
        // pattern begins with the code.
        switch (type) {
            case HANDSHAKE:
                msg = parserHandshake.parse(string);
                break;
            case SUMMARY:
                msg = parserSummary.parse(string);
                break;
            case ACTION:
                msg = parserAction.parse(string);
                break;
            case PROJECT:
                msg = parserProject.parse(string);
                break;
            case TOPIC:
                msg = parserTopic.parse(string);
                break;
            case CONTEXT:
                msg = parserContext.parse(string);
                break;
            case TIME:
                msg = parserTime.parse(string);
                break;
            case ENERGY:
                msg = parserEnergy.parse(string);
                break;
            case PRIORITY:
                msg = parserPriority.parse(string);
                break;
            case REFERENCE:
                msg = parserReference.parse(string);
                break;
            default:
                msg = parserDefault.getMsg(type);
                break;
        }
        return msg;
    }

    /**
     * Rejects null with IllegalArgumentException before matching, and throws ReceiveException when
     * the line holds no capital letter at all.
     */
    private static String getMsgCode(String string) throws Exception {
        if (string == null) {
            throw new IllegalArgumentException("Message string is null.");
        }
        //
        // Gets the message code.
        //
        Matcher matcher = PATTERN_CODE.matcher(string);
        if (!matcher.find()) {
            throw new ReceiveException("Invalid message: " + string);
        }
        try {
            return matcher.group(1);
        } catch (Exception e) {
            throw new ReceiveException("Invalid message: " + string);
        }
    }
}
