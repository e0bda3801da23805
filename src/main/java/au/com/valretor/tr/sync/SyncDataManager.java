/*
 * Holds one sync session's data in both directions and then applies the incoming side to the local
 * database. The constructor reads local actions and projects to sync, all thoughts and dirty
 * references into unmodifiable outgoing message lists, but only when sameDataId is true; otherwise
 * those lists are empty. Incoming messages are collected through the add methods, while their
 * expected counts are set separately and added to the outgoing sizes by getTotal. updateDatabase
 * then replaces every local table with the received rows in one transaction. After the commit it
 * stores the data ID, resets the caches and notifies content observers.
 */
package au.com.valretor.tr.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.valretor.tr.App;
import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.cache.ContextsCache;
import au.com.valretor.tr.cache.DelegatesCache;
import au.com.valretor.tr.cache.EnergiesCache;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.ProjectsTreeCache;
import au.com.valretor.tr.cache.TimesCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.Reference;
import au.com.valretor.tr.model.Thought;
import au.com.valretor.tr.provider.db.Actions;
import au.com.valretor.tr.provider.db.ActionsHelper;
import au.com.valretor.tr.provider.db.Contexts;
import au.com.valretor.tr.provider.db.DbHelper;
import au.com.valretor.tr.provider.db.Energies;
import au.com.valretor.tr.provider.db.Priorities;
import au.com.valretor.tr.provider.db.Projects;
import au.com.valretor.tr.provider.db.ProjectsHelper;
import au.com.valretor.tr.provider.db.References;
import au.com.valretor.tr.provider.db.ReferencesHelper;
import au.com.valretor.tr.provider.db.Thoughts;
import au.com.valretor.tr.provider.db.ThoughtsHelper;
import au.com.valretor.tr.provider.db.Times;
import au.com.valretor.tr.provider.db.Topics;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SyncDataManager {

    private static final String TAG = "SyncDataManager";

	/**
	 * Outgoing lists are fixed once the constructor has run and cannot be changed later.
	 */
	private final List<SendMsgUpdAction> sndActionList;
	private final List<SendMsgUpdProject> sndProjectList;
	private final List<SendMsgNewThought> sndThoughtList;
	private final List<SendMsgReference> sndReferenceList;

	/**
	 * Incoming lists grow through the add methods, in arrival order, and updateDatabase inserts
	 * their rows in that same order.
	 */
	private final List<RecvMsgAction> rcvActionList;
	private final List<RecvMsgProject> rcvProjectList;
	private final List<RecvMsgTopic> rcvTopicList;
	private final List<RecvMsgContext> rcvContextList;
	private final List<RecvMsgTime> rcvTimeList;
	private final List<RecvMsgEnergy> rcvEnergyList;
	private final List<RecvMsgPriority> rcvPriorityList;
	private final List<RecvMsgReference> rcvReferenceList;

	/**
	 * Written to AppSettings only after the new rows have been committed.
	 */
	private String dataID;

	/**
	 * Expected incoming counts as announced through the setters; the getters and getTotal use
	 * these values, not the sizes of the incoming lists.
	 */
	private int nRcvActions;
	private int nRcvProjects;
	private int nRcvReferences;
	private int nRcvTopics;
	private int nRcvContexts;
	private int nRcvTimes;
	private int nRcvEnergies;
	private int nRcvPriorities;

	/**
	 * Decides whether the outgoing lists are filled from the database or left empty.
	 */
	private boolean mSameDataId = false;

	/**
	 * 
	 * Constructor
	 * 
	 */
	public SyncDataManager(final boolean sameDataId) {
		// Must be assigned before the create calls below, because each of them reads this flag.
		mSameDataId = sameDataId;
		
		sndActionList = createSndActionList();
		sndProjectList = createSndProjectList();
		sndThoughtList = createSndThoughtList();
		sndReferenceList = createSndReferenceList();

		rcvActionList = new ArrayList<RecvMsgAction>();
		rcvProjectList = new ArrayList<RecvMsgProject>();
		rcvTopicList = new ArrayList<RecvMsgTopic>();
		rcvContextList = new ArrayList<RecvMsgContext>();
		rcvTimeList = new ArrayList<RecvMsgTime>();
		rcvEnergyList = new ArrayList<RecvMsgEnergy>();
		rcvPriorityList = new ArrayList<RecvMsgPriority>();
		rcvReferenceList = new ArrayList<RecvMsgReference>();
	}

	public String getDataID() {
		return dataID;
	}

	public void setDataID(final String dataID) {
		this.dataID = dataID;
	}

	/**
	 * Mixes expected incoming counts with actual outgoing sizes. Example: 3 actions and 2 projects
	 * announced, nothing else announced, and 1 thought to send gives 3 + 2 + 1 = 6.
	 */
	public int getTotal() {
		return nRcvActions + nRcvProjects + nRcvTopics + nRcvContexts
                + nRcvTimes + nRcvEnergies + nRcvPriorities + nRcvReferences
                + sndActionList.size() + sndProjectList.size()
                + sndThoughtList.size() + sndReferenceList.size();
	}

	/**
	 * Outgoing sizes are always 0 when the data IDs differ.
	 */
	public int getNbrUpdActions() {
		return sndActionList.size();
	}

	public int getNbrUpdProjects() {
		return sndProjectList.size();
	}

	public int getNbrNewThoughts() {
		return sndThoughtList.size();
	}

	/**
	 * Returns the announced count, which may differ from how many action messages were actually
	 * added.
	 */
	public int getNbrActions() {
		return nRcvActions;
	}

	public int getNbrProjects() {
		return nRcvProjects;
	}

	public int getNbrReferences() {
		return nRcvReferences;
	}

	public int getNbrTopics() {
		return nRcvTopics;
	}

	public int getNbrContexts() {
		return nRcvContexts;
	}

	public int getNbrTimes() {
		return nRcvTimes;
	}

	public int getNbrEnergies() {
		return nRcvEnergies;
	}

	public int getNbrPriorities() {
		return nRcvPriorities;
	}

	/**
	 * Clamps negative input to zero, so setNbrActions(-5) stores 0 and getTotal never gets a
	 * negative term from these setters.
	 */
	public void setNbrActions(final int n) {
		nRcvActions = n <= 0 ? 0 : n;
	}

	public void setNbrProjects(final int n) {
		nRcvProjects = n <= 0 ? 0 : n;
	}

	public void setNbrTopics(final int n) {
		nRcvTopics = n <= 0 ? 0 : n;
	}

	public void setNbrContexts(final int n) {
		nRcvContexts = n <= 0 ? 0 : n;
	}

	public void setNbrTimes(final int n) {
		nRcvTimes = n <= 0 ? 0 : n;
	}

	public void setNbrEnergies(final int n) {
		nRcvEnergies = n <= 0 ? 0 : n;
	}

	public void setNbrPriorities(final int n) {
		nRcvPriorities = n <= 0 ? 0: n;
	}

	public void setNbrReferences(final int n) {
		nRcvReferences = n <= 0 ? 0: n;
	}

	/**
	 * No duplicate or null check is made here. A null entry makes updateDatabase throw while
	 * building its row, and that call then returns false.
	 */
	public void addRecvMsgAction(final RecvMsgAction msg) {
		rcvActionList.add(msg);
	}

	public void addRecvMsgProject(final RecvMsgProject msg) {
		rcvProjectList.add(msg);
	}

	public void addRecvMsgReference(final RecvMsgReference msg) {
		rcvReferenceList.add(msg);
	}

	public void addRecvMsgTopic(final RecvMsgTopic msg) {
		rcvTopicList.add(msg);
	}

	public void addRecvMsgContext(final RecvMsgContext msg) {
		rcvContextList.add(msg);
	}

	public void addRecvMsgTime(final RecvMsgTime msg) {
		rcvTimeList.add(msg);
	}

	public void addRecvMsgEnergy(final RecvMsgEnergy msg) {
		rcvEnergyList.add(msg);
	}

	public void addRecvMsgPriority(final RecvMsgPriority msg) {
		rcvPriorityList.add(msg);
	}

	/**
	 * Returns the unmodifiable list itself, so any add or remove by a caller throws
	 * UnsupportedOperationException.
	 */
	public List<SendMsgUpdAction> getSndUpdActionList() {
		return sndActionList;
	}

	public List<SendMsgUpdProject> getSndUpdProjectList() {
		return sndProjectList;
	}

	public List<SendMsgNewThought> getSndNewThoughtList() {
		return sndThoughtList;
	}

	public List<SendMsgReference> getSndReferenceList() {
		return sndReferenceList;
	}

	/**
	 * Wraps each action that ActionsHelper.fetchToSync returns in a SendMsgUpdAction; the list is
	 * empty when the data IDs differ.
	 */
	private List<SendMsgUpdAction> createSndActionList() {

		List<SendMsgUpdAction> result;

		if (mSameDataId) {

			result = new ArrayList<SendMsgUpdAction>();

			for (Action a : ActionsHelper.fetchToSync()) {
				result.add(new SendMsgUpdAction(a));
			}
			// The unmodifiable wrapper keeps the snapshot from being changed through
			// getSndUpdActionList.
			result = Collections.unmodifiableList(result);

		} else {
			// An immutable shared empty list, so nothing local is queued for sending.
			result = Collections.emptyList();
		}
		return result;
	}

	private List<SendMsgUpdProject> createSndProjectList() {

		List<SendMsgUpdProject> result;

		if (mSameDataId) {

			result = new ArrayList<SendMsgUpdProject>();

			for (Project p : ProjectsHelper.fetchToSync()) {
				result.add(new SendMsgUpdProject(p));
			}
			result = Collections.unmodifiableList(result);

		} else {
			result = Collections.emptyList();
		}
		return result;
	}

	private List<SendMsgNewThought> createSndThoughtList() {

		List<SendMsgNewThought> result;

		if (mSameDataId) {

			result = new ArrayList<SendMsgNewThought>();

			// Every stored thought is queued for sending, not only changed ones.
			for (Thought t : ThoughtsHelper.fetchAll()) {
				result.add(new SendMsgNewThought(t));
			}
			result = Collections.unmodifiableList(result);

		} else {
			result = Collections.emptyList();
		}
		return result;
	}

	private List<SendMsgReference> createSndReferenceList() {

		List<SendMsgReference> result;

		if (mSameDataId) {

			result = new ArrayList<SendMsgReference>();

			for (Reference ref : ReferencesHelper.fetchDirty()) {
				// A reference flagged both inserted and deleted gets no outgoing message.
				if ( ref.isInserted() && ref.isDeleted() )
					continue;
				result.add(new SendMsgReference(ref));
			}
			result = Collections.unmodifiableList(result);

		} else {
			result = Collections.emptyList();
		}
		return result;
	}



	/**
	 * Returns true only if every step runs without an exception. Any exception is logged and gives
	 * false. A failure before the commit rolls back the deletes, so the old data stays in place.
	 */
	public boolean updateDatabase() {

		boolean result = true;

		SQLiteDatabase db = DbHelper.instance.getWritableDatabase();
		
		// Every delete and insert below runs inside this one transaction.
		db.beginTransaction();

		try { 

			/*
			 * Deletes all old data 
			 */
			db.execSQL("DELETE FROM actions"); 
			// The thoughts table is emptied here, and nothing below inserts new rows into it.
			db.execSQL("DELETE FROM projects");
			db.execSQL("DELETE FROM thoughts");
			db.execSQL("DELETE FROM reference"); 
			db.execSQL("DELETE FROM topics");
			db.execSQL("DELETE FROM contexts");
			db.execSQL("DELETE FROM times"); 
			db.execSQL("DELETE FROM energies"); 
			db.execSQL("DELETE FROM priorities");

			/*
			 * Inserts new Topics 
			 */
			int ordinal = 1;
			// Ordinals follow list position: topics received in the order A, B, C get the ordinals
			// 1, 2 and 3.
			for (RecvMsgTopic msg : rcvTopicList) {
				ContentValues cv = getContentValues(msg, ordinal++);
				// insertOrThrow throws on a failed insert, such as a duplicate _id. That skips
				// setTransactionSuccessful, so the whole replacement rolls back.
				db.insertOrThrow("topics", null, cv);
			}


			/*
			 * Inserts new Contexts 
			 */
			ordinal = 1;
			for (RecvMsgContext msg : rcvContextList) {
				ContentValues cv = getContentValues(msg, ordinal++);
				db.insertOrThrow("contexts", null, cv);
			}

			/*
			 * Inserts new Times 
			 */
			ordinal = 1;
			for (RecvMsgTime msg : rcvTimeList) {
				ContentValues cv = getContentValues(msg, ordinal++);
				db.insertOrThrow("times", null, cv);
			}

			/*
			 * Inserts new Energies 
			 */
			ordinal = 1;
			for (RecvMsgEnergy msg : rcvEnergyList) {
				ContentValues cv = getContentValues(msg, ordinal++);
				db.insertOrThrow("energies", null, cv);
			}

			/*
			 * Inserts new Priorities 
			 */
			ordinal = 1;
			for (RecvMsgPriority msg : rcvPriorityList) {
				ContentValues cv = getContentValues(msg, ordinal++);
				db.insertOrThrow("priorities", null, cv);
			}

			/*
			 * Inserts new Actions 
			 */
			for (RecvMsgAction msg : rcvActionList) {                   
				// Action and project rows take their column values from the messages themselves,
				// not from a local helper.
				ContentValues cv = msg.getContentValues();
				db.insertOrThrow("actions", null, cv);
			}

			/*
			 * Inserts new Projects 
			 */
			for (RecvMsgProject msg : rcvProjectList) {                   
				ContentValues cv = msg.getContentValues();
				db.insertOrThrow("projects", null, cv);
			}

			/*
			 * Inserts new References 
			 */
			for (RecvMsgReference msg : rcvReferenceList) {                   
				// References are built by the local helper, which leaves out null fields.
				ContentValues cv = getContentValues(msg);
				db.insertOrThrow("reference", null, cv);
			}
			// The changes are committed only when this mark is followed by endTransaction; without
			// the mark, endTransaction rolls them back.
			db.setTransactionSuccessful();

			// Past this commit, an exception still returns false, but the new rows stay and later
			// steps, such as saving the data ID or resetting caches, may be skipped.
			db.endTransaction();

			/*
			 * Saves the new dataID 
			 */
			AppSettings.setDataID(dataID);

            // Blocks the calling thread for two seconds. The data is already committed, so an
            // interrupt ends only the wait, and the thread keeps its interrupt status.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

			/*
			 * Resets Topics Cache
			 */
			TopicsCache.instance.resetCache();
			
			/*
			 * Resets Contexts Cache
			 */
			ContextsCache.instance.resetCache();
			
			/*
			 * Resets Times Cache
			 */
			TimesCache.instance.resetCache();
			
			/*
			 * Resets Energies Cache
			 */
			EnergiesCache.instance.resetCache();
			
			/*
			 * Resets Priorities Cache
			 */
			PrioritiesCache.instance.resetCache();
			
			/*
			 * Resets Projects Cache
			 */
			ProjectsTreeCache.instance().resetCache();
			
			/*
			 * Resets Delegates Cache
			 */
			DelegatesCache.instance.resetCache();
			
			// The caches are reset before any observer is notified, so listeners that react to the
			// change run after the reset.
			ContentResolver cr = App.context().getContentResolver();

			/*
			 * Notifies Android about the change in data
			 */
			cr.notifyChange(Topics.CONTENT_URI, null);
			cr.notifyChange(Contexts.CONTENT_URI, null);
			cr.notifyChange(Times.CONTENT_URI, null);
			cr.notifyChange(Energies.CONTENT_URI, null);
			cr.notifyChange(Priorities.CONTENT_URI, null);
			cr.notifyChange(Projects.CONTENT_URI, null);
			cr.notifyChange(References.CONTENT_URI, null);
			cr.notifyChange(Thoughts.CONTENT_URI, null);
			cr.notifyChange(Actions.CONTENT_URI, null);
			// Each ActionsListKey has its own actions URI, so observers of every keyed list are
			// notified as well as the base URI.
			for(ActionsListKey key : ActionsListKey.values()){	
                cr.notifyChange(Actions.getContentUri(key), null);
			}
			
		} catch(final Exception ex) {

			// The transaction is ended here only if it is still open, which rolls back the
			// uncommitted deletes and inserts.
			Log.e(TAG, "Sync DB update Failed.", ex);
			// A failure after the commit has no transaction left to end.
			if (db.inTransaction())
				db.endTransaction();
			result = false;
		}

		return result;
	}
	
	/**
	 * The five lookup tables (topics, contexts, times, energies, priorities) use the same row
	 * shape: the received id and title, plus an ordinal taken from list position instead of any
	 * value in the message.
	 */
	private ContentValues getContentValues(final RecvMsgTopic msg, int ordinal) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.id);
        cv.put("title", msg.title);
        cv.put("ordinal", ordinal);
        return cv;
    }

    private ContentValues getContentValues(final RecvMsgContext msg, int ordinal) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.id);
        cv.put("title", msg.title);
        cv.put("ordinal", ordinal);
        return cv;
    }

    private ContentValues getContentValues(final RecvMsgTime msg, int ordinal) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.id);
        cv.put("title", msg.title);
        cv.put("ordinal", ordinal);
        return cv;
    }

    private ContentValues getContentValues(final RecvMsgEnergy msg, int ordinal) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.id);
        cv.put("title", msg.title);
        cv.put("ordinal", ordinal);
        return cv;
    }

    private ContentValues getContentValues(final RecvMsgPriority msg, int ordinal) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.id);
        cv.put("title", msg.title);
        cv.put("ordinal", ordinal);
        return cv;
    }


    /**
     * Only _id is always set. A null title, notes or topicId is left out, so that column gets
     * whatever the table supplies when the value is omitted.
     */
    private ContentValues getContentValues(final RecvMsgReference msg) {
        ContentValues cv = new ContentValues();
        cv.put("_id", msg.reference.id);
        if ( msg.reference.title != null )
          cv.put("title", msg.reference.title);        
        if ( msg.reference.notes != null )
        	cv.put("notes", msg.reference.notes);
        if ( msg.reference.topicId != null )
            cv.put("topic_id", msg.reference.topicId);
        return cv;
    }


}
