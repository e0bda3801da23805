package au.com.valretor.tr.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.ReferencesListFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Navigation screen hosting the references list. Its add action opens the reference form for a
 * new reference.
 */
public class ReferencesListActivity extends AbstractNavActivity {

    private ReferencesListFragment mListFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_references_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity gets its fragment back from the manager under the same tag, so it
        // is added only once.
        FragmentManager fm = getSupportFragmentManager();
        mListFragment = (ReferencesListFragment) fm.findFragmentByTag(ReferencesListFragment.TAG);
        if (mListFragment == null) {
            mListFragment = (ReferencesListFragment) ReferencesListFragment.newInstance();
            fm.beginTransaction()
                    .add(R.id.list_fragment, mListFragment, ReferencesListFragment.TAG)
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
