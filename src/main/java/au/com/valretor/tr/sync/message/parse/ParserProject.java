/*
 * Turns a project line of pipe-separated name and value pairs into a RecvMsgProject. The pattern
 * captures fourteen values in a fixed order, and parse reads them by a running group index. It
 * converts numbers and the due date with helpers that give null on absent or bad input, un-escapes
 * the seven free-text values, and loads everything into ContentValues keyed by column name for a
 * new Project. A line that does not match throws ParserException.
 */
package au.com.valretor.tr.sync.message.parse;

import android.content.ContentValues;

import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgProject;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserProject implements IParser {

    private static final String CODE = RecvMsg.Type.PROJECT.toString();
    /**
     * Field names must appear in this order. Only ID and TopicID must hold a value; every other
     * group may be empty and then gives null. Due, when present, is exactly eight digits.
     */
    private static final String REGEXP
            = ParserProject.CODE
            + "\\|ID\\|(\\d+)"
            + "\\|Title\\|([^\\|]+)?"
            + "\\|Notes\\|([^\\|]+)?"
            + "\\|Purpose\\|([^\\|]+)?"
            + "\\|Vision\\|([^\\|]+)?"
            + "\\|Brainstorm\\|([^\\|]+)?"
            + "\\|Organise\\|([^\\|]+)?"
            + "\\|Path\\|([^\\|]+)?"
            + "\\|Depth\\|(\\d+)?"
            + "\\|Due\\|(\\d{8})?"
            + "\\|ParentID\\|(\\d+)?"
            + "\\|TopicID\\|(\\d+)"
            + "\\|PriorityID\\|(\\d+)?"
            + "\\|Ordinal\\|(\\d+)?"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserProject.REGEXP);

    public ParserProject() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException, ReceiveException {
        Matcher matcher = PATTERN.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserProject.REGEXP));
        }
        // Each read advances this index, so the read order must match the group order in REGEXP,
        // with ID as group 1 and Ordinal as group 14.
        int i = 1;
        try {
            long id = Long.valueOf(matcher.group(i++));
            String title = matcher.group(i++);
            String notes = matcher.group(i++);
            String purpose = matcher.group(i++);
            String vision = matcher.group(i++);
            String brainstorm = matcher.group(i++);
            String organise = matcher.group(i++);
            String path = matcher.group(i++);
            Integer depth = getInteger(matcher.group(i++));
            Date due = getDate(matcher.group(i++));
            Long parentID = getLong(matcher.group(i++));
            Long topicID = getLong(matcher.group(i++));
            Long priorityID = getLong(matcher.group(i++));
            Integer ordinal = getInteger(matcher.group(i++));
            //
            // Data has been escaped, so un-escape.
            //
            title = SyncUtils.unEscape(title);
            notes = SyncUtils.unEscape(notes);
            purpose = SyncUtils.unEscape(purpose);
            vision = SyncUtils.unEscape(vision);
            brainstorm = SyncUtils.unEscape(brainstorm);
            organise = SyncUtils.unEscape(organise);
            path = SyncUtils.unEscape(path);
            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("title", title);
            cv.put("notes", notes);
            cv.put("purpose", purpose);
            cv.put("vision", vision);
            cv.put("brainstorm", brainstorm);
            cv.put("organise", organise);
            cv.put("path", path);
            cv.put("depth", depth);
            // Stored as epoch milliseconds, or null when Due was absent or did not parse.
            cv.put("due", due == null ? null : due.getTime());
            cv.put("parent_id", parentID);
            cv.put("topic_id", topicID);
            cv.put("priority_id", priorityID);
            cv.put("ordinal", ordinal);
            return new RecvMsgProject(new Project(cv));
        } catch (IllegalStateException ex) {
            throw new ParserException(getExceptionMessage(msg, matcher.group(0)), ex);
        }
    }

    /**
     * Unlike the action parser, there is no empty check here, so an absent Due reaches
     * DF_DATE.parse; any exception it throws is dropped and null is returned.
     */
    private Date getDate(String str) {
        Date d = null;
        try {
            d = SyncConstants.DF_DATE.parse(str);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Gives null for an absent group or for digits past the int range, for example a Depth of
     * 3000000000.
     */
    private Integer getInteger(String str) {
        Integer i = null;
        try {
            i = Integer.valueOf(str);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    /**
     * Gives null for an absent group, so ParentID and PriorityID may be null; TopicID is always
     * present but would also become null past the long range.
     */
    private Long getLong(String str) {
        Long l = null;
        try {
            l = Long.valueOf(str);
        } catch (NumberFormatException nfe) {
        }
        return l;
    }

    private String getExceptionMessage(String message, String regexp) {
        return "Project message parse exception."
                + "\nmessge: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
