/*
 * Base for the main screens: it puts a spinner in the action bar that lists the screens from three
 * resource arrays, and it starts the matching activity when the user picks a different entry.
 * onCreate loads the arrays once into static fields shared by every instance, builds the adapter
 * and the listener, and works out which entry this screen is by matching its title. onResume then
 * selects that entry and sets its logo. The menu handler starts the collect, search, sync and
 * settings actions; subclasses supply only the layout.
 */
package au.com.valretor.tr.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.search.SearchActivity;
import au.com.valretor.tr.sync.Sync;
import au.com.valretor.tr.utils.Dialogs;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.MenuItem;

/**
 * Abstract navigation activity for the main screens, providing the
 * navigation list and action bar menu options.
 */
public abstract class AbstractNavActivity extends SherlockFragmentActivity {

    private static final String TAG = "AbstractNavActivity";
    /**
     * The first instance loads these and they are kept from then on. The adapter and the logo
     * lookup read them by the same index, so the three arrays must match in length and order.
     */
    private static TypedArray sLogos;
    private static TypedArray sTitles;
    private static TypedArray sSubtitles;
    private NavItemSelectedListener mNavItemSelectedListener;
    private ActionBar mAbs;
    private IcsSpinner mNavSpinner;
    private NavListAdapter mNavListAdapter;
    /**
     * Index of this screen in the arrays; the listener ignores a selection equal to it.
     */
    private int mCurrentNavItem;

    /**
     * @return the current context
     */
    Context getContext() {
        // Valid only after onCreate has set mAbs.
        return mAbs.getThemedContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentLayoutId());

        mAbs = getSupportActionBar();
        mAbs.setDisplayHomeAsUpEnabled(true);
        mAbs.setDisplayShowTitleEnabled(false);
        mAbs.setDisplayUseLogoEnabled(true);
        
        // Must run before the adapter below is built, because the adapter reads the static arrays.
        loadNavResources();

        mAbs.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mAbs.setDisplayShowCustomEnabled(true);
        // The custom layout supplies the spinner, which the next step finds by id.
        mAbs.setCustomView(R.layout.tr_abs_custom);
        mNavSpinner = (IcsSpinner) mAbs.getCustomView().findViewById(R.id.navigation_spinner);
        Context context = mAbs.getThemedContext();
        mNavListAdapter = new NavListAdapter(context, sLogos, sTitles, sSubtitles);
        mNavSpinner.setAdapter(mNavListAdapter);
        mNavItemSelectedListener = new NavItemSelectedListener(this);
        mNavSpinner.setOnItemSelectedListener(mNavItemSelectedListener);

