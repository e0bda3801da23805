/*
 * Holds one project's stored values in fields and moves them between the database and two sets of
 * widgets. loadItem copies the fetched row into the stored-value fields, and the populate hooks
 * copy those fields into either the viewing text views or the editing widgets. isFormChanged
 * compares the editing widgets and any pending due pick against the stored fields. updateItem
 * saves the trimmed texts and the chosen due date, then reloads so the fields match the saved row.
 * The adding hooks either do nothing or reuse the editing ones, since allowAdding returns false.
 */
package au.com.valretor.tr.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.ProjectHelper;
import au.com.valretor.tr.provider.db.ProjectsHelper;
import au.com.valretor.tr.utils.Utils;
import au.com.valretor.tr.utils.dates.Day;

import java.util.Date;

/**
 * Form for viewing and editing one existing project. Adding is disabled. Viewing shows the title,
 * path, topic, priority, due date and the five texts; editing changes the due date and the texts.
 * Each text and the due date have a viewing widget and an editing widget under one label, and the
 * modes switch the widgets.
 */
public class ProjectFormFragment extends AbstractFormFragment {

    /**
     * Also used as the log tag for the load and update failures.
     */
    public static final String TAG = "ProjectForm";

    /**
     * Kept so hideSoftKeyboard can take its window token.
     */
    private View mView;
    /**
     * These three rows have no editing widget, so each is hidden or shown as a whole row.
     */
    private View mPathViewRow;
    private View mTopicViewRow;
    private View mPriorityViewRow;

    private TextView mTitleViewText;
    private TextView mPathViewText;
    private TextView mTopicViewText;
    private TextView mPriorityViewText;
    private TextView mDueViewText;
    private TextView mNotesViewText;
    private TextView mPurposeViewText;
    private TextView mVisionViewText;
    private TextView mBrainstormViewText;
    private TextView mOrganiseViewText;

    /**
     * Shows the formatted due date in editing mode and opens the date picker when tapped.
     */
    private Button mDueButton;
    private EditText mNotesEditText;
    private EditText mPurposeEditText;
    private EditText mVisionEditText;
    private EditText mBrainstormEditText;
    private EditText mOrganiseEditText;

    /**
     * The stored values. The topic and priority ids are null when the project has none.
     */
    private String mTitle;
    private String mPath;
    private Long mTopicId;
    private Long mPriorityId;
    private Date mDue;
    private String mNotes;
    private String mPurpose;
    private String mVision;
    private String mBrainstorm;
    private String mOrganise;

    /**
     * Unsaved due date pick. Null means not picked since the form was last populated.
     */
    private Day mSetDueDay;

