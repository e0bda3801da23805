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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The desktop side of a sync through the shared Dropbox folder: the phone writes
 * syncup&lt;ts&gt;.json, the desktop applies it and answers with syncdown&lt;ts&gt;.json.
 */
final class DropboxSync {

    private static final double VERSION = 2.1;
    /** The syncup lists and the messages whose rules they follow. */
    private static final String[][] CHANGES = {{"Thoughts", "NEWTHOUGHT"},
        {"Actions", "UPDACTION"}, {"Projects", "UPDPROJECT"}, {"References", "REFERENCE"}};

    private final DesktopData mData;

    DropboxSync(DesktopData data) {
        mData = data;
    }

    /**
     * Applies a syncup file to the data, writes the matching syncdown file, then saves the data.
     * @return false when the file is not yet whole JSON (still being written).
     * @throws Exception when its Version is not 2.1, or on a read or write error.
     */
    boolean handle(File syncUp) throws Exception {
        final JSONObject up;
        try {
            up = new JSONObject(DesktopData.read(syncUp));
        } catch (JSONException ex) {
            return false;
        }
        if (up.optDouble("Version") != VERSION) {
            throw new Exception("Invalid sync version: " + up.opt("Version"));
        }
        mData.load();
        // The phone's changes carry the message field names, dates in ms: applied the same way.
        final SocketSession rules = new SocketSession(mData, null);
        for (String[] kind : CHANGES) {
            final JSONArray array = up.optJSONArray(kind[0]);
            for (int i = 0; array != null && i < array.length(); i++) {
                final JSONObject item = array.getJSONObject(i);
                final Map<String, String> fields = new HashMap<String, String>();
                for (Iterator<String> it = item.keys(); it.hasNext();) {
                    final String name = it.next();
                    final boolean date = name.equals("Date") || name.equals("Due");
                    final String value = item.isNull(name) ? null : date
                            ? DesktopData.fromMillis(item.getLong(name)) : item.getString(name);
                    fields.put(name, value == null || value.isEmpty() ? null : value);
                }
                rules.apply(kind[1], fields);
            }
        }
        final JSONObject down = new JSONObject().put("Version", VERSION)
                .put("DataID", mData.getDataID());
        for (String[] next : SocketSession.NEXT) {
            down.put(next[1], copy(next[1], next[3].split(" ")));
        }
        final String ts = syncUp.getName().replace("syncup", "").replace(".json", "");
        final File tmp = new File(syncUp.getParentFile(), ".syncdown" + ts + ".tmp");
        DesktopData.write(tmp, down.toString());
        // Renamed when whole, so the phone never reads half a file.
        if (!tmp.renameTo(new File(syncUp.getParentFile(), "syncdown" + ts + ".json"))) {
            throw new IOException("Could not write syncdown" + ts + ".json");
        }
        mData.save();
        return true;
    }

    /**
     * @return The list's items with the given fields, an action's Date and a project's Due in ms.
     */
    private JSONArray copy(String list, String[] names) throws Exception {
        final JSONArray array = new JSONArray();
        for (JSONObject item : mData.items(list)) {
            final JSONObject copy = new JSONObject(item, names);
            for (String date : new String[] {"Date", "Due"}) {
                copy.remove(date);
                copy.putOpt(date, DesktopData.toMillis(mData.date(item, date)));
            }
            array.put(copy);
        }
        return array;
    }
}