        // Resolved from the title, so each screen's title has to equal one entry of the titles
        // array; otherwise the screen is treated as home.
        mCurrentNavItem = getCurrentNavItem(this);
    }

    @SuppressLint("Recycle")
    private void loadNavResources() {
        if (sLogos == null) {
            sLogos = getResources().obtainTypedArray(R.array.activity_logos);
            sTitles = getResources().obtainTypedArray(R.array.activity_titles);
            sSubtitles = getResources().obtainTypedArray(R.array.activity_subtitles);
        }
    }    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Selecting the current entry does not navigate, because onItemSelected skips a position
        // equal to mCurrentNavItem.
        mNavSpinner.setSelection(mCurrentNavItem);
        // The logo follows the current entry; for example, the entry at index 2 shows the third
        // drawable in the logos array.
        mAbs.setLogo(sLogos.getDrawable(mCurrentNavItem));
        if (mNavItemSelectedListener == null) {
            mNavItemSelectedListener = new NavItemSelectedListener(this);
            mNavSpinner.setOnItemSelectedListener(mNavItemSelectedListener);
        }
    }

    /**
     * Event handler for Action Bar menu items.
     * @param item
     * @return True if handled, False if not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Up finishes this screen rather than starting a parent.
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.action_collect:
                collect();
                result = true;
                break;
            case R.id.action_search:
                search();
                result = true;
                break;
            case R.id.action_sync:
                sync();
                result = true;
                break;
            case R.id.action_settings:
                settings();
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
     * Start the thought collection form.
     */
    private void collect() {
       Intent intent = new Intent(this, ThoughtFormActivity.class);
        // The mode is sent as the enum constant's name; ActionFormActivity reads it back with
        // Mode.valueOf, and there ADD is the only mode that needs no id.
        intent.putExtra("mode", AbstractFormFragment.Mode.ADD.name());
        startActivity(intent);
    }

    /**
     * Start the Search activity.
     */
    private void search() {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Start the Settings activity.
     */
    private void settings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Start the Sync process
     */
    private void sync() {
        Sync.start(this);
    }

    /**
     * @param activity
     * @return the index of the current navigation item.
     */
    private int getCurrentNavItem(Activity activity) {
        String title = activity.getTitle().toString();
        // Linear search by title text; the first match wins, so duplicate titles resolve to the
        // lower index.
        for (int i = 0; i < sTitles.length(); i++) {
            if (sTitles.getString(i).equals(title)) {
                return i;
            }
        }
        return 0; // return default of home (zero)
    }

    /**
     * TR Adapter for the navigation list.
     */
    private final class NavListAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * The adapter holds references to the shared static arrays passed in by onCreate.
         */
        private LayoutInflater mLayoutInflater;
        private TypedArray mLogos;
        private TypedArray mTitles;
        private TypedArray mSubtitles;

        public NavListAdapter(Context context, TypedArray logos, TypedArray titles, TypedArray subtitles) {
            mLayoutInflater = LayoutInflater.from(context);
            mLogos = logos;
            mTitles = titles;
            mSubtitles = subtitles;
        }

        @Override
        public int getCount() {
            // The titles array alone sets the count; logos and subtitles are read at the same
            // positions.
            return mTitles.length();
        }

        @Override
        public Object getItem(int position) {
            return mTitles.getString(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the resource that the title entry refers to, or 0 when the entry is a
            // plain string. The listener compares it with the nav ids, so an entry with id 0
            // starts nothing.
            return mTitles.getResourceId(position, 0);
        }

        /**
         * The closed spinner shows the title and subtitle without a logo; only the drop-down rows
         * include the logo.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row is reused, and only its contents are reset below.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.navigation_list_item, parent, false);
            }

            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(mTitles.getString(position));

            TextView tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
            tvSubtitle.setText(mSubtitles.getString(position));
            // An empty subtitle is set to GONE, so it takes no space under the title.
            tvSubtitle.setVisibility("".equals(tvSubtitle.getText()) ? View.GONE : View.VISIBLE);

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.navigation_list_dropdown_item, parent, false);
            }

            ImageView ivLogo = (ImageView) view.findViewById(R.id.logo);
            // Each drop-down row shows the logo at its own position, the same one onResume uses
            // for the action bar.
            ivLogo.setImageDrawable(mLogos.getDrawable(position));

            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(mTitles.getString(position));

            TextView tvSubtitle = (TextView) view.findViewById(R.id.subtitle);
            tvSubtitle.setText(mSubtitles.getString(position));
            tvSubtitle.setVisibility("".equals(tvSubtitle.getText()) ? View.GONE : View.VISIBLE);

            return view;
        }
    }

    /**
     * Event handler for navigation list.
     */
    private class NavItemSelectedListener implements IcsAdapterView.OnItemSelectedListener {

        /**
         * Held so that intents and the About dialog use this activity as their context.
         */
        private final AbstractNavActivity mActivity;

        public NavItemSelectedListener(AbstractNavActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onItemSelected(IcsAdapterView<?> parent, View view, int itemPosition, long itemId) {
            Log.d(TAG, "NAV Item id: " + itemId + " pos: " + itemPosition);
            // Skipping the current position keeps the selection made in onResume from restarting
            // this same screen.
            if (itemPosition != mCurrentNavItem) {
                Intent intent = null;
                if (itemId == R.id.nav_home) {
                    intent = new Intent(mActivity, MainActivity.class);
                } else if (itemId == R.id.nav_collect) {
                    intent = new Intent(mActivity, ThoughtFormActivity.class);
                    intent.putExtra("mode", AbstractFormFragment.Mode.ADD.name());
                } else if (itemId == R.id.nav_thoughts) {
                    intent = new Intent(mActivity, ThoughtsListActivity.class);
                } else if (itemId == R.id.nav_action_date) {
                    intent = new Intent(mActivity, ActionsByDateActivity.class);
                } else if (itemId == R.id.nav_action_doasap) {
                    intent = new Intent(mActivity, ActionsDoASAPActivity.class);
                } else if (itemId == R.id.nav_action_delegated) {
                    intent = new Intent(mActivity, ActionsDelegatedActivity.class);
                } else if (itemId == R.id.nav_projects) {
                    intent = new Intent(mActivity, ProjectsActivity.class);
                } else if (itemId == R.id.nav_reference) {
                    intent = new Intent(mActivity, ReferencesListActivity.class);
                } else if (itemId == R.id.nav_about) {
                    // About only shows a dialog. The selection is then put back to the current
                    // entry so the spinner does not stay on About, and the return skips the intent
                    // step.
                    showAbout();
                    mNavSpinner.setSelection(mCurrentNavItem);
                    return; // don't kick off an intent
                }
                // An item id that matches none of the branches leaves intent null, and nothing
                // starts.
                if (intent != null) {
                    // With CLEAR_TOP, a target already in the task has the activities above it
                    // closed, so moving between screens does not keep growing the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onNothingSelected(IcsAdapterView<?> parent) {
            // do nothing
        }

        /**
         * Show the user the "About" information.
         */
        private void showAbout() {
            CharSequence title = mActivity.getString(R.string.about_title);
            String msg_1 = mActivity.getString(R.string.about_msg_1);
            String msg_2 = mActivity.getString(R.string.about_msg_2);
            String msg_3 = mActivity.getString(R.string.about_msg_3);
            String msg_4 = mActivity.getString(R.string.about_msg_4);
            String msg_5 = mActivity.getString(R.string.about_msg_5);
            // Shown as the version when the package info cannot be found.
            String version = "?";
            try {
                version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                // ignore
            }
            // The first message is shown in bold, the version follows the second message, and
            // blank lines separate the rest.
            CharSequence msg = Html.fromHtml(
                    "<b>" + msg_1 + "</b><br>" + msg_2 + " " + version + "<br>"
                    + "<br>" + msg_3 + "<br>"
                    + "<br>" + msg_4 + "<br>" + msg_5 + "<br>");
            Dialogs.userNotify(mActivity, title, msg);
        }
    }
}