    /**
     * The id must belong to a stored project and be at least 1, or loadItem logs an error and
     * closes the activity.
     */
    public static ProjectFormFragment newInstance(long id, Mode mode) {
        ProjectFormFragment fragment = new ProjectFormFragment();
        fragment.setArgs(id, mode);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, so the container only supplies layout parameters and the
        // base class places the returned view.
        mView = inflater.inflate(R.layout.fragment_project_form, container, false);

        mPathViewRow = mView.findViewById(R.id.path_row_view);
        mTopicViewRow = mView.findViewById(R.id.topic_row_view);
        mPriorityViewRow = mView.findViewById(R.id.priority_row_view);

        ImageView titleImageView = (ImageView) mView.findViewById(R.id.title_image_view);
        // The title icon is set here in code rather than taken from the layout.
        titleImageView.setImageResource(R.drawable.light_folder_tabs);

        mTitleViewText = (TextView) mView.findViewById(R.id.title_view);
        mPathViewText = (TextView) mView.findViewById(R.id.path_view);
        mTopicViewText = (TextView) mView.findViewById(R.id.topic_view);
        mPriorityViewText = (TextView) mView.findViewById(R.id.priority_view);
        mDueViewText = (TextView) mView.findViewById(R.id.due_view);
        mNotesViewText = (TextView) mView.findViewById(R.id.notes_view);
        mPurposeViewText = (TextView) mView.findViewById(R.id.purpose_view);
        mVisionViewText = (TextView) mView.findViewById(R.id.vision_view);
        mBrainstormViewText = (TextView) mView.findViewById(R.id.brainstorm_view);
        mOrganiseViewText = (TextView) mView.findViewById(R.id.organise_view);

        mDueButton = (Button) mView.findViewById(R.id.due_button);
        mDueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDueDatePicker();
            }
        });

        mNotesEditText = (EditText) mView.findViewById(R.id.notes_edit);
        mPurposeEditText = (EditText) mView.findViewById(R.id.purpose_edit);
        mVisionEditText = (EditText) mView.findViewById(R.id.vision_edit);
        mBrainstormEditText = (EditText) mView.findViewById(R.id.brainstorm_edit);
        mOrganiseEditText = (EditText) mView.findViewById(R.id.organise_edit);

        return mView;
    }

    @Override
    protected void loadItem() {
        // A failed load closes the activity, and the form shows blank values meanwhile.
        if (mId < 1) {
            Log.e(TAG, "Invalid project ID: " + mId);
            finishActivity();
            return;
        }
        Project project = ProjectsHelper.fetch(mId);
        if (project == null) {
            Log.e(TAG, "Failed database fetch project with ID: " + mId);
            finishActivity();
            return;
        }
        ProjectHelper helper = new ProjectHelper(project);
        mTitle = project.getTitle();
        mPath = project.getPath();
        // Each id is kept only when the helper reports one, so null both hides the row in
        // showViewingViews and gives empty text in populateViewingViews.
        mTopicId = helper.hasTopic() ? project.getTopicId() : null;
        mPriorityId = helper.hasPriority() ? project.getPriorityId() : null;
        mDue = helper.getDate();
        mNotes = project.getNotes();
        mPurpose = project.getPurpose();
        mVision = project.getVision();
        mBrainstorm = project.getBrainstorm();
        mOrganise = project.getOrganise();
    }

    @Override
    protected void updateItem() {
        // A due date picked since the last populate wins. Otherwise the stored date is written
        // back unchanged.
        Date due = mSetDueDay != null ? mSetDueDay.getDate() : mDue;
        // Each text goes through getEditText, so a box holding only spaces is saved as null.
        if (ProjectsHelper.update(mId, getEditText(mNotesEditText), getEditText(mPurposeEditText),
                getEditText(mVisionEditText), getEditText(mBrainstormEditText),
                getEditText(mOrganiseEditText), due)) {
            // Reloads so the viewing form shows the stored row.
            loadItem();
        } else {
            Log.e(TAG, "Failed database update project with ID: " + mId);
        }
    }

    @Override
    protected void insertItem() {
        // not used
    }

    @Override
    protected boolean isFormValid() {
        // Every edited field may be left empty.
        return true;
    }

    @Override
    protected boolean isFormChanged() {
        // An untouched form compares equal. For example, stored notes of null with an empty box
        // gives null on both sides, and stored "a" with the box holding " a " trims to "a". Any
        // date pick counts as a change, even one that repeats the stored date.
        return mSetDueDay != null
                || !Utils.equal(mNotes, getEditText(mNotesEditText))
                || !Utils.equal(mPurpose, getEditText(mPurposeEditText))
                || !Utils.equal(mVision, getEditText(mVisionEditText))
                || !Utils.equal(mBrainstorm, getEditText(mBrainstormEditText))
                || !Utils.equal(mOrganise, getEditText(mOrganiseEditText));
    }

    /**
     * The text as it is saved: trimmed, and null when blank.
     */
    private static String getEditText(EditText editText) {
        // Trimming happens before the empty test, so whitespace-only input counts as blank.
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }

    @Override
    protected void populateViewingViews() {
        mTitleViewText.setText(mTitle);
        mPathViewText.setText(mPath);
        // The cache is consulted only when an id is present, so a project without a topic or
        // priority never triggers a lookup.
        mTopicViewText.setText(mTopicId == null ? "" : TopicsCache.instance.getTitle(mTopicId));
        mPriorityViewText.setText(mPriorityId == null ? "" : PrioritiesCache.instance.getTitle(mPriorityId));
        mDueViewText.setText(App.format(mDue));
        mNotesViewText.setText(mNotes);
        mPurposeViewText.setText(mPurpose);
        mVisionViewText.setText(mVision);
        mBrainstormViewText.setText(mBrainstorm);
        mOrganiseViewText.setText(mOrganise);
    }

    @Override
    protected void populateEditingViews() {
        // Populating from the stored values marks the due date as not picked.
        mSetDueDay = null;
        mDueButton.setText(App.format(mDue));
        // Null is shown as an empty box. getEditText turns an empty box back into null, so
        // isFormChanged sees no change.
        mNotesEditText.setText(mNotes == null ? "" : mNotes);
        mPurposeEditText.setText(mPurpose == null ? "" : mPurpose);
        mVisionEditText.setText(mVision == null ? "" : mVision);
        mBrainstormEditText.setText(mBrainstorm == null ? "" : mBrainstorm);
        mOrganiseEditText.setText(mOrganise == null ? "" : mOrganise);
    }

    @Override
    protected void populateAddingViews() {
        // not used
    }

    @Override
    protected void hideViewingViews() {
        // The title is not in this list, so it stays visible in both modes. The due date and the
        // texts share their labels with the editing widgets, so only their viewing widgets are
        // hidden.
        setVisibility(View.GONE, mPathViewRow, mTopicViewRow, mPriorityViewRow, mDueViewText,
                mNotesViewText, mPurposeViewText, mVisionViewText, mBrainstormViewText,
                mOrganiseViewText);
    }

    @Override
    protected void hideEditingViews() {
        setVisibility(View.GONE, mDueButton, mNotesEditText, mPurposeEditText, mVisionEditText,
                mBrainstormEditText, mOrganiseEditText);
    }

    @Override
    protected void hideAddingViews() {
        // Adding uses the same widgets as editing, so both hide and show the same set.
        hideEditingViews();
    }

    @Override
    protected void showViewingViews() {
        setVisibility(View.VISIBLE, mPathViewRow, mDueViewText, mNotesViewText, mPurposeViewText,
                mVisionViewText, mBrainstormViewText, mOrganiseViewText);
        // Rows for a missing topic or priority stay hidden rather than showing an empty value.
        mTopicViewRow.setVisibility(mTopicId != null ? View.VISIBLE : View.GONE);
        mPriorityViewRow.setVisibility(mPriorityId != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showEditingViews() {
        setVisibility(View.VISIBLE, mDueButton, mNotesEditText, mPurposeEditText, mVisionEditText,
                mBrainstormEditText, mOrganiseEditText);
    }

    @Override
    protected void showAddingViews() {
        showEditingViews();
    }

    /**
     * Applies one visibility to every view passed in. An empty argument list does nothing.
     */
    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected int getABSTitleResId() {
        return R.string.project;
    }

    @Override
    protected boolean allowAdding() {
        return false;
    }

    @Override
    protected boolean allowEditing() {
        return true;
    }

    /**
     * Opens on the unsaved pick if there is one, else on the stored due date, else on today.
     */
    private void showDueDatePicker() {
        // A pending pick takes precedence, so reopening the picker shows the last choice rather
        // than the stored date.
        Day day = mSetDueDay != null ? mSetDueDay : new Day(mDue);
        // The Day fields go straight into the dialog, and onDateSet passes the same three numbers
        // back to Day. Both sides therefore use the dialog's own month numbering.
        new DatePickerDialog(getSherlockActivity(), mDueSetListener,
                day.year, day.monthOfYear, day.dayOfMonth).show();
    }

    /**
     * Picking a date records it in mSetDueDay, which marks the form as changed and is the value
     * saved.
     */
    private final DatePickerDialog.OnDateSetListener mDueSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Setting mSetDueDay is what makes isFormChanged true and what updateItem saves.
                // It is cleared again only by populateEditingViews.
                mSetDueDay = new Day(year, monthOfYear, dayOfMonth);
                // The button shows the pending pick straight away, before anything is saved.
                mDueButton.setText(App.format(mSetDueDay));
            }
        };

    @Override
    protected void startEditing() {
        // The notes box is the first editable text, so it takes focus when editing starts.
        showSoftKeyboard(mNotesEditText);
    }

    @Override
    protected void startViewing() {
        hideSoftKeyboard();
    }

    /**
     * The keyboard is requested only if the view actually took focus.
     */
    private void showSoftKeyboard(View view) {
        // requestFocus returns false when the view cannot take focus, and in that case no keyboard
        // is requested.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftKeyboard() {
        // Uses mView's window token, so initView must already have run.
        InputMethodManager imm = (InputMethodManager) App.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }
}
