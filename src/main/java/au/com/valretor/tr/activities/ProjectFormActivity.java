/*
 * Hosts the project form. On each start it reads the mode and id from the intent and builds a
 * ProjectFormFragment for them, or falls back to a blank placeholder fragment when they are
 * invalid. The fragment goes into the form container only if that container is empty.
 * loadArguments reports bad input by throwing IllegalArgumentException, which onStart turns into
 * the placeholder.
 */
package au.com.valretor.tr.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.fragments.ProjectFormFragment;

public class ProjectFormActivity extends AbstractFormActivity {

    /**
     * A single blank fragment per activity, reused whenever the arguments are invalid.
     */
    private final Fragment mEmptyFragment = new Fragment();

    private AbstractFormFragment.Mode mMode;
    /**
     * Null when the arguments couldn't be read, and 0 when the intent carries no id extra.
     */
    private Long mId;

    // -------------------------------------------------------------------------

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected int getABSHomeUpLogoId() {
        return R.drawable.folder_tabs;
    }

    // -------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The form is built on the first start only. A form already in place, kept or restored
        // by the fragment manager, stays so that unsaved input is not lost.
        Fragment fragment = null;

        try {
            loadArguments();

            // A new fragment is built on every start, even when the container is already filled
            // and it is never added.
            fragment = ProjectFormFragment.newInstance(mId, mMode);

        } catch (IllegalArgumentException e) {

            fragment = mEmptyFragment;

        } finally {

            if (fm.findFragmentById(R.id.form_fragment) == null) {
                ft.replace(R.id.form_fragment, fragment);
            }
            // The transaction is committed even when nothing was added to it.
            ft.commit();

        }

    }

    private void loadArguments(){
        try {
            // valueOf throws both for a missing extra, which is a null name, and for an unknown
            // name. Either exception is caught, and both fields become null.
            mMode = AbstractFormFragment.Mode.valueOf(getIntent().getStringExtra("mode"));
            mId   = getIntent().getLongExtra("id", 0L);
        } catch (Exception e){
            mMode = null;
            mId   = null;
        }

        if (mMode == null){
            throw new IllegalArgumentException("Invalid Mode argument");
        }

        // Only ADD may go without an id. Example: ADD with no id extra gives 0 and passes, while
        // any other mode with 0 or a negative id throws.
        if (mMode != AbstractFormFragment.Mode.ADD && mId < 1){
            throw new IllegalArgumentException("Invalid ID argument.");
        }
    }
}
