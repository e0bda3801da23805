package au.com.valretor.tr.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.ThoughtsListFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Navigation screen hosting the thoughts list. Its add action opens the thought form for a new
 * thought.
 */
public class ThoughtsListActivity extends AbstractNavActivity {

    private ThoughtsListFragment mListFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_thoughts_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the manager under the same tag, so it
        // is added only once.
        FragmentManager fm = getSupportFragmentManager();
        mListFragment = (ThoughtsListFragment) fm.findFragmentByTag(ThoughtsListFragment.TAG);
        if (mListFragment == null) {
            mListFragment = (ThoughtsListFragment) ThoughtsListFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.list_fragment, mListFragment, ThoughtsListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.add, menu);
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_add:
                mListFragment.startAdding();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
