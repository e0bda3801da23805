/*
 * Single shared cache of the rows of Contexts.CONTENT_URI, read into memory on first use and again
 * after each resetCache. Every non-private method is synchronized on the one instance, so a load
 * cannot interleave with reads. getContexts hands out a sorted, unmodifiable copy with ALL
 * optionally at index 0. getContext and getTitle look an id up by a linear scan and answer ALL
 * directly.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Context;
import au.com.valretor.tr.provider.db.Contexts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContextsCache {
    
	/**
	 * Column order matters: prepareCache reads index 0 as the id, 1 as the title and 2 as the
	 * ordinal.
	 */
	private static final String[] PROJECTION = new String[]{"_id", "title", "ordinal"};
    private List<Context> mCache;    
    
    public static final ContextsCache instance = new ContextsCache();
    
    private ContextsCache() {
    }

    synchronized List<Context> getContexts(boolean includeAllItem) {
		prepareCache();
        // Sorting and inserting ALL work on this copy, so the cached list keeps its query order.
        List<Context> list = new ArrayList<Context>(mCache);
        Collections.sort(list, comparator);         
        if (includeAllItem) {
            list.add(0, Context.ALL);
        } 
        return Collections.unmodifiableList(list);
    }

	public synchronized Context getContext(Long id) {
        prepareCache();
        if (id != Context.ALL.id) {
    		for (Context context : mCache) {
                if (id.equals(context.id)) {
                    return context;
                }
            }
            // An unknown id gives null here, whereas getTitle gives an empty string.
            return null;
        }
        else {
            return Context.ALL;
        }
    }
    
	public synchronized String getTitle(Long id) {
        prepareCache();
		if (id != Context.ALL.id) {
    		for (Context context : mCache) {
                if (id.equals(context.id)) {
                    return context.title;
                }
            }
            return "";
		}
		else {
			return Context.ALL.title;
		}
    }

	public synchronized void resetCache() {
		mCache = null;
    }
    
	/**
	 * Not synchronized itself; each of its callers is, so the query runs while the instance lock
	 * is held.
	 */
	private void prepareCache() {
        if (mCache == null) {
            mCache = new ArrayList<Context>();
			
            ContentResolver cr = App.context().getContentResolver();
            Cursor cursor = cr.query(Contexts.CONTENT_URI, PROJECTION, null, null, null);

            while (cursor.moveToNext()) {
                mCache.add(Context.create(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            }
            cursor.close();   
        }		
	}
    	
    private final Comparator<Context> comparator = new Comparator<Context>() {
        public int compare(Context c1, Context c2) {
            // the default context is ordered by ID rather than by title
            if (Context.ID_DEFAULT == c1.id.longValue() || Context.ID_DEFAULT == c2.id.longValue()) {
                // The sign of the id difference decides the order: ids 3 and 7 give -4, so id 3
                // sorts first.
                return (int) (c1.id.longValue() - c2.id.longValue());
            } else {
                return c1.title.compareToIgnoreCase(c2.title);
            }
        }
    };
}
