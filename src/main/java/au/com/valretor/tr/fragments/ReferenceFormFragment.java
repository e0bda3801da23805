/*
 * A form for one reference record that displays it read-only, edits it, or adds a new one, by
 * overriding the hooks of AbstractFormFragment. initView inflates paired display and edit rows for
 * title, topic and notes. loadItem reads the stored title, notes and topic id for mId into mTitle,
 * mNotes and mTopicId. The populate methods copy these into the views, and isFormChanged compares
 * the edit fields against them. updateItem and insertItem read the trimmed fields and the
 * spinner's Topic, write them through ReferencesHelper, and change the cached values only on
 * success. A mode switch toggles the rows by visibility, and adding reuses the edit rows.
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
import au.com.valretor.tr.provider.db.References;
import au.com.valretor.tr.provider.db.ReferencesHelper;
import au.com.valretor.tr.utils.Utils;

public class ReferenceFormFragment
        extends AbstractFormFragment {

    public static final String TAG = "ReferenceForm";
    private View mView;
    private View mTitleViewRow;
    private View mTitleEditRow;
    private View mNotesViewRow;
    private View mNotesEditRow;
    private View mTopicViewRow;
    private View mTopicEditRow;
    private ImageView mImageViewTitle;
    private ImageView mImageEditTitle;
    private TextView mViewTextTitle;
    private TextView mViewTextNotes;
    private TextView mViewTextTopic;
    private EditText mEditTextTitle;
    private EditText mEditTextNotes;
    private Spinner mSpinnerTopic;
    private String mTitle;
    private String mNotes;
    private Long mTopicId;
    private TopicsAdapter mTopicsAdapter;

    /**
     * setArgs records the id and mode that the base class works from, for example id 0 with
     * Mode.ADD.
     */
    public static ReferenceFormFragment newInstance(long id, Mode mode) {
        ReferenceFormFragment fragment = new ReferenceFormFragment();
        fragment.setArgs(id, mode);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(
                R.layout.fragment_reference_form, container, false);

        // Rows
        mTitleViewRow = mView.findViewById(R.id.title_row_view);
        mTitleEditRow = mView.findViewById(R.id.title_row_edit);
        mTopicViewRow = mView.findViewById(R.id.topic_row_view);
        mTopicEditRow = mView.findViewById(R.id.topic_row_edit);
        mNotesViewRow = mView.findViewById(R.id.notes_row_view);
        mNotesEditRow = mView.findViewById(R.id.notes_row_edit);

        // Images
        mImageViewTitle = (ImageView) mView.findViewById(R.id.title_image_view);
        mImageViewTitle.setImageResource(R.drawable.light_reference);
        mImageEditTitle = (ImageView) mView.findViewById(R.id.title_image_edit);
        mImageEditTitle.setImageResource(R.drawable.light_reference);
                
        mViewTextTitle = (TextView) mView.findViewById(R.id.title_view);
        mViewTextNotes = (TextView) mView.findViewById(R.id.notes_view);

        mEditTextTitle = (EditText) mView.findViewById(R.id.title_edit);
        mEditTextNotes = (EditText) mView.findViewById(R.id.notes_edit);

        mViewTextTopic = (TextView) mView.findViewById(R.id.topic_view);
        mSpinnerTopic = (Spinner) mView.findViewById(R.id.topic_edit);

        // setTopicSpinnerSelection looks up positions in this same adapter, so the spinner and the
        // lookup stay in step.
        mTopicsAdapter = new TopicsAdapter(
                getSherlockActivity(),
                false,
                false);

        mSpinnerTopic.setAdapter(mTopicsAdapter);

        // One listener is shared by both text fields. Tapping a field that already has focus still
        // brings the keyboard back.
        View.OnClickListener editTextOnClickListener =
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        showSoftKeyboard(view);
                    }
                };

        mEditTextTitle.setOnClickListener(editTextOnClickListener);
        mEditTextNotes.setOnClickListener(editTextOnClickListener);

        return mView;
    }

    @Override
    protected void loadItem() {

        // An id of 0 or below finishes the activity without running a query.
        if (mId < 1L) {
            Log.e(TAG, "Invalid reference ID: " + mId);
            finishActivity();
            return;
        }

        String[] projection = new String[]{
                    "title",
                    "notes",
                    "topic_id"
                };

        ContentResolver cr = App.contentResolver();

        // The projection order fixes the column indexes read below: 0 is title, 1 is notes and 2
        // is topic_id.
        Cursor cursor = cr.query(
                References.getContentUri(mId), projection, null, null, null);

        // An empty cursor means no row exists for this id. The cursor is closed before the
        // activity finishes.
        if (!cursor.moveToFirst()) {
            Log.e(TAG, "Failed database fetch reference with ID: " + mId);
            cursor.close();
            finishActivity();
            return;
        }

        // NULL text columns become "", as the edit fields show them. isFormChanged compares the
        // edit fields against these values.
        mTitle = cursor.isNull(0) ? "" : cursor.getString(0);
        mNotes = cursor.isNull(1) ? "" : cursor.getString(1);
        // A NULL topic_id stays null, meaning no topic. Utils.equal in isFormChanged compares it
        // with the spinner's topic id.
        mTopicId = cursor.isNull(2) ? null : Long.valueOf(cursor.getLong(2));

        cursor.close();
    }

    @Override
    protected void updateItem() {
        // The trimmed values are saved and then cached. Saving "  abc " stores "abc", and mTitle
        // becomes "abc".
        String title = mEditTextTitle.getText().toString().trim();
        String notes = mEditTextNotes.getText().toString().trim();
        Topic topic = (Topic) mSpinnerTopic.getSelectedItem();
        Long topicId = (topic == null ? null : topic.id);

        // The cached values change only after a successful update. After a failure, isFormChanged
        // still sees the edits as unsaved.
        if (ReferencesHelper.update(mId, title, topicId, notes)) {
            mTitle = title;
            mNotes = notes;
            mTopicId = topicId;
        }
        else {
            Log.e(TAG, "Failed database update reference with ID: " + mId);
        }        
    }

    @Override
    protected void insertItem() {
        String title = mEditTextTitle.getText().toString().trim();
        String notes = mEditTextNotes.getText().toString().trim();
        Topic topic = (Topic) mSpinnerTopic.getSelectedItem();
        Long topicId = (topic == null ? null : topic.id);

        // After an insert, the cached values are reset to empty and null. This matches the blank
        // fields that populateAddingViews sets, so the next add starts out unchanged.
        if (ReferencesHelper.insert(title, topicId, notes)) {
            mTitle = "";
            mNotes = "";
            mTopicId = null;
        }
        else {
            Log.e(TAG, "Failed database insert reference.");
        }      
    }

    @Override
    protected boolean isFormValid() {

        boolean ok = true;

        // The check runs on trimmed text, so a title of "   " becomes "" and fails. The field then
        // takes focus and shows the not-empty error.
        String title = mEditTextTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            mEditTextTitle.requestFocus();
            mEditTextTitle.setSelected(true);
            mEditTextTitle.setError(
                    getError(App.string(R.string.validation_not_empty)));
            ok = false;
        }

        return ok;
    }

    @Override
    protected boolean isFormChanged() {

        // The result starts as true and becomes false only when title, notes and topic id all
        // match the cached values. The edit text is compared untrimmed, so adding a trailing space
        // counts as a change.
        boolean changed = true;

        Topic topic = (Topic) mSpinnerTopic.getSelectedItem();

        String editTitle = mEditTextTitle.getText().toString();
        if (Utils.equal(editTitle, mTitle)) {
            String editNotes = mEditTextNotes.getText().toString();
            if (Utils.equal(editNotes, mNotes)) {
                Long topicId = (topic == null ? null : topic.id);
                if (Utils.equal(topicId, mTopicId)) {
                    changed = false;
                }
            }
        }

        return changed;
    }

    @Override
    protected void populateViewingViews() {
        mViewTextTitle.setText(mTitle);
        mViewTextNotes.setText(mNotes);
        // A topic that the cache does not return shows as empty text.
        Topic topic = TopicsCache.instance.getTopic(mTopicId);
        mViewTextTopic.setText(topic == null ? "" : topic.title);
    }

    @Override
    protected void populateEditingViews() {
        mEditTextTitle.setText(mTitle);
        mEditTextNotes.setText(mNotes);
        setTopicSpinnerSelection();
    }

    @Override
    protected void populateAddingViews() {
        mEditTextTitle.setText("");
        mEditTextNotes.setText("");
        setTopicSpinnerSelection();
    }

    /**
     * When the cache returns no topic for mTopicId, the spinner falls back to position 0.
     * Otherwise it selects the topic's position in mTopicsAdapter.
     */
    private void setTopicSpinnerSelection() {
        Topic topic = TopicsCache.instance.getTopic(mTopicId);
        if (topic == null) {
            mSpinnerTopic.setSelection(0);
        }
        else {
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
     * Adding shows and hides the same rows as editing.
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
    protected int getABSTitleResId() {
        return R.string.title_activity_reference;
    }

    @Override
    protected boolean allowAdding() {
        return true;
    }

    @Override
    protected boolean allowEditing() {
        return true;
    }

    /**
     * Entering edit mode puts focus on the title field and opens the keyboard there.
     */
    @Override
    protected void startEditing() {
        showSoftKeyboard(mEditTextTitle);
    }

    @Override
    protected void startViewing() {
        hideSoftKeyboard();
    }


    /**
     * The keyboard is requested only when the view actually takes focus.
     */
    public void showSoftKeyboard(final View view) {

        if (view.requestFocus()) {
            InputMethodManager imm =
                    (InputMethodManager) getSherlockActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * This uses mView's window token, so initView must have run first.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) App.context().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
    }
}
