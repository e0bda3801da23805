/*
 * Single shared cache of the rows of Energies.CONTENT_URI, loaded on first use and again after
 * each resetCache. Its non-private methods are synchronized on the one instance. getEnergies
 * returns an unmodifiable copy in the order the query returned, with ALL optionally at index 0.
 * getEnergy and getTitle scan for an id and answer ALL directly.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Energy;
import au.com.valretor.tr.provider.db.Energies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EnergiesCache {
    
	private static final String[] PROJECTION = new String[]{"_id", "title", "ordinal"};
    private List<Energy> mCache;    
    
    public static final EnergiesCache instance = new EnergiesCache();
    
    private EnergiesCache() {
    }

    synchronized List<Energy> getEnergies(boolean includeAllItem) {
		prepareCache();
        // Unlike ContextsCache, this applies no sort; the ordinal column is stored in each Energy
        // but not used for ordering here.
        List<Energy> list = new ArrayList<Energy>(mCache);
        if (includeAllItem) {
            list.add(0, Energy.ALL);
        } 
        return Collections.unmodifiableList(list);
    }

	public synchronized Energy getEnergy(Long id) {
        prepareCache();
        if (id != Energy.ALL.id) {
    		for (Energy energy : mCache) {
                if (id.equals(energy.id)) {
                    return energy;
                }
            }
            return null;
        }
        else {
            return Energy.ALL;
        }
    }
    
	public synchronized String getTitle(Long id) {
        prepareCache();
		if (id != Energy.ALL.id) {
    		for (Energy energy : mCache) {
                if (id.equals(energy.id)) {
                    return energy.title;
                }
            }
            // An unknown id gives an empty string, while getEnergy gives null.
            return "";
		}
		else {
			return Energy.ALL.title;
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
            mCache = new ArrayList<Energy>();
			
            ContentResolver cr = App.context().getContentResolver();
            Cursor cursor = cr.query(Energies.CONTENT_URI, PROJECTION, null, null, null);

            while (cursor.moveToNext()) {
                mCache.add(Energy.create(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
            }
            cursor.close();   
        }		
	}
        
}
