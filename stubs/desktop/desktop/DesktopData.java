/*
 * Stand-in for the desktop program at the other end of the app's sync, used so the app's sync can
 * be run and tested here. It is not the real desktop program.
 */
package desktop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The desktop's data set, kept in a plain JSON file (stubs/desktop/data.json): "DataID", the lists
 * "Topics", "Contexts", "Times", "Energies", "Priorities" (items with ID and Title), "Actions",
 * "Projects", "References" and "Thoughts", whose items carry the field names of the sync messages.
 * A date (an action's "Date", a project's "Due") is yyyyMMdd, or "today", "today-N" or "today+N"
 * counted from the day it is read, so a fixed file still has actions due today.
 */
public final class DesktopData {

    private final File mFile;
    private JSONObject mData;

    public DesktopData(File file) {
        mFile = file;
    }

    /** Reads the data file again, dropping any unsaved change. */
    public synchronized void load() throws IOException, JSONException {
        mData = new JSONObject(read(mFile));
    }

    /** Writes the data set back to its file. */
    public synchronized void save() throws IOException, JSONException {
        write(mFile, mData.toString(2));
    }

    public synchronized String getDataID() {
        return mData.optString("DataID", "");
    }

    /**
     * @return The items of a list; of "Actions" only those not done, as the phone keeps no done
     *         action.
     */
    public synchronized List<JSONObject> items(String list) {
        final List<JSONObject> result = new ArrayList<JSONObject>();
        final JSONArray array = mData.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject item = array.optJSONObject(i);
            if (item != null && item.optLong("Done", 0L) == 0L) {
                result.add(item);
            }
        }
        return result;
    }

    /** Appends a thought collected on the phone. */
    public synchronized void addThought(String title, String notes, Long topicId)
            throws JSONException {
        if (mData.optJSONArray("Thoughts") == null) {
            mData.put("Thoughts", new JSONArray());
        }
        mData.getJSONArray("Thoughts").put(set(new JSONObject(), "Title", title, "Notes", notes,
                "TopicID", topicId));
    }

    /**
     * Applies the phone's changes to the action with the id; an unknown id changes nothing.
     * @param date yyyyMMdd or null; done the done time in ms, 0 when not done on the phone.
     */
    public synchronized void updateAction(long id, String date, long done, Integer startHr,
            Integer startMn, Integer lengthHrs, Integer lengthMns, String notes)
            throws JSONException {
        final JSONObject action = find("Actions", id);
        if (action != null) {
            set(action, "Date", date, "StartHr", startHr, "StartMn", startMn,
                    "LengthHrs", lengthHrs, "LengthMns", lengthMns, "Notes", notes);
            // A done action stays done: the phone's 0 may come from data older than the tick.
            if (done != 0L) {
                action.put("Done", done);
            }
        }
    }

    /**
     * Applies the phone's changes to the project with the id; an unknown id changes nothing.
     * @param due yyyyMMdd or null.
     */
    public synchronized void updateProject(long id, String due, String purpose, String vision,
            String brainstorm, String organise, String notes) throws JSONException {
        final JSONObject project = find("Projects", id);
        if (project != null) {
            set(project, "Due", due, "Purpose", purpose, "Vision", vision,
                    "Brainstorm", brainstorm, "Organise", organise, "Notes", notes);
        }
    }

    /**
     * Applies a reference change from the phone: "I" inserts it under a new id, "U" updates the
     * reference with the id, "D" deletes it.
     */
    public synchronized void changeReference(long id, Long topicId, String title, String notes,
            String change) throws JSONException {
        JSONObject ref = find("References", id);
        final JSONArray refs = mData.getJSONArray("References");
        if ("D".equals(change)) {
            for (int i = refs.length() - 1; ref != null && i >= 0; i--) {
                if (refs.optJSONObject(i) == ref) {
                    refs.remove(i);
                }
            }
            return;
        }
        if ("I".equals(change)) {
            long max = 0;
            for (JSONObject r : items("References")) {
                max = Math.max(max, r.optLong("ID"));
            }
            ref = new JSONObject().put("ID", max + 1);
            refs.put(ref);
        }
        if (ref != null) {
            set(ref, "Title", title, "Notes", notes, "TopicID", topicId);
        }
    }

    /** @return The item's date field as yyyyMMdd; null when it has none. */
    public synchronized String date(JSONObject item, String field) {
        final String value = item.optString(field, "");
        if (!value.startsWith("today")) {
            return value.isEmpty() ? null : value;
        }
        final Calendar day = Calendar.getInstance();
        final String offset = value.substring("today".length()).replace("+", "");
        day.add(Calendar.DAY_OF_MONTH, offset.isEmpty() ? 0 : Integer.parseInt(offset));
        return fromMillis(day.getTimeInMillis());
    }

    /** @return The local midnight, in ms, of a yyyyMMdd day; null for null. */
    static Long toMillis(String yyyyMMdd) throws ParseException {
        return yyyyMMdd == null ? null : new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd).getTime();
    }

    /** @return The local day of a time in ms as yyyyMMdd; null for null. */
    static String fromMillis(Long ms) {
        return ms == null ? null : new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** @return The item with the id, done actions included; null when there is none. */
    private JSONObject find(String list, long id) {
        final JSONArray array = mData.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            final JSONObject item = array.optJSONObject(i);
            if (item != null && item.optLong("ID", -1L) == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Sets each name to the value after it, or removes it for null or empty text.
     * @return The item.
     */
    private static JSONObject set(JSONObject item, Object... nameValues) throws JSONException {
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            final String name = (String) nameValues[i];
            final Object value = nameValues[i + 1];
            if (value == null || "".equals(value)) {
                item.remove(name);
            } else {
                item.put(name, value);
            }
        }
        return item;
    }
}
