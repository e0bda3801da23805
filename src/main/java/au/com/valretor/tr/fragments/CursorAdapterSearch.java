/*
 * Fills search result rows into the same list_item_action layout as CursorAdapterActions, with the
 * same projection and column indexes. bindView sets the done checkbox, the status icon and detail,
 * and the date text. For scheduled actions, the start time is appended to the date as a separately
 * formatted time point. Ticking the checkbox writes the done flag through ActionsHelper; this
 * adapter holds no content URI.
 */
package au.com.valretor.tr.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Status;
import au.com.valretor.tr.provider.db.ActionsHelper;

import java.util.Date;

public class CursorAdapterSearch extends CursorAdapter {

    /**
     * This order must match the INDEX constants. _id is required because CursorAdapter takes row
     * ids from it.
     */
    public static final String[] PROJECTION = {
        "_id", 
        "title",
        "date",
        "status",
        "delegate",
        "schd_beg_hrs",
        "schd_beg_mns",
        "done"
    };
    
    public static final int INDEX_ID = 0;
    public static final int INDEX_TITLE = 1;
    public static final int INDEX_DATE = 2;
    public static final int INDEX_STATUS = 3;
    public static final int INDEX_DELEGATE = 4;
    public static final int INDEX_SCHD_BEG_HRS = 5;
    public static final int INDEX_SCHD_BEG_MNS = 6;
    public static final int INDEX_DONE = 7;

    public CursorAdapterSearch() {
        // The cursor starts null until one is swapped in.
        super(App.context(), null, FLAG_REGISTER_CONTENT_OBSERVER);
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_action, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // cursor data
        Long id = cursor.getLong(INDEX_ID);
        String title = cursor.getString(INDEX_TITLE);
        Long dateMs = cursor.isNull(INDEX_DATE) ? null : cursor.getLong(INDEX_DATE);
        Status status = Status.fromCode(cursor.getString(INDEX_STATUS));
        String delegate = cursor.getString(INDEX_DELEGATE);
        // Null hours or minutes read as 0. For example, a scheduled action with minutes 30 and no
        // hour gets formatTimePoint(0, 30).
        Integer schdBegHrs = cursor.isNull(INDEX_SCHD_BEG_HRS) ? 0 : cursor.getInt(INDEX_SCHD_BEG_HRS);
        Integer schdBegMns = cursor.isNull(INDEX_SCHD_BEG_MNS) ? 0 : cursor.getInt(INDEX_SCHD_BEG_MNS);
        // Null reads as 0. Only a stored 1 checks the box below; 0, null or any other value leaves
        // it unchecked.
        Integer doneInt = cursor.isNull(INDEX_DONE) ? 0 : cursor.getInt(INDEX_DONE);

        // views
        CheckBox cbDone = (CheckBox)view.findViewById(R.id.action_done);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.action_icon);
        TextView tvTitle = (TextView)view.findViewById(R.id.action_title);
        TextView tvDetail = (TextView)view.findViewById(R.id.action_detail);
        TextView tvDate = (TextView)view.findViewById(R.id.action_date);
        
        // done
        cbDone.setChecked(doneInt == 1);
        // Rows are recycled, so each bind sets a new listener that carries this row's id.
        cbDone.setOnClickListener(new CheckBoxClickHandler(id));
        
        // title
        tvTitle.setText(title);
        
        // details; an action with no status looks as the default branch makes it
        if (status == null) {
            // Every branch sets both the icon and the detail, even to empty, so a recycled row
            // never keeps a previous row's values.
            ivIcon.setImageResource(0);
            tvDetail.setText("");
        } else switch (status) {
            case DELEGATED:
                ivIcon.setImageResource(R.drawable.light_action_delegated);
                tvDetail.setText(delegate);
                break;
            case DO_ASAP:
                ivIcon.setImageResource(R.drawable.light_action_doasap);
                tvDetail.setText("");
                break;
            case INACTIVE:
                ivIcon.setImageResource(R.drawable.light_action_inactive);
                tvDetail.setText("");
                break;
            case SCHEDULED:
                ivIcon.setImageResource(R.drawable.light_action_scheduled);
                tvDetail.setText("");
                break;
            default:
                ivIcon.setImageResource(0);
                tvDetail.setText("");
        }
        
        // date
        if (dateMs == null) {
            tvDate.setText("");
        } else {
            Date theDate = new Date(dateMs);
            if (status == Status.SCHEDULED) {
                // The date and the time point are formatted separately and joined with one space.
                tvDate.setText(App.format(theDate) + " " + App.formatTimePoint(schdBegHrs, schdBegMns));
            } else {
                tvDate.setText(App.format(theDate));
            }
            // App.color picks the text colour from the date alone, whatever the status.
            tvDate.setTextColor(App.color(theDate));
        }
        
    }
    
    private final class CheckBoxClickHandler implements android.view.View.OnClickListener {

        private final Long mId;
        
        public CheckBoxClickHandler(Long id) {
            mId = id;
        }
        
        @Override
        public void onClick(View view) {
            CheckBox cb = (CheckBox)view;
            // The checkbox has already toggled when onClick runs, so isChecked gives the new
            // state: 1 when ticked, 0 when cleared.
            Integer done = cb.isChecked() ? 1 : 0;
            // The new flag is written, and no notifyChange follows it in this adapter.
            ActionsHelper.updateDone(mId, done);
        }

    }
    
}
