/*
 * Shows one thought (title, notes and an optional topic) in the view, edit or add modes of
 * AbstractFormFragment, with each field having a read-only row and an editable row that the show
 * and hide hooks switch as groups. loadItem reads the record from the content provider into
 * mTitle, mNotes and mTopicId. The populate methods copy those cached values into the widgets, and
 * isFormChanged compares the widgets against them. updateItem and insertItem read the trimmed text
 * and the selected topic, write them through ThoughtsHelper, and refresh the cache only when the
 * write succeeds.
 */
package au.com.valretor.tr.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.TopicsAdapter;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.provider.db.Thoughts;
import au.com.valretor.tr.provider.db.ThoughtsHelper;
import au.com.valretor.tr.utils.Utils;

public class ThoughtFormFragment extends AbstractFormFragment {

    /**
     * Tag for every error this form writes to the log.
     */
    public static final String TAG = "ThoughtForm";

    private View mView;

    /**
     * Last loaded or saved values; mTopicId stays null when the thought has no topic, so it is a
     * boxed Long rather than a long.
     */
    private String mTitle;
    private String mNotes;
    private Long mTopicId;
    private int mTopicIndex;

    private TopicsAdapter mTopicsAdapter;

    /**
     * Each field has a viewing row and an editing row; the show and hide methods below toggle them
     * as three-row groups.
     */
    private View mTitleViewRow;
    private View mTitleEditRow;
    private View mTopicViewRow;
    private View mTopicEditRow;
    private View mNotesViewRow;
    private View mNotesEditRow;

    private ImageView mImageViewTitle;
    private ImageView mImageEditTitle;
    private TextView mViewTextTitle;
    private TextView mViewTextNotes;
    private EditText mEditTextTitle;
    private EditText mEditTextNotes;
    private TextView mViewTextTopic;
    private Spinner mSpinnerTopic;

    /**
     * Passes id 0 because a thought being added has no row yet; loadItem would reject that id,
     * since it only accepts ids of 1 or more.
     */
    public static ThoughtFormFragment newAddingInstance() {
        ThoughtFormFragment thoughtForm = new ThoughtFormFragment();

        thoughtForm.setArgs(0, AbstractFormFragment.Mode.ADD);

        return thoughtForm;
    }

