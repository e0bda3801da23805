/*
 * Base for form screens: onCreate sets the layout and the action bar logo that each subclass
 * supplies, and the home (up) button just finishes the activity.
 */
package au.com.valretor.tr.activities;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public abstract class AbstractFormActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContentLayoutId is called from within onCreate, so a subclass must return its layout
        // without relying on state it sets later.
        setContentView(getContentLayoutId());

        ActionBar abs = getSupportActionBar();
        abs.setLogo(getABSHomeUpLogoId());
        abs.setDisplayHomeAsUpEnabled(true);
        abs.setDisplayUseLogoEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up closes this screen and returns to whatever started it.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * @return The Content layout's resource id.
     */
    protected abstract int getContentLayoutId();

    /**
     * @return The resource id of the ABS Home Up Logo.
     */
    protected abstract int getABSHomeUpLogoId();

}
