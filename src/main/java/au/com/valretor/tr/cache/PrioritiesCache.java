/*
 * Single shared cache of the rows of Priorities.CONTENT_URI, loaded on first use and again after
 * each resetCache. Its non-private methods are synchronized on the one instance, so loading and
 * reading do not overlap. getPriorities returns an unmodifiable copy in query order, with ALL
 * optionally at index 0. getPriority and getTitle scan for an id and answer ALL directly.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Priority;
import au.com.valretor.tr.provider.db.Priorities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrioritiesCache {
    
	/**
	 * prepareCache reads index 0 as the id, 1 as the title and 2 as the ordinal, so this order
	 * must match.
	 */
	private static final String[] PROJECTION = new String[]{"_id", "title", "ordinal"};
    private List<Priority> mCache;    
    
    public static final PrioritiesCache instance = new PrioritiesCache();
    
    private PrioritiesCache() {
    }

    synchronized List<Priority> getPriorities(boolean includeAllItem) {
		prepareCache();
        // No sort is applied, so the spinner shows priorities in the order the query returned
        // them.
        List<Priority> list = new ArrayList<Priority>(mCache);
        if (includeAllItem) {
            list.add(0, Priority.ALL);
        } 
        return Collections.unmodifiableList(list);
    }

	public synchronized Priority getPriority(Long id) {
        prepareCache();
        if (id != Priority.ALL.id) {
    		for (Priority priority : mCache) {
                if (id.equals(priority.id)) {
                    return priority;
                }
            }
            return null;
        }
        else {
            return Priority.ALL;
        }
    }
    
	public synchronized String getTitle(Long id) {
        prepareCache();
		if (id != Priority.ALL.id) {
    		for (Priority priority : mCache) {
                if (id.equals(priority.id)) {
                    return priority.title;
                }
            }
            // An unknown id gives an empty string, while getPriority gives null.
            return "";
		}
		else {
			return Priority.ALL.title;
		}
    }

	public synchronized void resetCache() {
		mCache = null;
    }
    
	/**
	 * Called only from synchronized methods, so the query runs under the instance lock.
	 */
	private void prepareCache() {
        if (mCache == null) {
            mCache = new ArrayList<Priority>();
			
            ContentResolver cr = App.context().getContentResolver();
            Cursor cursor = cr.query(Priorities.CONTENT_URI, PROJECTION, null, null, null);

            while (cursor.moveToNext()) {
                mCache.add(Priority.create(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            }
            cursor.close();   
        }		
	}
        
}