    public static ThoughtFormFragment newInstance(long id, AbstractFormFragment.Mode mode) {
        ThoughtFormFragment thoughtForm = new ThoughtFormFragment();

        thoughtForm.setArgs(id, mode);

        return thoughtForm;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false: the view is returned to the caller instead of being added to the
        // container here.
        mView = inflater.inflate(R.layout.fragment_thought_form, container, false);

        mTitleViewRow = mView.findViewById(R.id.title_row_view);
        mTitleEditRow = mView.findViewById(R.id.title_row_edit);
        mTopicViewRow = mView.findViewById(R.id.topic_row_view);
        mTopicEditRow = mView.findViewById(R.id.topic_row_edit);
        mNotesViewRow = mView.findViewById(R.id.notes_row_view);
        mNotesEditRow = mView.findViewById(R.id.notes_row_edit);

        mImageViewTitle = (ImageView)mView.findViewById(R.id.title_image_view);
        mImageViewTitle.setImageResource(R.drawable.light_thought);

        mImageEditTitle = (ImageView)mView.findViewById(R.id.title_image_edit);
        mImageEditTitle.setImageResource(R.drawable.light_thought);

        mViewTextTitle = (TextView)mView.findViewById(R.id.title_view);
        mViewTextNotes = (TextView)mView.findViewById(R.id.notes_view);

        mEditTextTitle = (EditText)mView.findViewById(R.id.title_edit);
        mEditTextNotes = (EditText)mView.findViewById(R.id.notes_edit);

        mViewTextTopic = (TextView)mView.findViewById(R.id.topic_view);
        mSpinnerTopic = (Spinner)mView.findViewById(R.id.topic_edit);
        // The spinner's items are Topic objects, which updateItem, insertItem and isFormChanged
        // cast back from getSelectedItem.
        mTopicsAdapter = new TopicsAdapter(getSherlockActivity(), false, false);
        mSpinnerTopic.setAdapter(mTopicsAdapter);

        // Tapping a text field takes focus and asks for the soft keyboard through
        // showSoftKeyboard.
        View.OnClickListener editTextOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoftKeyboard(v);
            }
        };
        mEditTextTitle.setOnClickListener(editTextOnClickListener);
        mEditTextNotes.setOnClickListener(editTextOnClickListener);

        return mView;
    }

    @Override
    protected void loadItem() {

        // A non-positive id cannot name a stored thought, so the form logs it and closes its
        // activity instead of querying.
        if (mId < 1) {
            Log.e(TAG, "Invalid thought ID: " + mId);
            finishActivity();
            return;
        }

        // Column order fixes the cursor indices used below: 0 is title, 1 is notes and 2 is
        // topic_id.
        String[] projection = {
            "title",
            "notes",
            "topic_id"
        };
        ContentResolver cr = App.contentResolver();
        Cursor cursor = cr.query(Thoughts.getContentUri(mId), projection, null, null, null);

        // An empty cursor means no row has this id; the cursor is closed before the activity is
        // finished so it does not leak.
        if (!cursor.moveToFirst()) {

            Log.e(TAG, "Failed database fetch thought with ID: " + mId);
            cursor.close();
            finishActivity();
            return;
        }

        // The isNull checks keep missing values as null.
        mTitle = cursor.isNull(0) ? null : cursor.getString(0);
        mNotes = cursor.isNull(1) ? null : cursor.getString(1);
        // Reset first so that a topic from an earlier load does not remain when this row has none.
        // The isNull check matters because getLong on a null column gives 0, which would look like
        // a real topic id.
        mTopicId = null;
        if (!cursor.isNull(2)) {
            mTopicId = cursor.getLong(2);
        }

        cursor.close();
    }

    @Override
    protected void updateItem() {

        // Values are trimmed before saving, so "  Idea " is stored as "Idea".
        String title = mEditTextTitle.getText().toString().trim();
        String notes = mEditTextNotes.getText().toString().trim();
        // With nothing selected the spinner yields null, which is saved as a null topic id.
        Topic topic  = (Topic)mSpinnerTopic.getSelectedItem();
        Long topicId = (topic == null) ? null : topic.id;

        // The cache changes only on success, so after a failed write isFormChanged still sees the
        // edits as unsaved.
        if (ThoughtsHelper.update(mId, title, topicId, notes)) {
            mTitle = title;
            mNotes = notes;
            mTopicId = topicId;
        } else {
            Log.e(TAG, "Failed database update thought with ID: " + mId);
        }
    }

    @Override
    protected void insertItem() {

        String title = mEditTextTitle.getText().toString().trim();
        String notes = mEditTextNotes.getText().toString().trim();
        Topic topic  = (Topic)mSpinnerTopic.getSelectedItem();
        Long topicId = (topic == null) ? null : topic.id;

        // After an insert, title and notes are cached as empty but the topic is kept, so
        // setTopicSpinnerSelection preselects the same topic for the next thought.
        if (ThoughtsHelper.insert(title, topicId, notes)) {
            mTitle = "";
            mNotes = "";
            mTopicId = topicId;
        } else {
            Log.e(TAG, "Failed database insert thought.");
        }
    }

    @Override
    protected boolean isFormValid() {

        // Only the title is checked: "   " trims to "" and fails, while notes and topic may be
        // empty.
        boolean valid = true;

        String title = mEditTextTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            mEditTextTitle.requestFocus();
            mEditTextTitle.setSelected(true);
            // Focus and the error marker go to the title field so the user lands on the field that
            // needs fixing.
            mEditTextTitle.setError(
                getError(App.string(R.string.validation_not_empty)));

            valid = false;
        }

        return valid;
    }

    @Override
    protected boolean isFormChanged() {

        // Returns false only when title, notes and topic id all equal the cached values. Any
        // single difference counts as a change.
        Topic topic = (Topic)mSpinnerTopic.getSelectedItem();
        String title = mEditTextTitle.getText().toString();
        if (Utils.equal(title, mTitle)) {
            String notes = mEditTextNotes.getText().toString();
            if (Utils.equal(notes, mNotes)) {
                if (Utils.equal(topic == null ? null : topic.id, mTopicId)) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    protected void populateViewingViews() {

        mViewTextTitle.setText(mTitle);
        mViewTextNotes.setText(mNotes);
        // When the cache returns no topic for mTopicId, the topic row shows empty text.
        Topic topic = TopicsCache.instance.getTopic(mTopicId);
        mViewTextTopic.setText(topic == null ? "" : topic.title);
    }

    @Override
    protected void populateEditingViews() {

        mEditTextTitle.setText(mTitle);
        mEditTextNotes.setText(mNotes);

        // The topic is restored from the cached id rather than left at the spinner's previous
        // position.
        setTopicSpinnerSelection();
    }

    @Override
    protected void populateAddingViews() {

        mEditTextTitle.setText("");
        mEditTextNotes.setText("");

        setTopicSpinnerSelection();
    }

    /**
     * Falls back to the first position when no cached topic matches mTopicId; otherwise it selects
     * the adapter position of that topic.
     */
    private void setTopicSpinnerSelection() {

        Topic topic = TopicsCache.instance.getTopic(mTopicId);
        if (topic == null) {
            mSpinnerTopic.setSelection(0);
        } else {
            mSpinnerTopic.setSelection(mTopicsAdapter.getPosition(topic));
        }
    }

    @Override
    protected void hideViewingViews() {
        mTitleViewRow.setVisibility(View.GONE);
        mTopicViewRow.setVisibility(View.GONE);
        mNotesViewRow.setVisibility(View.GONE);
    }

    @Override
    protected void hideEditingViews() {
        mTitleEditRow.setVisibility(View.GONE);
        mTopicEditRow.setVisibility(View.GONE);
        mNotesEditRow.setVisibility(View.GONE);
    }

    /**
     * Adding uses the same editing rows as editing, so both the hide and the show hooks for adding
     * delegate to the editing versions.
     */
    @Override
    protected void hideAddingViews() {
        hideEditingViews();
    }

    @Override
    protected void showViewingViews() {
        mTitleViewRow.setVisibility(View.VISIBLE);
        mTopicViewRow.setVisibility(View.VISIBLE);
        mNotesViewRow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showEditingViews() {
        mTitleEditRow.setVisibility(View.VISIBLE);
        mTopicEditRow.setVisibility(View.VISIBLE);
        mNotesEditRow.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showAddingViews() {
        showEditingViews();
    }

    @Override
    protected void startEditing() {
        // Editing starts with focus and the keyboard on the title field.
        showSoftKeyboard(mEditTextTitle);
    }

    @Override
    protected void startViewing() {
        hideSoftKeyboard();
    }

    @Override
    protected int getABSTitleResId() {
        return R.string.title_activity_thought;
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT asks for
        // it without forcing it open.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)App.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The root view's window token hides the keyboard whichever field currently has focus;
        // flag 0 adds no conditions.
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }

    @Override
    protected boolean allowAdding() {
        return false;
    }

    @Override
    protected boolean allowEditing() {
        return true;
    }

}
