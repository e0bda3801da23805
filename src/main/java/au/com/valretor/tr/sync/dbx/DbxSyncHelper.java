/*
 * Exchanges sync data with the desktop application through JSON files in the Dropbox root.
 * createSyncUpFile writes pending outgoing changes from SyncDataManager to "syncup<id>.json".
 * waitForSyncDownFile polls until the matching "syncdown<id>.json" exists and is cached locally.
 * processSyncDown parses that file, checks its version and queues the received items in the same
 * SyncDataManager. Those items only reach the database when updateDatabase is later called on this
 * same instance. deleteSyncFiles removes the plain files in the root folder.
 */
package au.com.valretor.tr.sync.dbx;

import android.content.ContentValues;
import android.util.Log;

import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.Reference;
import au.com.valretor.tr.sync.SyncDataManager;
import au.com.valretor.tr.sync.message.receive.RecvMsgAction;
import au.com.valretor.tr.sync.message.receive.RecvMsgContext;
import au.com.valretor.tr.sync.message.receive.RecvMsgEnergy;
import au.com.valretor.tr.sync.message.receive.RecvMsgPriority;
import au.com.valretor.tr.sync.message.receive.RecvMsgProject;
import au.com.valretor.tr.sync.message.receive.RecvMsgReference;
import au.com.valretor.tr.sync.message.receive.RecvMsgTime;
import au.com.valretor.tr.sync.message.receive.RecvMsgTopic;
import au.com.valretor.tr.sync.message.send.SendMsgNewThought;
import au.com.valretor.tr.sync.message.send.SendMsgReference;
import au.com.valretor.tr.sync.message.send.SendMsgUpdAction;
import au.com.valretor.tr.sync.message.send.SendMsgUpdProject;
import au.com.valretor.tr.utils.Utils;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileStatus;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the DropBox sync helper class.
 */
public final class DbxSyncHelper {

    private static final String TAG = "DbxSyncHelper";
    /**
     * Written into every sync-up file, and required exactly in a sync-down file. The comparison is
     * numeric, so "2.10" in the JSON matches but 2.2 does not.
     */
    private static final double DBX_SYNC_VERS = 2.1;
    /**
     * A single manager holds both the outgoing lists read by getSyncUpObject and the incoming
     * messages queued by processSyncDown.
     */
    private final SyncDataManager mDataMgr;

    public DbxSyncHelper() {
        mDataMgr = new SyncDataManager(true);
    }

    /**
     * Waits for up to a given time, until a sync down file appears on DropBox, which matches the given GUID.
     * @param millis The given time (in milliseconds).
     * @param syncId The given GUID.
     * @return The sync down file; null if time expires before file appears or the file does not get cached.
     */
    public synchronized DbxFile waitForSyncDownFile(long millis, String syncId) throws TimeoutException, DbxException, Exception {

        // An unlinked or unauthorised account shows up here as a null file system and becomes a
        // plain Exception.
        final DbxFileSystem dbxFs = DbxHelper.instance().getFileSystem();
        if (dbxFs == null) {
            throw new Exception("DropBox file system could not be obtained.");
        }

        // The file name is the GUID wrapped in a prefix and suffix, e.g. syncId "abc" gives
        // "syncdownabc.json".
        final DbxPath path = new DbxPath("syncdown" + syncId + ".json");
        final long startTime = (new Date()).getTime();
        // For example, millis 30000 sets the deadline 30 s after the start time.
        final long endTime = startTime + millis;

        // Polls every 500 ms. The deadline is checked before each sleep, so millis 0 means a
        // single look with no waiting.
        while (!dbxFs.exists(path) && ((new Date()).getTime() < endTime)) {
            Utils.sleep(500);
        }

        // Checked again because the loop may have ended on the deadline. A file that appears right
        // at the deadline is still used.
        if (dbxFs.exists(path)) {

            DbxFile dbxf = dbxFs.open(path);

            // Up to 60 status checks about 1 s apart, so caching can add roughly 60 s on top of
            // millis.
            final int loops = 60;

            try {
                for (int i = 0; i < loops; i++) {
                    DbxFileStatus status = dbxf.getSyncStatus();
                    if (status.isCached) {
                        // Returned open: the caller owns it, and processSyncDown closes it through
                        // toString.
                        return dbxf;
                    }
                    Utils.sleep(1000);
                }
            } catch (DbxException ex) {
                // The handle is closed before the exception is rethrown, because the caller never
                // receives it.
                dbxf.close();
                throw ex;
            }
            // Never cached: the file is closed, as the caller gets none to close.
            dbxf.close();
        }
        // Null covers both cases: the file never appeared, or it never became cached.
        return null;
    }

