package au.com.valretor.tr.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.fragments.ActionFormFragment;

/**
 * Generic Action Form Activity
 */
public class ActionFormActivity extends AbstractFormActivity {
        
    /**
     * This activity's blank fragment replaces the form when the arguments are invalid.
     */
    private final Fragment mEmptyFragment = new Fragment();
    
    private AbstractFormFragment.Mode mMode;
    private Long mId;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected int getABSHomeUpLogoId() {
        return R.drawable.dark_action_doasap;
    }    
    
    @Override
    protected void onStart() {
        super.onStart();    
        // The form is built from the intent on the first start only. A form already in place,
        // kept or restored by the fragment manager, stays so that unsaved input is not lost.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;                
        // Only IllegalArgumentException is caught. The finally block still commits whichever
        // fragment was chosen.
        try {
            loadArguments();
            fragment = ActionFormFragment.newInstance(mId, mMode);
        } catch (IllegalArgumentException ex) {
            fragment = mEmptyFragment;
        } finally {
            if (fm.findFragmentById(R.id.form_fragment) == null) {
                ft.replace(R.id.form_fragment, fragment);
            }
            ft.commit();
        }
    }

    /**
     * Load the activity parameters passed in through the Intent.
     */
    private void loadArguments() {
        try {
            // A missing extra makes valueOf throw on null, and an unknown name throws as well.
            // Both land in the catch and leave mode null.
            mMode = AbstractFormFragment.Mode.valueOf(getIntent().getStringExtra("mode"));
            // An absent id defaults to 0. ADD ignores the id, but every other mode requires an id
            // of at least 1.
            mId = getIntent().getLongExtra("id", 0);
        } catch (Exception ex) {
            mMode = null;
            mId = null;
        }
        if (mMode == null) {
            throw new IllegalArgumentException("Invalid Mode argument");
        } else if (mMode != AbstractFormFragment.Mode.ADD && mId < 1) {
            throw new IllegalArgumentException("Invalid ID argument.");
        }
    }
  
}
