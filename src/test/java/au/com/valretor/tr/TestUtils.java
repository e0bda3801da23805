package au.com.valretor.tr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers that several tests share: rows put in through the provider, list rows awaited from
 * their loaders, and items looked up in the desktop stand-in's data.
 */
public final class TestUtils {

    private static final String PROVIDER = "content://au.com.valretor.tr.provider/";

    private TestUtils() { }

    /** Inserts a row from name and value pairs through the provider; a null value stays null. */
    public static void insert(String table, Object... pairs) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            cv.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        App.contentResolver().insert(Uri.parse(PROVIDER + table), cv);
    }

    public static ListFragment list(FragmentActivity activity, int id) {
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Waits for the action list's loader until it shows the titles expected, in any order; a
     * ticked row's title is given with a leading "+".
     */
    public static void assertRows(ListFragment list, String... expected) throws Exception {
        List<String> want = new ArrayList<String>();
        Collections.addAll(want, expected);
        Collections.sort(want);
        List<String> shown = null;
        for (int n = 0; n < 300 && !want.equals(shown); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ListAdapter adapter = list.getListAdapter();
            shown = new ArrayList<String>();
            for (int i = 0; i < adapter.getCount(); i++) {
                View v = adapter.getView(i, null, list.getListView());
                shown.add((((CheckBox) v.findViewById(R.id.action_done)).isChecked() ? "+" : "")
                        + ((TextView) v.findViewById(R.id.action_title)).getText());
            }
            Collections.sort(shown);
        }
        assertEquals(list.getClass().getSimpleName(), want, shown);
    }

    /** Lets the loader's background work land on the main looper until the list holds n rows. */
    public static ListView awaitRows(FragmentActivity activity, String tag, int n) throws Exception {
        ListView list = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(tag)).getListView();
        for (int i = 0; i < 500 && list.getAdapter().getCount() != n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(n, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The item with the given ID in one of the lists of the desktop stand-in's data. */
    public static JSONObject item(JSONObject data, String list, long id) throws Exception {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("ID") == id) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError(list + " holds no " + id);
    }
}