    /**
     * Deletes all files in the DropBox root folder, for the TR DropBox account.
     * @return true if any files deleted; false otherwise.
     */
    public boolean deleteSyncFiles() {
        // getFileSystem may return null, and the overload turns that into false.
        return deleteSyncFiles(DbxHelper.instance().getFileSystem());
    }

    /**
     * Deletes all files in the DropBox root folder, for supplied DbxFileSystem.
     * @param dbxFs The supplied DbxFileSystem.
     * @return true if any files deleted; false otherwise.
     */
    private boolean deleteSyncFiles(DbxFileSystem dbxFs) {
        boolean deleted = false;

        if (dbxFs == null) {
            Log.d(TAG, "Could not delete DropBox files. File system is null.");
            return false;
        }

        try {
            // Brings the local view up to date before listing. If that fails, deletion still runs
            // on whatever view is already cached.
            dbxFs.syncNowAndWait();
        } catch (DbxException dbxe) {
            Log.d(TAG, "DropBox delete files. SyncNowAndWait() failed.", dbxe);
        }

        try {
            DbxPath root = new DbxPath("/");
            // Only the root is listed, with no recursion. Folders are skipped by the isFile test.
            List<DbxFileInfo> entries = dbxFs.listFolder(root);
            for (DbxFileInfo entry : entries) {
                final DbxPath path = entry.path;
                if (dbxFs.isFile(path)) {
                    dbxFs.delete(path);
                    // Set once at least one file is gone. An error part way stops the loop but
                    // keeps true for the files already deleted.
                    deleted = true;
                }
            }
        } catch (DbxException dbxe) {
            Log.d(TAG, "DropBox delete files failed.", dbxe);
        }
        return deleted;
    }

    /**
     * Creates an SyncUp file on DropBox, for the TR DropBox account
     * @param syncId The SyncUp file name GUID.
     */
    public void createSyncUpFile(String syncId) throws DbxException, IOException, JSONException {
        // Without a file system the method returns quietly, writing nothing and throwing nothing.
        DbxFileSystem dbxFs = DbxHelper.instance().getFileSystem();
        if (dbxFs != null) {
            // The JSON is built before the file is created, so a JSONException leaves no empty
            // file behind.
            final JSONObject json = getSyncUpObject();
            final DbxPath path = new DbxPath("syncup" + syncId + ".json");
            DbxFile dbxFile = dbxFs.create(path);
            try {
                dbxFile.writeString(json.toString());
            } finally {
                // Closed even if writeString throws.
                dbxFile.close();
            }
        }
    }

    /**
     * Constructs and returns a JSONObject of changes to be sent up.
     * @return The JSONObject changes.
     */
    private JSONObject getSyncUpObject() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("Version", DBX_SYNC_VERS);
        json.put("DataID", AppSettings.getDataID());
        // Each array is always present and is empty when nothing of that kind is pending.
        json.put("Thoughts", getNewThoughts());
        json.put("Actions", getUpdActions());
        json.put("Projects", getUpdProjects());
        json.put("References", getReferences());

