/*
 * Shared, lazily loaded cache of the delegate column across the rows of Actions.CONTENT_URI.
 * resetCache clears it, and the next read refills it. getDelegates returns an unmodifiable copy
 * sorted without regard to case, with an empty string at index 0.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.provider.db.Actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DelegatesCache {

	private static final String[] PROJECTION = new String[]{"delegate"};
    private List<String> mCache;

    public static final DelegatesCache instance = new DelegatesCache();
    
    private DelegatesCache() {
    }
	
    synchronized List<String> getDelegates() {
        prepareCache();
        List<String> list = new ArrayList<String>(mCache);
        Collections.sort(list, comparator); 
        // Inserted after sorting, so the empty string stays at position 0 ahead of every name.
        list.add(0, ""); // add an empty as first item
        return Collections.unmodifiableList(list);
    }
    
    public synchronized void resetCache() {
		mCache = null;
    }
    
	private void prepareCache() {
        if (mCache == null) {
            mCache = new ArrayList<String>();
			
            ContentResolver cr = App.context().getContentResolver();
            Cursor cursor = cr.query(Actions.CONTENT_URI, PROJECTION, null, null, null);

            while (cursor.moveToNext()) {
				// Null values are skipped and all others are trimmed. Text that is empty after
				// trimming, such as "   ", is dropped, while " x " is stored as "x".
				String value = cursor.getString(0);
				if (value != null) {
					value = value.trim();
					if (value.length() > 0) {
						mCache.add(value);
					}
				}
            }
            cursor.close();   
        }		
	}
    
    private final Comparator<String> comparator = new Comparator<String>() {
        public int compare(String s1, String s2) {
            return s1.compareToIgnoreCase(s2);
        }
    };
}
