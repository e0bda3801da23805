/*
 * Keeps a lazily loaded, process-wide list of topics read from the provider and answers
 * sorted-list, lookup-by-id and title queries from it. The stored list stays in provider order,
 * and each getTopics call sorts a fresh copy with the comparator. Queries load the list on first
 * use or after resetCache, and all access is synchronized on the single instance.
 */
package au.com.valretor.tr.cache;

import android.content.ContentResolver;
import android.database.Cursor;

import au.com.valretor.tr.App;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.provider.db.Topics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopicsCache {

    public static final TopicsCache instance = new TopicsCache();

    private static final String[] PROJECTION = new String[] {"_id", "title", "ordinal"};

    private List<Topic> mCache;

    /**
     * Title comparison ignores case, so "beta" sorts after "Alpha". Subtracting ids puts the
     * default topic after any topic with a smaller id and before any with a larger one.
     */
    private final Comparator<Topic> comparator = new Comparator<Topic>() {
        // Orders by title, except where the default topic is involved, which is ordered by id.
        @Override
        public int compare(Topic t1, Topic t2) {
            if ((Topic.DEFAULT_ID == t1.id) || (Topic.DEFAULT_ID == t2.id)) {
                return (int) (t1.id - t2.id);
            } else {
                return t1.title.compareToIgnoreCase(t2.title);
            }
        }
    };

    private TopicsCache() { }

    /**
     * Sorts a fresh copy on each call, leaving mCache unchanged; Topic.ALL is inserted after
     * sorting so it always stays first.
     */
    synchronized List<Topic> getTopics(boolean withAll) {
        prepareCache();
        List<Topic> topics = new ArrayList<>(mCache);   // Make a copy.
        Collections.sort(topics, comparator);
        if (withAll) {
            topics.add(0, Topic.ALL);
        }
        return Collections.unmodifiableList(topics);     // Make it readonly.
    }

    public synchronized Topic getTopic(Long topicId) {
        prepareCache();
        // A null id returns null, but only after the cache has been loaded.
        if (null == topicId) {
            return null;
        }
        if (topicId == Topic.ALL.id) {
            return Topic.ALL;
        }
        // Linear scan; an unknown id gives null here and an empty string from getTitle.
        for (Topic item : mCache) {
            if (topicId.equals(item.id)) {
                return item;
            }
        }
        return null;
    }

    public synchronized String getTitle(Long topicId) {
        prepareCache();
        if (topicId == Topic.ALL.id) {
            return Topic.ALL.title;
        }
        for (Topic item : mCache) {
            if (topicId.equals(item.id)) {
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
            // match the getLong, getString and getInt indexes.
            Cursor cursor = cr.query(Topics.CONTENT_URI, PROJECTION, null, null, null);
            while (cursor.moveToNext()) {
                mCache.add(Topic.create(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2)
                ));
            }
            cursor.close();
        }
    }
}
