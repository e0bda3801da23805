/*
 * Hosts the thought form in the R.id.form_fragment container and chooses its fragment on each
 * onStart. The launching intent's "mode" and "id" extras are checked by loadArguments, which
 * throws IllegalArgumentException on bad input so that the blank mEmptyFragment is shown instead.
 * A fragment already registered under FORM_FRAGMENT_TAG is reused rather than rebuilt, so the open
 * form survives a restart.
 */
package au.com.valretor.tr.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.fragments.ThoughtFormFragment;

public class ThoughtFormActivity 
		extends AbstractFormActivity {

    private static final String FORM_FRAGMENT_TAG = "thought_form_fragment";
    private final Fragment mEmptyFragment = new Fragment();
	private AbstractFormFragment.Mode mMode;
	private Long mId;
	
	@Override
	protected int getABSHomeUpLogoId() {
		return R.drawable.dark_thought;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_form;
	}
	
	@Override
	protected void onStart() {
		super.onStart();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = null;
		try {
			loadArguments();
            // Looked up before any fragment is created, so the fragment from an earlier start is
            // kept along with its state.
            fragment = fm.findFragmentByTag(FORM_FRAGMENT_TAG);
            if (fragment == null) {
    			fragment = ThoughtFormFragment.newInstance(mId, mMode);
            }
            // Retaining the instance keeps the same fragment object through configuration changes.
            fragment.setRetainInstance(true);
		} catch (IllegalArgumentException ex) {
			fragment = mEmptyFragment;
		} finally {
            // The tag must be set here so the next findFragmentByTag finds this fragment. Bad
            // arguments put the blank fragment in place; a found fragment stays as it is.
            if (fragment != fm.findFragmentByTag(FORM_FRAGMENT_TAG)) {
                ft.replace(R.id.form_fragment, fragment, FORM_FRAGMENT_TAG);
            }
			ft.commit();
		}		
	}

	/**
	 * Enum.valueOf throws for a missing extra or an unknown name, and the catch turns both into a
	 * null mode and so the mode error. ADD accepts any id, including the default 0. Any other mode
	 * needs an id of at least 1; for example, a missing id gives 0 and fails.
	 */
	private void loadArguments() {
		try {
            mMode = AbstractFormFragment.Mode.valueOf(getIntent().getStringExtra("mode"));
            mId = getIntent().getLongExtra("id", 0);
        }
        catch (Exception e) {
			mMode = null;
			mId = null;
		}
		if (mMode == null) {
			throw new IllegalArgumentException("Invalid Mode argument");
		}	
		if (mMode != AbstractFormFragment.Mode.ADD && mId < 1) {
			throw new IllegalArgumentException("Invalid ID argument.");
		}
	}
	
}
