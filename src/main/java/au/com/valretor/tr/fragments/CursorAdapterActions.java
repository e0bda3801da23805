/*
 * Fills list_item_action rows from an actions cursor: a done checkbox, a status icon, a delegate
 * detail, and a date that also shows the start time for scheduled actions. Column positions come
 * from PROJECTION and the INDEX constants, and ActionsListFragment uses PROJECTION as its query
 * projection. Ticking a row's checkbox writes the done flag through ActionsHelper. It then
 * notifies the content URI given to the constructor, so observers of that URI hear of the change.
 */
package au.com.valretor.tr.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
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

public class CursorAdapterActions extends CursorAdapter {

    /**
     * This order must match the INDEX constants below. _id must stay, because CursorAdapter reads
     * row ids from that column.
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

    /**
     * This is the URI the list was loaded from; it is notified after each done update.
     */
    private final Uri mContentUri;
    
    public CursorAdapterActions(Uri contentUri) {
        // The cursor starts null until a loader swaps one in.
        super(App.context(), null, FLAG_REGISTER_CONTENT_OBSERVER);
        mContentUri = contentUri;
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
        // A null date stays null, so the date text is cleared below instead of showing a time at
        // zero milliseconds.
        Long dateMs = cursor.isNull(INDEX_DATE) ? null : cursor.getLong(INDEX_DATE);
        Status status = Status.fromCode(cursor.getString(INDEX_STATUS));
        String delegate = cursor.getString(INDEX_DELEGATE);
        // Null hours or minutes stay null, so a scheduled action with no time shows its date alone.
        Integer schdBegHrs = cursor.isNull(INDEX_SCHD_BEG_HRS) ? null : cursor.getInt(INDEX_SCHD_BEG_HRS);
        Integer schdBegMns = cursor.isNull(INDEX_SCHD_BEG_MNS) ? null : cursor.getInt(INDEX_SCHD_BEG_MNS);
        // The tick flag 1 or a done time in ms checks the box. Null or 0 leaves it unchecked.
        long doneMs = cursor.isNull(INDEX_DONE) ? 0 : cursor.getLong(INDEX_DONE);

        // views
        CheckBox cbDone = (CheckBox)view.findViewById(R.id.action_done);
        ImageView ivIcon = (ImageView)view.findViewById(R.id.action_icon);
        TextView tvTitle = (TextView)view.findViewById(R.id.action_title);
        TextView tvDetail = (TextView)view.findViewById(R.id.action_detail);
        TextView tvDate = (TextView)view.findViewById(R.id.action_date);
        
        // done
        cbDone.setChecked(doneMs != 0);
        // Rows are recycled, so each bind sets a new listener that carries this row's id and not
        // an earlier row's id.
        cbDone.setOnClickListener(new CheckBoxClickHandler(id));
        
        // title
        tvTitle.setText(title);
        
        // details; an action with no status looks as the default branch makes it
        if (status == null) {
            // Every branch sets both the icon and the detail, even to empty, so a recycled row
            // never keeps a previous row's values. Resource 0 clears the icon.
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
                // Hours and minutes go to App.format exactly as read, nulls included.
                tvDate.setText(App.format(theDate, schdBegHrs, schdBegMns));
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
            // The checkbox has already toggled by the time onClick runs, so isChecked gives the
            // new state: ticking writes 1 and unticking writes 0.
            Integer done = cb.isChecked() ? 1 : 0;
            ActionsHelper.updateDone(mId, done);
            
            // The update is written before this notify, so anything that re-queries on the
            // notification sees the new value.
            App.contentResolver().notifyChange(mContentUri, null);
        }

    }
    
}
