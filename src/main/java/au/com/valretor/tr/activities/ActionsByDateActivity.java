package au.com.valretor.tr.activities;

import au.com.valretor.tr.R;

import com.actionbarsherlock.view.Menu;

/**
 * Navigation screen showing the dated action lists one above the other: past, today, this week,
 * the next 7 days and beyond. The layout embeds one list fragment for each.
 */
public class ActionsByDateActivity extends AbstractNavActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_actions_bydate;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
