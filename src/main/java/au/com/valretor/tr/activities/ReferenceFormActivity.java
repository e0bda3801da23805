package au.com.valretor.tr.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import au.com.valretor.tr.R;
import au.com.valretor.tr.fragments.AbstractFormFragment;
import au.com.valretor.tr.fragments.ReferenceFormFragment;

/**
 * Form host for a reference item; the fragment is chosen from the intent's "mode" and "id" extras.
 */
public class ReferenceFormActivity
		extends AbstractFormActivity 
{

	private final Fragment mEmptyFragment = new Fragment();
	private AbstractFormFragment.Mode mMode;
    private Long mId;
	
	@Override
	protected int getABSHomeUpLogoId() {
		return R.drawable.dark_reference;
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_form;
	}

	/**
	 * This runs on every start, but the form fragment is put in place only when none is there yet,
	 * so unsaved edits survive a restart. Bad arguments put the blank fragment in place instead of
	 * failing.
	 */
	@Override
	protected void onStart() {		
		super.onStart();
		
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        android.support.v4.app.Fragment fragment = null;
		try {
			loadArguments();
			fragment = ReferenceFormFragment.newInstance(mId, mMode);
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
	 * A missing or unknown "mode" makes valueOf throw, and the catch leaves both fields null.
	 * Outside ADD mode the id must be at least 1; a missing "id" reads as 0 and fails.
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