        return json;
    }

    /**
     * Gets a JSONArray of new thoughts to be sent.
     * @return JSONArray of new thoughts to be sent.
     */
    private JSONArray getNewThoughts() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SendMsgNewThought msg : mDataMgr.getSndNewThoughtList()) {
            JSONObject json = new JSONObject();
            json.put("Title", msg.thought.title);
            json.put("Notes", msg.thought.notes);
            json.put("TopicID", msg.thought.topicId);
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Gets a JSONArray of updated actions to be sent.
     * @return JSONArray of updated actions to be sent.
     */
    private JSONArray getUpdActions() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SendMsgUpdAction msg : mDataMgr.getSndUpdActionList()) {
            Action action = msg.action;
            JSONObject json = new JSONObject();
            json.put("ID", action.getId());
            json.put("Date", action.getDateMs());
            // Done holds the completion time when the action is done and 0 otherwise, so 0 means
            // not done.
            json.put("Done", action.isDone() ? action.getDoneTime().longValue() : 0L);
            json.put("LengthHrs", action.getSchdLngthHrs());
            json.put("LengthMns", action.getSchdLngthMins());
            json.put("StartHr", action.getSchdStartHr());
            json.put("StartMn", action.getSchdStartMin());
            json.put("Notes", action.getNotes());
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Gets a JSONArray update projects to be sent.
     * @return JSONArray update projects to be sent.
     */
    private JSONArray getUpdProjects() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SendMsgUpdProject msg : mDataMgr.getSndUpdProjectList()) {
            Project project = msg.project;
            JSONObject json = new JSONObject();
            json.put("ID", project.getId());
            json.put("Due", project.getDueMs());
            json.put("Brainstorm", project.getBrainstorm());
            json.put("Organise", project.getOrganise());
            json.put("Purpose", project.getPurpose());
            json.put("Vision", project.getVision());
            json.put("Notes", project.getNotes());
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Gets a JSONArray of references to be sent.
     * @return JSONArray of references to be sent.
     */
    private JSONArray getReferences() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (SendMsgReference msg : mDataMgr.getSndReferenceList()) {
            Reference reference = msg.reference;
            JSONObject json = new JSONObject();
            json.put("ID", reference.id);
            json.put("TopicID", reference.topicId);
            json.put("Title", reference.title);
            json.put("Notes", reference.notes);
            // Unlike the other lists, each reference also carries the kind of change held in its
            // message.
            json.put("Change", msg.getChange());
            jsonArray.put(json);
        }
        return jsonArray;
    }

    /**
     * Process changes in a sync down file.
     * @param dbxfile The sync down file.
     * @throws Exception if the file cannot be read or parsed, or has the wrong version.
     */
    public void processSyncDown(DbxFile dbxfile) throws Exception {

        Double version;
        String dataID;
        JSONArray actions;
        JSONArray contexts;
        JSONArray energies;
        JSONArray priorities;
        JSONArray projects;
        JSONArray references;
        JSONArray times;
        JSONArray topics;
        String json;

        try {
            // toString closes the file on success and on failure, so callers must not use dbxfile
            // after this.
            json = toString(dbxfile);
        } catch (IOException ex) {
            throw new Exception("Could not get read sync down file." + "\n" + ex.getMessage());
        }

        try {
            JSONObject jo = new JSONObject(json);

            // Every top-level key is required. A missing or mistyped one raises JSONException,
            // which is rewrapped, and nothing has been queued yet.
            version = jo.getDouble("Version");
            dataID = jo.getString("DataID");
            actions = jo.getJSONArray("Actions");
            contexts = jo.getJSONArray("Contexts");
            energies = jo.getJSONArray("Energies");
            priorities = jo.getJSONArray("Priorities");
            projects = jo.getJSONArray("Projects");
            references = jo.getJSONArray("References");
            times = jo.getJSONArray("Times");
            topics = jo.getJSONArray("Topics");

        } catch (JSONException ex) {
            throw new Exception("Could not parse sync down file." + "\n" + ex.getMessage());
        }

        // The version is checked after parsing but before anything is queued, so a mismatched file
        // changes no state. The Double is unboxed for a numeric comparison.
        if (version != DBX_SYNC_VERS) {
            throw new Exception("Invalid sync version: " + version + " expected: " + DBX_SYNC_VERS);
        }

        // The data ID is set before any items are queued.
        mDataMgr.setDataID(dataID);

        // Lookup lists (topics, contexts, times, energies, priorities) are queued before the
        // references, actions and projects whose fields carry their IDs.
        for(int i = 0; i < topics.length(); i++) {
            JSONObject obj = topics.optJSONObject(i);
            // Per-item fields are optional: an absent key or JSON null gives null. A wrongly typed
            // value throws JSONException, which is not rewrapped, and items queued before it stay
            // queued.
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            mDataMgr.addRecvMsgTopic(new RecvMsgTopic(id, title));
        }

        for(int i = 0; i < contexts.length(); i++) {
            JSONObject obj = contexts.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            mDataMgr.addRecvMsgContext(new RecvMsgContext(id, title));
        }

        for(int i = 0; i < times.length(); i++) {
            JSONObject obj = times.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            mDataMgr.addRecvMsgTime(new RecvMsgTime(id, title));
        }

        for(int i = 0; i < energies.length(); i++) {
            JSONObject obj = energies.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            mDataMgr.addRecvMsgEnergy(new RecvMsgEnergy(id, title));
        }

        for(int i = 0; i < priorities.length(); i++) {
            JSONObject obj = priorities.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            mDataMgr.addRecvMsgPriority(new RecvMsgPriority(id, title));
        }

        for(int i = 0; i < references.length(); i++) {
            JSONObject obj = references.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            String notes = getString(obj, "Notes");
            Long topicId = getLong(obj, "TopicID");
            mDataMgr.addRecvMsgReference(new RecvMsgReference(id, title, notes, topicId));
        }

        for(int i = 0; i < actions.length(); i++) {
            JSONObject obj = actions.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            String notes = getString(obj, "Notes");
            Long topicId = getLong(obj, "TopicID");
            Long contextId = getLong(obj, "ContextID");
            Long timeId = getLong(obj, "TimeID");
            Long energyId = getLong(obj, "EnergyID");
            Long priorityId = getLong(obj, "PriorityID");
            Long parentId = getLong(obj, "ParentID");
            // Date arrives as epoch milliseconds and is turned back into milliseconds below. The
            // round trip only preserves null.
            Date date = getDate(obj, "Date");
            String delegate = getString(obj, "Delegate");
            String path = getString(obj, "Path");
            String state = getString(obj, "State");
            Integer startHr = getInt(obj, "StartHr");
            Integer startMn = getInt(obj, "StartMn");
            Integer lenHrs = getInt(obj, "LengthHrs");
            Integer lenMns = getInt(obj, "LengthMns");
            Integer ordinal = getInt(obj, "Ordinal");

            // Action is built from ContentValues under database-style names that differ from the
            // JSON keys, e.g. State goes to status and StartHr to schd_beg_hrs.
            ContentValues values = new ContentValues();

            values.put("_id", id);
            values.put("title", title);
            values.put("notes", notes);
            // A missing date is stored as null, not as 0.
            values.put("date", (date == null) ? null : Long.valueOf(date.getTime()));
            values.put("path", path);
            values.put("topic_id", topicId);
            values.put("context_id", contextId);
            values.put("time_id", timeId);
            values.put("energy_id", energyId);
            values.put("priority_id", priorityId);
            values.put("status", state);
            values.put("schd_beg_hrs", startHr);
            values.put("schd_beg_mns", startMn);
            values.put("schd_len_hrs", lenHrs);
            values.put("schd_len_mns", lenMns);
            values.put("delegate", delegate);
            values.put("parent_id", parentId);
            values.put("ordinal", ordinal);

            mDataMgr.addRecvMsgAction(new RecvMsgAction(new Action(values)));
        }

        for(int i = 0; i < projects.length(); i++) {
            JSONObject obj = projects.optJSONObject(i);
            Long id = getLong(obj, "ID");
            String title = getString(obj, "Title");
            String notes = getString(obj, "Notes");
            Long topicId = getLong(obj, "TopicID");
            Long priorityId = getLong(obj, "PriorityID");
            Long parentId = getLong(obj, "ParentID");
            Date due = getDate(obj, "Due");
            String path = getString(obj, "Path");
            String purpose = getString(obj, "Purpose");
            String vision = getString(obj, "Vision");
            String brainstorm = getString(obj, "Brainstorm");
            String organise = getString(obj, "Organise");
            // Depth is read only for projects, and actions have no counterpart.
            Integer depth = getInt(obj, "Depth");
            Integer ordinal = getInt(obj, "Ordinal");

            ContentValues values = new ContentValues();

            values.put("_id", id);
            values.put("title", title);
            values.put("notes", notes);
            values.put("purpose", purpose);
            values.put("vision", vision);
            values.put("brainstorm", brainstorm);
            values.put("organise", organise);
            values.put("path", path);
            values.put("depth", depth);
            // Same null-preserving conversion as for action dates.
            values.put("due", (due == null) ? null : Long.valueOf(due.getTime()));
            values.put("parent_id", parentId);
            values.put("topic_id", topicId);
            values.put("priority_id", priorityId);
            values.put("ordinal", ordinal);

            mDataMgr.addRecvMsgProject(new RecvMsgProject(new Project(values)));
        }
    }

    private Integer getInt(JSONObject obj, String name) throws JSONException {
        // Returns null for an absent key or JSON null; otherwise getInt, which throws
        // JSONException when the value cannot be read as a number.
        return (!obj.has(name) || obj.isNull(name)) ? null : Integer.valueOf(obj.getInt(name));
    }

    private Long getLong(JSONObject obj, String name) throws JSONException {
        // Same rule as getInt, but with a long result so large IDs fit.
        return (!obj.has(name) || obj.isNull(name)) ? null : Long.valueOf(obj.getLong(name));
    }

    private String getString(JSONObject obj, String name) throws JSONException {
        // Same absent-or-null rule, so a missing string and JSON null both become null rather than
        // the text "null".
        return (!obj.has(name) || obj.isNull(name)) ? null : obj.getString(name);
    }

    private Date getDate(JSONObject obj, String name) throws JSONException {
        if (!obj.has(name) || obj.isNull(name)) return null;
        // The value is read as epoch milliseconds, e.g. 86400000 gives a Date one day after the
        // epoch.
        Long ms = obj.getLong(name);
        return (ms == null) ? null : new Date(ms);
    }

    public boolean updateDatabase() {
        // Applies the messages that processSyncDown queued in this instance's manager, and returns
        // that manager's result.
        return mDataMgr.updateDatabase();
    }

    /**
     * Convert a DbxFile to a string, closing the file afterwards.
     * @param dbxfile The DbxFile.
     * @return The string.
     * @throws IOException if the file cannot be read.
     */
    private String toString(DbxFile dbxfile) throws IOException {
        String str;
        try {
            // Reads the whole file into memory. The finally block closes it whether or not the
            // read succeeds.
            str = dbxfile.readString();
        } finally {
            dbxfile.close();
        }
        return str;
    }

}
