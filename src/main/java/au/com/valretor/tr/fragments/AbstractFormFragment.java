package au.com.valretor.tr.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.valretor.tr.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base fragment for a form that can be viewed, edited or used to add a new item.
 * The mode is switched by the custom Action Bar actions (add, edit, cancel, save).
 */
public abstract class AbstractFormFragment extends SherlockFragment {

    public static final String KEY_ID = "id";
    public static final String KEY_MODE = "mode";

    public enum Mode {
        VIEW,
        EDIT,
        ADD;
        /**
         * Maps a stored ordinal back to a Mode. Any ordinal outside the enum, including the -1
         * default used when no mode was stored, falls back to VIEW. Reordering the constants
         * changes what stored ordinals mean.
         */
        public static Mode fromOrdinal(int ordinal) {
            Mode mode;
            try {
                // An out-of-range index throws ArrayIndexOutOfBoundsException, a subclass of the
                // caught exception.
                mode = Mode.values()[ordinal];
            }
            catch (IndexOutOfBoundsException e) {
                mode = VIEW;
            }
            return mode;
        }
    }

    protected long mId;
    protected Mode mMode;

    private TextView mViewAddAction;
    private TextView mViewEditAction;
    private TextView mViewCancelAction;
    private TextView mViewSaveAction;

    /**
     * Stores the item id and the form mode in the arguments of this fragment.
     */
    protected final void setArgs(long id, Mode mode) {
        // Reuses any existing arguments Bundle so other keys put there are kept.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putLong(KEY_ID, id);
        // The mode is stored as its ordinal and read back through Mode.fromOrdinal().
        args.putInt(KEY_MODE, mode.ordinal());
        setArguments(args);
    }

    private final void loadArgs() {
        mId = getIdArg();
        mMode = getModeArg();
    }

    /**
     * Returns the id argument of this fragment.
     */
    private final long getIdArg() {
        // -1 means no id was given, either because there are no arguments or because KEY_ID is
        // absent.
        long id = -1;
        Bundle args = getArguments();
        if (args != null) {
            id = args.getLong(KEY_ID, -1);
        }
        return id;
    }

    /**
     * Returns the mode argument of this fragment.
     */
    private final Mode getModeArg() {
        // With no arguments at all the form opens in VIEW mode.
        Mode mode = Mode.VIEW;
        Bundle args = getArguments();
        if (args != null) {
            mode = Mode.fromOrdinal(args.getInt(KEY_MODE, -1));
        }
        return mode;
    }

    /**
     * Final so that every subclass builds its view through initView().
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before view(), edit() or add(), because those set the visibility of the action
        // views created here.
        initABS();

        Log.d("======>", "onActivityCreated() bundle == null? " + (savedInstanceState == null));

        // Must run before the switch, which reads mMode.
        loadArgs();

        switch (mMode) {
            // ADD skips loadItem() because there is no existing item to load.
            case ADD: add();  break;
            case EDIT: loadItem(); edit(); break;
            // VIEW and any other mode reach this branch.
            default: loadItem(); view();
        }
    }

    /**
     * Initialise the viewing form UI.
     * Show viewing action "buttons" in Action Bar if allowAdding() == true/allowEditing() == true.
     * Hide editing and adding UI.
     * Populate and show viewing fields.
     */
    private final void view() {
        // mMode is set first so that the click handlers and save() see the new mode.
        mMode = Mode.VIEW;
        hideABSAddingActions();
        hideABSEditingActions();
        showABSViewingActions();
        hideAddingViews();
        hideEditingViews();
        populateViewingViews();
        showViewingViews();
        startViewing();
    }

    /**
     * Initialise the editing form UI.
     * Show editing action "buttons" in Action Bar
     * Hide viewing and adding UI
     * Populate and show editing fields
     */
    private final void edit() {
        // Editing starts from the item data already loaded by loadItem().
        mMode = Mode.EDIT;
        hideABSViewingActions();
        hideABSAddingActions();
        showABSEditingActions();
        hideViewingViews();
        hideAddingViews();
        populateEditingViews();
        showEditingViews();
        startEditing();
    }

    /**
     * Initialise the adding form UI.
     * Show adding action buttons in Action Bar
     * Hide viewing and editing UI
     * Populate and show adding fields
     */
    private final void add() {
        Log.d("======>", "add()");
        // This is also reached after a successful insert in save(), which resets the form for
        // another new item.
        mMode = Mode.ADD;
        hideABSViewingActions();
        hideABSEditingActions();
        showABSAddingActions();
        hideViewingViews();
        hideEditingViews();
        populateAddingViews();
        showAddingViews();
        startEditing();
    }

