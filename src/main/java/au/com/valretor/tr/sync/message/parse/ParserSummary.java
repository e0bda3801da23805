/*
 * Reads a summary line holding an optional data ID and eight record counts, in the order topics,
 * contexts, times, energies, priorities, actions, projects and references, and returns them in a
 * RecvMsgSummary. A line that does not match the pattern throws ParserException carrying the line
 * and the pattern text.
 */
package au.com.valretor.tr.sync.message.parse;

import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgSummary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserSummary implements IParser {

    private static final String CODE = RecvMsg.Type.SUMMARY.toString();
    /**
     * All eight counts are required digit runs, while DataID is any text without a pipe, or
     * nothing; for "SUMMARY|DataID||Topics|3|...|References|0|" the DataID group is unmatched.
     */
    private static final String REGEXP
            = ParserSummary.CODE
            + "\\|DataID\\|([^\\|]+)?"
            + "\\|Topics\\|(\\d+)"
            + "\\|Contexts\\|(\\d+)"
            + "\\|Times\\|(\\d+)"
            + "\\|Energies\\|(\\d+)"
            + "\\|Priorities\\|(\\d+)"
            + "\\|Actions\\|(\\d+)"
            + "\\|Projects\\|(\\d+)"
            + "\\|References\\|(\\d+)"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserSummary.REGEXP);

    public ParserSummary() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException, ReceiveException {
        Matcher matcher = ParserSummary.PATTERN.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserSummary.REGEXP));
        }
        // Each read advances this index, so the reads must follow the group order in REGEXP.
        int i = 1;
        try {
            // An empty DataID gives null, as no data ID.
            String dataID = matcher.group(i++);
            // Counts are plain digits, but one beyond the int range throws NumberFormatException,
            // which is not caught here and leaves the method.
            int nTopics = Integer.valueOf(matcher.group(i++));
            int nContexts = Integer.valueOf(matcher.group(i++));
            int nTimes = Integer.valueOf(matcher.group(i++));
            int nEnergies = Integer.valueOf(matcher.group(i++));
            int nPriorities = Integer.valueOf(matcher.group(i++));
            int nActions = Integer.valueOf(matcher.group(i++));
            int nProjects = Integer.valueOf(matcher.group(i++));
            int nReferences = Integer.valueOf(matcher.group(i++));
            return new RecvMsgSummary(dataID, 
                    nTopics, 
                    nContexts, 
                    nTimes, 
                    nEnergies, 
                    nPriorities, 
                    nActions, 
                    nProjects,
                    nReferences);
        } catch (IllegalStateException ex) {
            throw new ParserException(getExceptionMessage(msg, matcher.group(0)), ex);
        }
    }

    /**
     * Builds the error text from the line and the given pattern string.
     */
    private String getExceptionMessage(String message, String regexp) {
        return "Summary message parse exception."
                + "\nmessge: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
