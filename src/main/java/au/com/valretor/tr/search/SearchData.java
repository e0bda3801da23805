/*
 * Builds the result list for the search screen. One search string goes to three filters, for
 * actions, projects and reference items, and each turns it into a SQL where clause. getSearchItems
 * queries each table in that order, sorted by title without regard to case, and wraps every row in
 * a SearchItem. The adapter is created on first request and refilled on each setSearch. Its rows
 * show an icon, title, optional text and date, and for actions a done checkbox that writes
 * straight back through ActionsHelper.
 */
package au.com.valretor.tr.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.Reference;
import au.com.valretor.tr.provider.db.ActionsHelper;
import au.com.valretor.tr.provider.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchData {

    /**
     * Each table is sorted by title ignoring case. Results are grouped by kind, not merged into
     * one sorted list.
     */
    private static final String ACTIONS_ORDER_BY = "title COLLATE NOCASE";
    private static final String PROJECTS_ORDER_BY = "title COLLATE NOCASE";
    private static final String REFERENCES_ORDER_BY = "title COLLATE NOCASE";

    /**
     * The filters keep the current search text between calls and are created once, with this
     * object.
     */
    private final SearchFilterActions mActionsFilter;
    private final SearchFilterProjects mProjectsFilter;
    private final SearchFilterReferences mReferencesFilter;

    private Context mContext;
    private SearchItemArrayAdapter mAdapter;

    public SearchData(Context context) {
        mContext = context;
        mActionsFilter = new SearchFilterActions();
        mProjectsFilter = new SearchFilterProjects();
        mReferencesFilter = new SearchFilterReferences();
    }

    /**
     * Every filter takes the text before any query runs. Until getAdapter has been called the text
     * is only stored. After that, the adapter is cleared, filled from a fresh query and told to
     * redraw. Empty or null text makes each filter return 0 = 1, so the list ends up empty.
     */
    public void setSearch(String search) {
        mActionsFilter.setSearch(search);
        mProjectsFilter.setSearch(search);
        mReferencesFilter.setSearch(search);
        if (mAdapter != null) {
            mAdapter.clear();
            for (SearchItem item : getSearchItems()) {
                mAdapter.add(item);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is built once over an empty list and kept, so the activity and setSearch share
     * the same instance.
     */
    public SearchItemArrayAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SearchItemArrayAdapter(mContext, R.layout.list_item_search, new ArrayList<SearchItem>());
        }
        return mAdapter;
    }

    /**
     * Runs all three queries on the calling thread against the readable database. Results come
     * back as actions, then projects, then references.
     */
    public List<SearchItem> getSearchItems() {
        SQLiteDatabase db = DbHelper.instance.getReadableDatabase();
        ArrayList<SearchItem> list = new ArrayList<SearchItem>();
        populateActions(db, list);
        populateProjects(db, list);
        populateReferences(db, list);
        return list;
    }

    private void populateActions(SQLiteDatabase db, List<SearchItem> list) {
        // Distinct rows over all columns. The filter's where clause is placed into the SQL as
        // text, with no bound arguments.
        String query = SQLiteQueryBuilder.buildQueryString(
                true, // boolean distinct,
                "actions", // String table,
                null, // String[] columns,
                mActionsFilter.getWhere(), // String selection,
                null, // String groupBy,
                null, // String having,
                ACTIONS_ORDER_BY, // String orderBy,
                null // String limit
                );
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            // Action reads its fields from the cursor's current row.
            list.add(new SearchItem(new Action(cursor)));
        }
        cursor.close();
    }

    private void populateProjects(SQLiteDatabase db, List<SearchItem> list) {
        String query = SQLiteQueryBuilder.buildQueryString(
                true, // boolean distinct,
                "projects", // String table,
                null, // String[] columns,
                mProjectsFilter.getWhere(), // String selection,
                null, // String groupBy,
                null, // String having,
                PROJECTS_ORDER_BY, // String orderBy,
                null // String limit
                );
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            list.add(new SearchItem(new Project(cursor)));
        }
        cursor.close();
    }

    private void populateReferences(SQLiteDatabase db, List<SearchItem> list) {
        // Only these four columns are read, in this order, because rows are unpacked by index
        // below.
        final String[] projection = new String[]{
            "_id",
            "title",
            "notes",
            "topic_id"
        };
        String query = SQLiteQueryBuilder.buildQueryString(
                true, // boolean distinct,
                "reference", // String table,
                projection, // String[] columns,
                mReferencesFilter.getWhere(), // String selection,
                null, // String groupBy,
                null, // String having,
                REFERENCES_ORDER_BY, // String orderBy,
                null // String limit
                );
        Cursor cursor = db.rawQuery(query, null);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            String title = cursor.getString(1);
            String notes = cursor.getString(2);
            // A NULL topic stays null; getLong alone could not tell it from a real id.
            Long topic_id = cursor.isNull(3) ? null : cursor.getLong(3);
            Reference ref = new Reference(id, title, notes, topic_id);
            list.add(new SearchItem(ref));
        }
        cursor.close();
    }

    /**
     * mList is the same list handed to ArrayAdapter, so the clear and add calls made through the
     * adapter also show through mList.
     */
    public class SearchItemArrayAdapter extends ArrayAdapter<SearchItem> {

        private List<SearchItem> mList;

        public SearchItemArrayAdapter(Context context, int viewResId, List<SearchItem> list) {
            super(context, viewResId, list);
            mList = list;
        }

        /**
         * Item ids are the database row ids, and declaring them stable lets the list track rows
         * across refreshes.
         */
        @Override
        public long getItemId(int position) {
            return mList.get(position).mId;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * A new row view is inflated on every call; convertView is not reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.list_item_search, parent, false);

            CheckBox doneView = (CheckBox) view.findViewById(R.id.search_item_checkbox);
            ImageView iconView = (ImageView) view.findViewById(R.id.search_item_icon);
            TextView titleView = (TextView) view.findViewById(R.id.search_item_title);
            TextView textView = (TextView) view.findViewById(R.id.search_item_text);
            TextView dateView = (TextView) view.findViewById(R.id.search_item_date);

            SearchItem item = getItem(position);

            iconView.setImageResource(item.mIconRes);
            titleView.setText(item.mTitle);

            // An action with no status has no type and takes the default branch.
            if (item.mType != null) switch (item.mType) {
                case ACTION_DOASAP:
                case ACTION_SCHEDULED:
                case ACTION_INACTIVE:
                case ACTION_DELEGATED:
                    // The box shows the stored done flag and gets a handler bound to this row's
                    // action id.
                    doneView.setChecked(item.mChecked);
                    doneView.setOnClickListener(new CheckBoxClickHandler(item.mId));
                    doneView.setVisibility(View.VISIBLE);
                    break;
                case PROJECT:
                case REFERENCE:
                    // INVISIBLE rather than GONE keeps the checkbox's space, so project and
                    // reference rows line up with action rows.
                    doneView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // Both lines are hidden only when the text is empty and there is no date. Otherwise
            // both are shown, even if one of them is blank.
            if (TextUtils.isEmpty(item.mText) && item.mDate == null) {
                textView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            } else {
                textView.setText(item.mText);
                textView.setVisibility(View.VISIBLE);
                dateView.setText(App.format(item.mDate, item.mHr, item.mMn));
                // Colour is set only for a real date; otherwise the freshly inflated view keeps
                // its layout colour.
                if (item.mDate != null) {
                    dateView.setTextColor(App.color(item.mDate));
                }
                dateView.setVisibility(View.VISIBLE);
            }

            return view;
        }

        /**
         * Writes the box's state to the action with this id. The row's SearchItem is left as it
         * is, and the next search reads the flag from the database again.
         */
        private final class CheckBoxClickHandler implements View.OnClickListener {

            private final Long mId;

            public CheckBoxClickHandler(Long id) {
                mId = id;
            }

            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // A checkbox toggles before its click listener runs, so isChecked is already the
                // new state, stored as 1 or 0.
                Integer done = cb.isChecked() ? 1 : 0;
                ActionsHelper.updateDone(mId, done);
            }

        }
    }

}
