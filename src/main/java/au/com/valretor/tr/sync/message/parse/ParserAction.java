/*
 * Turns an action line of pipe-separated name and value pairs into a RecvMsgAction. One pattern
 * captures the eighteen values in a fixed order, and parse reads them by a running group index. It
 * converts numbers and the date with helpers that give null on absent or bad input, un-escapes the
 * free text, and loads everything into ContentValues keyed by column name for a new Action. A line
 * that does not match throws ParserException carrying the line and the pattern text.
 */
package au.com.valretor.tr.sync.message.parse;

import android.content.ContentValues;
import android.text.TextUtils;

import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.sync.SyncConstants;
import au.com.valretor.tr.sync.SyncUtils;
import au.com.valretor.tr.sync.exception.ParserException;
import au.com.valretor.tr.sync.exception.ReceiveException;
import au.com.valretor.tr.sync.message.receive.RecvMsg;
import au.com.valretor.tr.sync.message.receive.RecvMsgAction;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ParserAction implements IParser {

    private static final String CODE = RecvMsg.Type.ACTION.toString();
    /**
     * Every field name must appear in this order. Groups ending in "?" may be empty and then give
     * null, while ID, TopicID, ContextID and State must hold a value. Free-text values may not
     * contain a raw pipe, Date must be exactly eight digits when present, and State is one letter
     * of I, A, S or D.
     */
    private static final String REGEXP
            = ParserAction.CODE
            + "\\|ID\\|(\\d+)"
            + "\\|Title\\|([^\\|]+)?"
            + "\\|Notes\\|([^\\|]+)?"
            + "\\|Date\\|(\\d{8})?"
            + "\\|Path\\|([^\\|]+)?"
            + "\\|TopicID\\|(\\d+)"
            + "\\|ContextID\\|(\\d+)"
            + "\\|TimeID\\|(\\d+)?"
            + "\\|EnergyID\\|(\\d+)?"
            + "\\|PriorityID\\|(\\d+)?"
            + "\\|State\\|([IASD]{1})"
            + "\\|StartHr\\|(\\d{1,2})?"
            + "\\|StartMn\\|(\\d{1,2})?"
            + "\\|LengthHrs\\|(\\d{1,2})?"
            + "\\|LengthMns\\|(\\d{1,2})?"
            + "\\|Delegate\\|([^\\|]+)?"
            + "\\|ParentID\\|(\\d+)?"
            + "\\|Ordinal\\|(\\d+)?"
            + "\\|";
    private static final Pattern PATTERN = Pattern.compile(ParserAction.REGEXP);

    public ParserAction() {
    }

    @Override
    public RecvMsg parse(String msg) throws ParserException, ReceiveException {
        // find() allows text before or after the match, so only the first action record in the
        // line is read.
        Matcher matcher = ParserAction.PATTERN.matcher(msg);
        if (!matcher.find()) {
            throw new ParserException(getExceptionMessage(msg, ParserAction.REGEXP));
        }
        // Group index: each read below advances it, so the reads must stay in the same order as
        // the groups in REGEXP.
        int i = 1;
        try {
            // ID always matched digits, but a value beyond the long range throws
            // NumberFormatException, which passes out of this method unchanged.
            long id = Long.valueOf(matcher.group(i++));
            String title = matcher.group(i++);
            String notes = matcher.group(i++);
            Date date = getDate(matcher.group(i++));
            String path = matcher.group(i++);
            Long topicID = getLong(matcher.group(i++));
            Long contextID = getLong(matcher.group(i++));
            Long timeID = getLong(matcher.group(i++));
            Long energyID = getLong(matcher.group(i++));
            Long priorityID = getLong(matcher.group(i++));
            String status = matcher.group(i++);
            Integer startHr = getInteger(matcher.group(i++));
            Integer startMn = getInteger(matcher.group(i++));
            Integer lengthHrs = getInteger(matcher.group(i++));
            Integer lengthMns = getInteger(matcher.group(i++));
            String delegate = matcher.group(i++);
            Long parentID = getLong(matcher.group(i++));
            Integer ordinal = getInteger(matcher.group(i++));
            //
            // Data is escaped, so un-escape.
            //
            title = SyncUtils.unEscape(title);
            notes = SyncUtils.unEscape(notes);
            path = SyncUtils.unEscape(path);
            delegate = SyncUtils.unEscape(delegate);
            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("title", title);
            cv.put("notes", notes);
            // Stored as epoch milliseconds, or null when Date was absent or did not parse.
            cv.put("date", date == null ? null : date.getTime());
            cv.put("path", path);
            cv.put("topic_id", topicID);
            cv.put("context_id", contextID);
            cv.put("time_id", timeID);
            cv.put("energy_id", energyID);
            cv.put("priority_id", priorityID);
            cv.put("status", status);
            cv.put("schd_beg_hrs", startHr);
            cv.put("schd_beg_mns", startMn);
            cv.put("schd_len_hrs", lengthHrs);
            cv.put("schd_len_mns", lengthMns);
            cv.put("delegate", delegate);
            cv.put("parent_id", parentID);
            cv.put("ordinal", ordinal);
            return new RecvMsgAction(
                    new Action(cv));
        } catch (IllegalStateException e) {
            throw new ParserException(getExceptionMessage(msg, matcher.group(0)), e);
        }
    }

    /**
     * Returns null for a null or empty value, and also for any value DF_DATE cannot parse, since
     * that exception is dropped.
     */
    private Date getDate(String str) {
        Date d = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                d = SyncConstants.DF_DATE.parse(str);
            } catch (Exception e) {
            }
        }
        return d;
    }

    /**
     * A null or unparseable value, such as an absent group or digits beyond the int range, gives
     * null instead of throwing; "07" gives 7.
     */
    private Integer getInteger(String str) {
        Integer i = null;
        try {
            i = Integer.valueOf(str);
        } catch (NumberFormatException nfe) {
        }
        return i;
    }

    /**
     * Same rule for long: an absent group gives null, so optional IDs such as ParentID reach
     * ContentValues as null.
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
        return "Action message parse exception."
                + "\nmessge: " + message
                + "\nregexp: " + regexp
                + "\n";
    }
}
