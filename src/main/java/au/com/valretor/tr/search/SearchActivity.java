/*
 * Screen that searches actions, projects and reference items by text and opens the one tapped. The
 * text typed in the box is handed to SearchData, which refreshes the list adapter, and is saved to
 * AppSettings so onCreate can restore it next time. onStart reruns the search, so the list is
 * rebuilt from the database each time the screen becomes visible. Tapping a row starts the
 * matching form activity in view mode and passes the item's id.
 */
package au.com.valretor.tr.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import au.com.valretor.tr.AppSettings;
import au.com.valretor.tr.R;
import au.com.valretor.tr.activities.AbstractFormActivity;
import au.com.valretor.tr.activities.ActionFormActivity;
import au.com.valretor.tr.activities.ProjectFormActivity;
import au.com.valretor.tr.activities.ReferenceFormActivity;
import au.com.valretor.tr.fragments.AbstractFormFragment;

public class SearchActivity extends AbstractFormActivity {

    private EditText mSearchText;
    private ImageButton mClearButton;
    private ListView mListView;

    private SearchData mSearchData;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getABSHomeUpLogoId() {
        return R.drawable.dark_search;
    }

    /**
     * Hides the keyboard using the search box's window token; focus stays where it was.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View view = findViewById(android.R.id.content);

        mSearchText = (EditText) view.findViewById(R.id.search_edittext);
        // The last saved search text is restored here, but the list is only filled in onStart.
        mSearchText.setText(AppSettings.getSearch());

        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search runs on the keyboard's done or next action, or on any Enter key
                // event. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    setSearch();
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        mClearButton = (ImageButton) view.findViewById(R.id.search_clear_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing runs an empty search, which every filter turns into a condition
                // matching no row. The list empties and the empty text is saved.
                mSearchText.setText("");
                setSearch();
            }
        });

        // SearchData must exist before its adapter is taken. getAdapter creates the adapter on
        // first call, and setSearch only refills it after that.
        mSearchData = new SearchData(this);

        mListView = (ListView) view.findViewById(R.id.search_listview);
        mListView.setAdapter(mSearchData.getAdapter());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                // The tapped position is mapped back to the adapter's SearchItem, which carries
                // both the kind and the row id.
                viewItem(mSearchData.getAdapter().getItem(pos));
            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();

        // Runs after onCreate has attached the adapter, so the query can fill the list with the
        // restored text.
        setSearch();

    }

    private void viewItem(SearchItem item) {
        Intent intent;
        // An action with no status has a null type and opens nothing; switching on a null enum
        // would throw.
        if (item.mType == null) {
            return;
        }
        switch (item.mType) {
            case ACTION_SCHEDULED:
            case ACTION_DELEGATED:
            case ACTION_DOASAP:
            case ACTION_INACTIVE:
                intent = new Intent(this, ActionFormActivity.class);
                break;
            case PROJECT:
                intent = new Intent(this, ProjectFormActivity.class);
                break;
            case REFERENCE:
                intent = new Intent(this, ReferenceFormActivity.class);
                break;
            default:
                return;
        }
        // For example, a project with id 12 starts ProjectFormActivity with extras id 12 and mode
        // VIEW.
        intent.putExtra("id", item.mId);
        intent.putExtra("mode", AbstractFormFragment.Mode.VIEW.name());
        startActivity(intent);
    }

    /**
     * Reads the box, reruns the query, then saves the text, so the saved value always matches the
     * list shown.
     */
    private void setSearch() {
        String search = mSearchText.getText().toString();
        mSearchData.setSearch(search);
        AppSettings.setSearch(search);
    }

}
