package au.com.valretor.tr.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.DelegatesAdapter;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.provider.db.ActionsFilter;

import com.actionbarsherlock.view.Menu;

/**
 * Navigation screen listing the delegated actions. The delegate spinner writes the picked name to
 * the DELEGATED ActionsFilter, and the list reloads on that change; the empty first entry shows
 * every delegate.
 */
public class ActionsDelegatedActivity extends AbstractNavActivity {

    private ActionsFilter mActionsFilter;
    private DelegatesAdapter mDelegatesAdapter;
    private Spinner mDelegateSpinner;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_actions_delegated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionsFilter = ActionsFilter.getInstance(ActionsListKey.DELEGATED);

        mDelegatesAdapter = new DelegatesAdapter(this);

        mDelegateSpinner = (Spinner) findViewById(R.id.filter_delegate_spin);
        mDelegateSpinner.setAdapter(mDelegatesAdapter);

        // Positioned from the filter before the listener is attached. A stored delegate no longer
        // in the list gives -1 and falls back to the empty entry, which then clears the filter.
        int position = mDelegatesAdapter.getPosition(mActionsFilter.getDelegate());
        mDelegateSpinner.setSelection(position < 0 ? 0 : position);

        mDelegateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The empty entry removes the delegate from the filter.
                mActionsFilter.setDelegate((String) parent.getItemAtPosition(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
