/*
 * Flattens an action, project or reference item into the fields a search row needs: id, kind, done
 * flag, title, secondary text, a date with optional hour and minute, and an icon. Each constructor
 * sets every final field. An action's kind, icon and text come from its status; projects show
 * their parent path and due date; references show only a title.
 */
package au.com.valretor.tr.search;

import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.ActionHelper;
import au.com.valretor.tr.model.Project;
import au.com.valretor.tr.model.Reference;

import java.util.Date;

public class SearchItem {

    /**
     * The four action kinds come from the action's status, and the adapter gives them a done
     * checkbox and the action form. Projects and references have one kind each.
     */
    public enum Type {

        ACTION_DELEGATED, ACTION_DOASAP, ACTION_INACTIVE, ACTION_SCHEDULED, PROJECT, REFERENCE
    }

    /**
     * mId is the row id within the item's own table, so an id is unique only within one kind.
     */
    public final long mId;
    public final Type mType;
    public final boolean mChecked;
    public final String mTitle;
    public final String mText;
    public final Date mDate;
    public final Integer mHr;
    public final Integer mMn;
    public final int mIconRes;

    public SearchItem(Action action) {

        // The helper supplies the status and the display date; every other field comes straight
        // from the action.
        ActionHelper helper = new ActionHelper(action);

        mId = action.getId();
        mChecked = action.isDone();
        mTitle = action.getTitle();
        mDate = helper.getDate();
        mHr = action.getSchdStartHr();
        mMn = action.getSchdStartMin();

        // The status picks the type, icon and secondary text; only delegated actions carry text,
        // namely the delegate. No status leaves the type null, the icon 0 and the text null.
        if (helper.getStatus() == null) {
            mType = null;
            mIconRes = 0;
            mText = null;
        } else switch (helper.getStatus()) {
            case SCHEDULED:
                mType = Type.ACTION_SCHEDULED;
                mIconRes = R.drawable.light_action_scheduled;
                mText = "";
                break;
            case DO_ASAP:
                mType = Type.ACTION_DOASAP;
                mIconRes = R.drawable.light_action_doasap;
                mText = "";
                break;
            case DELEGATED:
                mType = Type.ACTION_DELEGATED;
                mIconRes = R.drawable.light_action_delegated;
                mText = action.getDelegate();
                break;
            case INACTIVE:
                mType = Type.ACTION_INACTIVE;
                mIconRes = R.drawable.light_action_inactive;
                mText = "";
                break;
            default:
                mType = null;
                mIconRes = 0;
                mText = null;
                break;
        }

    }

    public SearchItem(Project project) {
        mType = Type.PROJECT;
        mIconRes = R.drawable.light_folder_tabs;
        mId = project.getId();
        mChecked = false;
        mTitle = project.getTitle();
        // The parent path fills the text line and the due date fills the date line, with no time.
        mText = project.getParentPath();
        mDate = project.getDueDate();
        mHr = null;
        mMn = null;
    }

    public SearchItem(Reference reference) {
        mType = Type.REFERENCE;
        mIconRes = R.drawable.light_reference;
        mId = reference.id;
        mChecked = false;
        mTitle = reference.title;
        // With no text and no date, the adapter hides both lines for a reference row.
        mText = null;
        mDate = null;
        mHr = null;
        mMn = null;
    }
}