    /** Action Bar static initialisation. */
    private final void initABS() {
        // Needs the fragment to be attached to a SherlockFragmentActivity, so this is called from
        // onActivityCreated().
        ActionBar abs = getSherlockActivity().getSupportActionBar();
        abs.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        abs.setDisplayShowCustomEnabled(true);
        abs.setCustomView(R.layout.tr_abs_custom_form);

        View customView = abs.getCustomView();

        TextView tvTitle = (TextView) customView.findViewById(R.id.abs__action_bar_title);
        tvTitle.setText(getABSTitleResId());

        // Add
        mViewAddAction = (TextView) customView.findViewById(R.id.action_add);
        mViewAddAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                add();
            }
        });
        // Edit
        mViewEditAction = (TextView) customView.findViewById(R.id.action_edit);
        mViewEditAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edit();
            }
        });
        // Cancel
        mViewCancelAction = (TextView) customView.findViewById(R.id.action_cancel);
        mViewCancelAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Adding has no existing item to fall back to, so cancel closes the activity. In
                // edit mode, view() drops the edits and shows the loaded item again.
                if (mMode == Mode.ADD) {
                    finishActivity();
                } else {
                    view();
                }
            }
        });
        // Save
        mViewSaveAction = (TextView) customView.findViewById(R.id.action_save);
        mViewSaveAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    protected final void finishActivity() {
        getSherlockActivity().finish();
    }

    private void hideABSViewingActions() {
        mViewAddAction.setVisibility(View.GONE);
        mViewEditAction.setVisibility(View.GONE);
    }

    private void hideABSEditingActions() {
        mViewCancelAction.setVisibility(View.GONE);
        mViewSaveAction.setVisibility(View.GONE);
    }

    private void hideABSAddingActions() {
        mViewCancelAction.setVisibility(View.GONE);
        mViewSaveAction.setVisibility(View.GONE);
    }

    private void showABSViewingActions() {
        // In view mode Add and Edit appear only if the subclass allows them. Otherwise they stay
        // hidden.
        mViewAddAction.setVisibility(allowAdding() ? View.VISIBLE : View.GONE);
        mViewEditAction.setVisibility(allowEditing() ? View.VISIBLE : View.GONE);
    }

    private void showABSEditingActions() {
        mViewCancelAction.setVisibility(View.VISIBLE);
        mViewSaveAction.setVisibility(View.VISIBLE);
    }

    private void showABSAddingActions() {
        mViewCancelAction.setVisibility(View.VISIBLE);
        mViewSaveAction.setVisibility(View.VISIBLE);
    }

    /**
     * - check validation of fields
     * - check changed fields
     *
     * mMode == ADD: insert item, add()
     * mMode == EDIT: update item, view()
     */
    private final void save() {
        // When the form is invalid nothing happens and the mode is kept. isFormValid() is expected
        // to show the error.
        if (isFormValid()) {
            // An unchanged form goes back to view mode without writing, even in ADD mode.
            if (!isFormChanged()) {
                view();
            }
            else if (mMode == Mode.ADD) {
                insertItem();
                // The mode stays ADD, so after an insert the user gets a fresh form for the next
                // item.
                add();
            }
            else if (mMode == Mode.EDIT) {
                updateItem();
                view();
            }
            else {
                // Reached only from VIEW mode, where Save is hidden.
                view();
            }
        }
    }

    /**
     * Returns a colored error string.
     */
    protected final SpannableStringBuilder getError(String msg) {
        // msg must not be null because its length is read. The red span covers the whole text, and
        // an empty msg gives a zero-length span.
        ForegroundColorSpan fgcspan = new ForegroundColorSpan(Color.RED);
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(msg);
        ssbuilder.setSpan(fgcspan, 0, msg.length(), 0);
        return ssbuilder;
    }

    /**
     * Should return true if the adding of new items for this fragment is allowed.
     */
    protected abstract boolean allowAdding();

    /**
     * Should return true if the editing of this item for this fragment is allowed.
     */
    protected abstract boolean allowEditing();

    /**
     * Returns the view for this fragment.
     *
     * @param inflater the LayoutInflater
     * @param container the parent view
     * @param savedInstanceState contains the saved state of this fragment
     *
     * @return the view for this fragment, usually created by inflater.
     */
    protected abstract View initView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState);

    /**
     * Returns the string resource id of the Action Bar title for this fragment.
     */
    protected abstract int getABSTitleResId();

    /**
     * Load data for this item. Called before the viewing or editing UI is initialised.
     */
    protected abstract void loadItem();

    /**
     * Show viewing views.
     */
    protected abstract void showViewingViews();

    /**
     * Hide viewing views.
     */
    protected abstract void hideViewingViews();

    /**
     * Populate viewing views.
     * Called immediatly before showViewingViews() method.
     */
    protected abstract void populateViewingViews();

    /**
     * Show editing views.
     */
    protected abstract void showEditingViews();

    /**
     * Hide editing views.
     */
    protected abstract void hideEditingViews();

    /**
     * Populate editing views.
     * Called immediatly before showEditingViews() method.
     */
    protected abstract void populateEditingViews();

    /**
     * Show adding views.
     */
    protected abstract void showAddingViews();

    /**
     * Hide adding views.
     */
    protected abstract void hideAddingViews();

    /**
     * Populate adding views.
     * Called immediatly before showAddingViews() method.
     */
    protected abstract void populateAddingViews();

    /**
     * Start of viewing transaction after showing viewing views.
     */
    protected abstract void startViewing();

    /**
     * Start of editing transaction after showing editing or adding views.
     */
    protected abstract void startEditing();

    /**
     * Insert a new item.
     */
    protected abstract void insertItem();

    /**
     * Save edits to existing item.
     */
    protected abstract void updateItem();

    /**
     * Returns true if the form is valid. If returns false, an error message should be set on a widget.
     */
    protected abstract boolean isFormValid();

    /**
     * Returns true if the form has been changed by the user.
     */
    protected abstract boolean isFormChanged();

}
