/*
 * Keeps a lazily loaded, process-wide list of time entries read from the provider and answers
 * list, lookup-by-id and title queries from it. Each query loads the list on first use or after
 * resetCache, and all access is synchronized on the single instance.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Time;
import au.com.valretor.tr.provider.db.Times;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimesCache {

    public static final TimesCache instance = new TimesCache();

    private static final String[] PROJECTION = new String[] {"_id", "title", "ordinal"};

    private List<Time> mCache;

    private TimesCache() { }

    /**
     * Returns a read-only copy on each call, so callers can't change the cached list; with withAll
     * true, Time.ALL goes at index 0, so three stored times give four entries.
     */
    synchronized List<Time> getTimes(boolean withAll) {
        prepareCache();
        List<Time> times = new ArrayList<>(mCache);   // Make a copy.
        if (withAll) {
            times.add(0,Time.ALL);
        }
        return Collections.unmodifiableList(times);     // Make it readonly.
    }

    public synchronized Time getTime(Long timeId) {
        prepareCache();
        if (timeId == Time.ALL.id) {
            return Time.ALL;
        }
        // Linear scan in provider order; an unknown id gives null here and an empty string from
        // getTitle.
        for (Time item : mCache) {
            if (timeId.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    public synchronized String getTitle(Long timeId) {
        prepareCache();
        if (timeId == Time.ALL.id) {
            return Time.ALL.title;
        }
        for (Time item : mCache) {
            if (timeId.equals(item.id)) {
                return item.title;
            }
        }
        return "";
    }

    public synchronized void resetCache() {
        // The next query reloads from the provider; lists already handed out keep their old
        // contents.
        mCache = null;
    }

    private void prepareCache() {
        if (null == mCache) {
            mCache = new ArrayList<>();
            ContentResolver cr = App.context().getContentResolver();
            // Columns are read by position, so PROJECTION's order of _id, title and ordinal must
            // match the getLong, getString and getInt indexes. No sort order is passed, so the
            // list keeps the provider's default order.
            Cursor cursor = cr.query(Times.CONTENT_URI, PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                mCache.add(Time.create(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2)
                ));
            }
            cursor.close();
        }
    }
}
