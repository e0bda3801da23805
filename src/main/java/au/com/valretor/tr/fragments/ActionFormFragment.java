/*
 * Shows one stored action read-only and lets the user change its action date, its schedule (date,
 * start, length) and its notes in place. loadItem fetches the action by id and wraps it in an
 * ActionHelper, whose status and has-checks decide which rows are shown and what fills them.
 * Dialog picks are held in four pending fields rather than written to the action.
 * determineUpdateValues merges those picks with the stored values into one shared UpdateValues,
 * which isFormValid checks and updateItem saves before reloading. Most methods read mAction and
 * mActionHelper, so they rely on a loadItem that succeeded.
 */
package au.com.valretor.tr.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.TimePicker;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.ContextsCache;
import au.com.valretor.tr.cache.EnergiesCache;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.TimesCache;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.model.Action;
import au.com.valretor.tr.model.ActionHelper;
import au.com.valretor.tr.provider.db.ActionsHelper;
import au.com.valretor.tr.utils.Utils;
import au.com.valretor.tr.utils.dates.Day;
import au.com.valretor.tr.utils.dates.SpanPickerDialog;
import au.com.valretor.tr.utils.dates.TimePoint;
import au.com.valretor.tr.utils.dates.TimeSpan;

import com.actionbarsherlock.app.ActionBar;

import java.util.Date;

/**
 * Overrides the hooks of AbstractFormFragment; allowAdding returns false and insertItem and
 * populateAddingViews do nothing, so only the viewing and editing hooks do real work.
 */
public class ActionFormFragment extends AbstractFormFragment {
	public static final String TAG = "FormAction";

	public static final String EXTRA_KEY_ID = "_id";
	
	public static final String EXTRA_KEY_MODE = "mode";
	public static final String EXTRA_MODE_VIEW = "view";
	public static final String EXTRA_MODE_EDIT = "edit";

	/**
	 * Dialog IDs are passed from the buttons through showDialog to createDialog and prepareDialog,
	 * which both switch on them; the values only need to be distinct.
	 */
	private static final int ID_DIALOG_ACTN_DATE_PICKER = 100;
	private static final int ID_DIALOG_SCHD_DATE_PICKER = 101;
	private static final int ID_DIALOG_SCHD_STARTS_TIME_PICKER = 200;
	private static final int ID_DIALOG_SCHD_LENGTH_TIME_PICKER = 201;	
	
	/**
	 * mAction is the stored row and mActionHelper derives status, date and the has-checks from it;
	 * both are replaced on each successful loadItem.
	 */
	private Action mAction;
	private ActionHelper mActionHelper;
	/**
	 * A single instance, refilled by determineUpdateValues before every validation and every save,
	 * so isFormValid checks exactly what updateItem then writes.
	 */
	private final ActionsHelper.UpdateValues updateValues = new ActionsHelper.UpdateValues();	
	
	/**
	 * The root view is kept so hideSoftKeyboard can take its window token.
	 */
	private View mView;
	private View mRowTitleView;
	private View mRowTopicView;
	private View mRowDeleView;
	private View mRowDateView;
	private View mRowSchdView;
	private View mRowContextView;
	private View mRowTimeView;
	private View mRowEnergyView;
	private View mRowPriorityView;
	private View mRowPathView;
	private View mRowNotesView;

	/**
	 * Editing rows, shown in place of the matching viewing rows; only the date, schedule and notes
	 * can be edited.
	 */
	private View mRowSchdEdit;
	private View mRowDateEdit;
	private View mRowNotesEdit;
	
	private ImageView mTitleImageView;
	private TextView mTitleViewText;
	private TextView mTopicViewText;
	private TextView mDeleViewText;
	private TextView mDateViewText;
	private TextView mSchdDateViewText;
	private TextView mSchdTimeViewText;
	private TextView mSchdSpanViewText;
	private TextView mContextViewText;
	private TextView mTimeViewText;
	private TextView mEnergyViewText;
	private TextView mPriorityViewText;
	private TextView mPathViewText;
	private TextView mNotesViewText;
	
	private Button mDateButton;
	private Button mSchdDateButton;
	private Button mSchdTimeButton;
	private Button mSchdSpanButton;
	private EditText mNotesEditText;
	
	/**
	 * Pending picks from the dialogs: null means nothing new was picked and the stored value
	 * stands. The listeners set them, the setEdit methods clear them, and determineUpdateValues,
	 * isFormChanged and prepareDialog read them.
	 */
	private Day mSetActnDay;
	private Day mSetSchdDay;
	private TimePoint mSetSchdTime;
	private TimeSpan mSetSchdSpan;
	
	/**
	 * Fragments need a no-argument constructor, so the id and mode travel through setArgs instead.
	 */
	public static ActionFormFragment newInstance(long id, Mode mode) {
		ActionFormFragment fragment = new ActionFormFragment();
		fragment.setArgs(id, mode);		
		return fragment;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the inflated view is returned for the fragment to host.
		mView = inflater.inflate(R.layout.fragment_action_form,container, false);
		
		mRowTitleView = mView.findViewById(R.id.title_row_view);
		mRowTopicView = mView.findViewById(R.id.topic_row_view);
		mRowDeleView = mView.findViewById(R.id.delegate_row_view);
		mRowSchdView = mView.findViewById(R.id.schd_row_view);
		mRowDateView = mView.findViewById(R.id.date_row_view);		
		mRowContextView = mView.findViewById(R.id.context_row_view);
		mRowTimeView = mView.findViewById(R.id.time_row_view);
		mRowEnergyView = mView.findViewById(R.id.energy_row_view);		
		mRowPriorityView = mView.findViewById(R.id.priority_row_view);
		mRowPathView = mView.findViewById(R.id.path_row_view);
		mRowNotesView = mView.findViewById(R.id.notes_row_view);

		mRowSchdEdit = mView.findViewById(R.id.schd_row_edit);
		mRowDateEdit = mView.findViewById(R.id.date_row_edit);
		mRowNotesEdit = mView.findViewById(R.id.notes_row_edit);
		
		mTitleImageView = (ImageView) mView.findViewById(R.id.title_image_view);
		mTitleViewText = (TextView) mView.findViewById(R.id.title_view);
		mDeleViewText = (TextView) mView.findViewById(R.id.delegate_view);
		mSchdDateViewText = (TextView) mView.findViewById(R.id.schd_date_view);
		mSchdTimeViewText = (TextView) mView.findViewById(R.id.schd_time_view);
		mSchdSpanViewText = (TextView) mView.findViewById(R.id.schd_length_view);
		mDateViewText = (TextView) mView.findViewById(R.id.date_view);
		mTopicViewText = (TextView) mView.findViewById(R.id.topic_view);
		mContextViewText = (TextView) mView.findViewById(R.id.context_view);
		mTimeViewText = (TextView) mView.findViewById(R.id.time_view);
		mEnergyViewText = (TextView) mView.findViewById(R.id.energy_view);				
		mPriorityViewText = (TextView) mView.findViewById(R.id.priority_view);				
		mPathViewText = (TextView) mView.findViewById(R.id.path_view);				
		mNotesViewText = (TextView) mView.findViewById(R.id.notes_view);				

		mDateButton = (Button) mView.findViewById(R.id.date_button);
        // Each picker button builds and opens its own dialog through showDialog.
        mDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(ID_DIALOG_ACTN_DATE_PICKER);
            }
        });
		mSchdDateButton = (Button) mView.findViewById(R.id.schd_date_button);
        mSchdDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(ID_DIALOG_SCHD_DATE_PICKER);
            }
        });
        mSchdTimeButton = (Button) mView.findViewById(R.id.schd_time_button);
        mSchdTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(ID_DIALOG_SCHD_STARTS_TIME_PICKER);
            }
        });
        mSchdSpanButton = (Button) mView.findViewById(R.id.schd_length_button);
        mSchdSpanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDialog(ID_DIALOG_SCHD_LENGTH_TIME_PICKER);
            }
        });
        mNotesEditText = (EditText) mView.findViewById(R.id.notes_edit);
        // A tap on the notes field asks for focus and the keyboard again, so the keyboard can be
        // brought back after it has been hidden.
        mNotesEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	showSoftKeyboard(mNotesEditText);
            }
        });		
        return mView;
	}

	@Override
	protected void loadItem() {
		// Ids below 1 are rejected before the query; on either early return the earlier mAction
		// and mActionHelper stay unchanged.
		if (mId < 1) {
			Log.e(TAG, "Invalid action ID: " + mId);
			return;
		}
		mAction = ActionsHelper.fetch(mId);
		if (mAction == null) {
			Log.e(TAG, "Failed database fetch action with ID: " + mId);
			return;
		}
		mActionHelper = new ActionHelper(mAction);
		ActionBar abs = getSherlockActivity().getSupportActionBar();
		// The action bar logo follows the status image, and the title is read from the custom
		// view's title TextView.
		abs.setLogo(mActionHelper.getStatusImageResId());
		TextView tvTitle = (TextView) abs.getCustomView().findViewById(R.id.abs__action_bar_title);
		// An action with no status keeps the form's own title.
		if (mActionHelper.getStatus() != null) tvTitle.setText(mActionHelper.getStatusStringResId());
	}
	
	/**
	 * Starts from the stored values and overrides only the fields the user picked. Example: a
	 * scheduled action stored at 9:30 for 1:00, with only a new start of 10:15 picked, gives begin
	 * 10:15, length 1:00 and the stored date.
	 */
	private void determineUpdateValues() {
		updateValues.id = mId;
		updateValues.done = mAction.getDoneTime();
		updateValues.date = mActionHelper.getDate();
		updateValues.schdBegHrs = mAction.getSchdStartHr();
		updateValues.schdBegMns = mAction.getSchdStartMin();
		updateValues.schdLenHrs = mAction.getSchdLngthHrs();
		updateValues.schdLenMns = mAction.getSchdLngthMins();
		updateValues.notes = mAction.getNotes();		
		// For a scheduled action the date comes from the schedule pick, and mSetActnDay is
		// ignored; otherwise the schedule fields keep their stored values.
		if (mActionHelper.isScheduled()) {			
			if (mSetSchdDay != null) updateValues.date = mSetSchdDay.getDate(); 
			if (mSetSchdTime != null) {
				updateValues.schdBegHrs = mSetSchdTime.hour;
				updateValues.schdBegMns = mSetSchdTime.minute;				
			}  
			if (mSetSchdSpan != null) {
				updateValues.schdLenHrs = mSetSchdSpan.hours;
				updateValues.schdLenMns = mSetSchdSpan.minutes;				
			}
		} else {
			if (mSetActnDay != null) updateValues.date = mSetActnDay.getDate(); 
		}
		// Notes always come from the edit field, trimmed, or null if blank.
		updateValues.notes = getEditFieldNotes();			
	}	

	@Override
	protected void updateItem() {
		determineUpdateValues();
		// On success the action is reloaded so mAction matches the saved row; loadItem leaves the
		// pending picks as they are, and only the setEdit methods clear them.
		if (ActionsHelper.update(updateValues)) {
			loadItem();
		} else {
			Log.e(TAG, "Failed database update action with ID: " + mId);
		}
	}

	@Override
	protected void insertItem() {
		// not used
	}

	@Override
	protected boolean isFormValid() {
		// The values are recomputed so validation sees the merged stored and picked values, not
		// only the stored ones.
		determineUpdateValues();
		// Check dates are okay:
		mDateButton.setError(null);
		// Together with the line above, this clears both error markers, so one left by an earlier
		// failed check does not linger after the date is fixed.
		mSchdDateButton.setError(null);
		// The scheduled check comes first and flags the schedule date button; a delegated action
		// flags the action date button. An action that is neither passes with no date.
		if (mActionHelper.isScheduled()) {
			if (updateValues.date == null) {
				mSchdDateButton.requestFocus();
				mSchdDateButton.setSelected(true);
				mSchdDateButton.setError(getError(App.string(R.string.validation_not_empty)));					
				return false;
			}
		} else if (mActionHelper.isDelegated()) {
			if (updateValues.date == null) {
				mDateButton.requestFocus();
				mDateButton.setSelected(true);
				mDateButton.setError(getError(App.string(R.string.validation_not_empty)));					
				return false;	
			}
		}
		// All good!
		return true;
	}

	@Override
	protected boolean isFormChanged() {		
		// Only the picks for the action's own layout count. For a scheduled action a set
		// mSetActnDay is ignored, and for any other action only mSetActnDay counts; the notes are
		// compared only when no pick counts.
		boolean changed = mActionHelper.isScheduled() ? 
				mSetSchdDay != null || mSetSchdTime != null || mSetSchdSpan != null : 
				mSetActnDay != null;
		if (!changed) {			
			// The trimmed and blank-to-null field text is compared with the stored notes, so extra
			// surrounding spaces alone can still count as a change if the stored notes carry them.
			changed = ! Utils.equal(mAction.getNotes(), getEditFieldNotes());	
		}
		return changed;	
	}

	@Override
	protected void populateViewingViews() {					
		// Non-scheduled statuses show the action date, while scheduled ones show date, start and
		// length in the schedule rows. An unknown status clears the image with resource 0, and no
		// status leaves it empty.
		if (mActionHelper.getStatus() != null) switch (mActionHelper.getStatus()) {
		case DO_ASAP:
			mTitleImageView.setImageResource(R.drawable.light_action_doasap);
			mDateViewText.setText(App.format(mActionHelper.getDate()));			
			break;
		case DELEGATED:
			mTitleImageView.setImageResource(R.drawable.light_action_delegated);
			mDeleViewText.setText(mAction.getDelegate());
			mDateViewText.setText(App.format(mActionHelper.getDate()));			
			break;
		case INACTIVE:
			mTitleImageView.setImageResource(R.drawable.light_action_inactive);
			mDateViewText.setText(App.format(mActionHelper.getDate()));	
			break;
		case SCHEDULED:
			mTitleImageView.setImageResource(R.drawable.light_action_scheduled);
			mSchdDateViewText.setText(App.format(mActionHelper.getDate()));
			// Start and length are formatted from the stored hour and minute fields, not from
			// pending picks, because viewing always shows the saved row.
			mSchdTimeViewText.setText(App.formatTimePoint(mAction.getSchdStartHr(), mAction.getSchdStartMin()));
			mSchdSpanViewText.setText(App.formatTimeSpan(mAction.getSchdLngthHrs(), mAction.getSchdLngthMins()));					
			break;
		default:
			mTitleImageView.setImageResource(0);
			break;						
		}               
		mTitleViewText.setText(mAction.getTitle());
		// Each lookup row resolves its id to a title through its cache only when the helper
		// reports a value; otherwise the text is cleared, so a title from an earlier populate is
		// not left behind.
		if (mActionHelper.hasTopic()) {
			mTopicViewText.setText(TopicsCache.instance.getTitle(mAction.getTopicId()));
		} else {
			mTopicViewText.setText("");
		}
		Log.i(TAG, "HAS CONTEXT: "+mActionHelper.hasContext());
		if (mActionHelper.hasContext()) {
			mContextViewText.setText(ContextsCache.instance.getTitle(mAction.getContextId()));
		} else {
			mContextViewText.setText("");
		}
		if (mActionHelper.hasTime()) {
			mTimeViewText.setText(TimesCache.instance.getTitle(mAction.getTimeId()));
		} else {
			mTimeViewText.setText("");
		}
		if (mActionHelper.hasEnergy()) {
			mEnergyViewText.setText(EnergiesCache.instance.getTitle(mAction.getEnergyId()));
		} else {
			mEnergyViewText.setText("");
		}
		if (mActionHelper.hasPriority()) {
			mPriorityViewText.setText(PrioritiesCache.instance.getTitle(mAction.getPriorityId()));
		} else {
			mPriorityViewText.setText("");
		}
		// Path and notes are set without a check and may be empty.
		mPathViewText.setText(mAction.getPath());
		mNotesViewText.setText(mAction.getNotes());
	}	

	@Override
	protected void populateEditingViews() {
		// Each setEdit call clears its pending pick, so entering edit mode drops any unsaved picks
		// and shows the stored values on the buttons.
		if (mActionHelper.isScheduled()) {
			setEditSchdDate(mActionHelper.getDate());
			setEditSchdStart(mAction.getSchdStartHr(), mAction.getSchdStartMin());
			setEditSchdLength(mAction.getSchdLngthHrs(), mAction.getSchdLngthMins());
		} else {
			setEditDate(mActionHelper.getDate());
		}
		setEditFieldNotes(mAction.getNotes());
	}
	
    /**
     * These setters reset the pending pick before showing the stored value, so the button text and
     * the pending field cannot disagree.
     */
    private void setEditDate(Date date) {    	
    	mSetActnDay = null;
    	mDateButton.setText(App.format(date));
    }
    
    private void setEditSchdDate(Date date) {    	
    	mSetSchdDay = null;
    	mSchdDateButton.setText(App.format(date));
    }

    private void setEditSchdStart(Integer hr, Integer min) {    	
    	mSetSchdTime = null;
    	mSchdTimeButton.setText(App.formatTimePoint(hr, min));
    }

    private void setEditSchdLength(Integer hrs, Integer mins) {    	
    	mSetSchdSpan = null;
    	mSchdSpanButton.setText(App.formatTimeSpan(hrs, mins));
    }

    private void setEditFieldNotes(String notes) {
    	// Stored null notes are shown as an empty field.
    	mNotesEditText.setText(notes == null ? "" : notes);
    }
    
    private String getEditFieldNotes() {
    	// Trimming and turning blank text into null means "  buy milk " is saved as "buy milk",
    	// and "   " is saved as null.
    	String notes = mNotesEditText.getText().toString().trim();
    	if (TextUtils.isEmpty(notes)) {
    		notes = null;
    	}
        return notes;
    }

	@Override
	protected void populateAddingViews() {
		// Not used
	}
	
	@Override
	protected void hideViewingViews() {
		// Every viewing row is hidden here, including the title and delegate rows that editing
		// also shows; hideEditingViews hides only the three editing rows.
		mRowTitleView.setVisibility(View.GONE);
		mRowDeleView.setVisibility(View.GONE);
		mRowSchdView.setVisibility(View.GONE);
		mRowDateView.setVisibility(View.GONE);
		mRowTopicView.setVisibility(View.GONE);
		mRowContextView.setVisibility(View.GONE);
		mRowTimeView.setVisibility(View.GONE);
		mRowEnergyView.setVisibility(View.GONE);
		mRowPriorityView.setVisibility(View.GONE);
		mRowPathView.setVisibility(View.GONE);
		mRowNotesView.setVisibility(View.GONE);
	}
	
	@Override
	protected void hideEditingViews() {
		mRowSchdEdit.setVisibility(View.GONE);
		mRowDateEdit.setVisibility(View.GONE);
		mRowNotesEdit.setVisibility(View.GONE);
	}	

	@Override
	protected void hideAddingViews() {
		hideEditingViews();
	}

	@Override
	protected void showViewingViews() {
		mRowTitleView.setVisibility(View.VISIBLE);
		// The delegate row appears only for delegated actions, and the schedule and date rows are
		// mutually exclusive on isScheduled.
		mRowDeleView.setVisibility(mActionHelper.isDelegated() ? View.VISIBLE : View.GONE);
		mRowSchdView.setVisibility(mActionHelper.isScheduled() ? View.VISIBLE : View.GONE);
		mRowDateView.setVisibility(mActionHelper.isScheduled() ? View.GONE : View.VISIBLE);
		mRowTopicView.setVisibility(mActionHelper.hasTopic() ? View.VISIBLE : View.GONE);
		mRowContextView.setVisibility(mActionHelper.hasContext() ? View.VISIBLE : View.GONE);
		mRowTimeView.setVisibility(mActionHelper.hasTime() ? View.VISIBLE : View.GONE);
		mRowEnergyView.setVisibility(mActionHelper.hasEnergy() ? View.VISIBLE : View.GONE);
		mRowPriorityView.setVisibility(mActionHelper.hasPriority() ? View.VISIBLE : View.GONE);
		// Path and notes rows are shown even when their text is empty.
		mRowPathView.setVisibility(View.VISIBLE);
		mRowNotesView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void showEditingViews() {
		// Editing reuses the title and delegate viewing rows, and adds only the date or schedule
		// editor and the notes editor.
		mRowTitleView.setVisibility(View.VISIBLE);
		mRowDeleView.setVisibility(mActionHelper.isDelegated() ? View.VISIBLE : View.GONE);
		mRowSchdEdit.setVisibility(mActionHelper.isScheduled() ? View.VISIBLE : View.GONE);
		mRowDateEdit.setVisibility(mActionHelper.isScheduled() ? View.GONE : View.VISIBLE);
		mRowNotesEdit.setVisibility(View.VISIBLE);
	}

	@Override
	protected void showAddingViews() {
		// Adding mirrors editing, although allowAdding returns false.
		showEditingViews();
	}

	@Override
	protected int getABSTitleResId() {
		return R.string.action;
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
     * Records the pick as pending and shows it on the button; nothing is saved until updateItem.
     * DatePicker months are zero-based, and that value passes unchanged into Day and back into
     * updateDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	mSetActnDay = new Day(year, monthOfYear, dayOfMonth);       
        	mDateButton.setText(App.format(mSetActnDay));
        }
    };
    
    private final DatePickerDialog.OnDateSetListener schdDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            	mSetSchdDay = new Day(year, monthOfYear, dayOfMonth);        	
            	mSchdDateButton.setText(App.format(mSetSchdDay));
            }
        };
        
    private TimePickerDialog.OnTimeSetListener schdStartTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
            	// The start pick is stored as a TimePoint built with the same extra arguments
            	// createDialog uses.
            	mSetSchdTime = new TimePoint(hour, minute, 12, 0);
            	mSchdTimeButton.setText(App.format(mSetSchdTime));
            }
        };        

	private android.app.TimePickerDialog.OnTimeSetListener schdLengthTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {			
			@Override
			public void onTimeSet(TimePicker view, int hours, int minutes) {		            	
            	// The length pick arrives through onTimeSet and is stored as a TimeSpan.
            	mSetSchdSpan = new TimeSpan(hours, minutes, 1, 0);
            	mSchdSpanButton.setText(App.format(mSetSchdSpan));					
			}
		};
        
    /**
     * A new dialog is built on every call; prepareDialog opens it on the unsaved pick, if any.
     */
    private void showDialog(int id) {        
    	Dialog dialog = createDialog(id);      
        prepareDialog(id,dialog);
        dialog.show();
    }
   
    /**
     * Builds the dialog on the stored value from the getSherlockActivity context. Only the four ID
     * constants reach it from the buttons, and any other id yields null.
     */
    private Dialog createDialog(int id) {    
    	Dialog dialog = null;
    	Context context = getSherlockActivity();
        Day day;
        TimePoint time;
        switch (id) {
        case ID_DIALOG_ACTN_DATE_PICKER:  
        	// An earlier unsaved pick is kept, so prepareDialog opens on it, and a cancelled dialog
        	// leaves it as the value to save.
            day = new Day(mActionHelper.getDate());
            dialog = new DatePickerDialog(context, dateSetListener, day.year, day.monthOfYear, day.dayOfMonth);
            break;        	
        case ID_DIALOG_SCHD_DATE_PICKER:   
            day = new Day(mActionHelper.getDate());
            dialog = new DatePickerDialog(context, schdDateSetListener, day.year, day.monthOfYear, day.dayOfMonth);
            break;
        case ID_DIALOG_SCHD_STARTS_TIME_PICKER: 
        	// The start picker follows App.is24hr for its clock format.
        	time = new TimePoint(mAction.getSchdStartHr(), mAction.getSchdStartMin(), 12, 0);
            dialog = new TimePickerDialog(context, schdStartTimeSetListener, time.hour, time.minute, App.is24hr());
            break;  		
        case ID_DIALOG_SCHD_LENGTH_TIME_PICKER: 
        	time = new TimePoint(mAction.getSchdLngthHrs(), mAction.getSchdLngthMins(), 1, 0);
            // SpanPickerDialog takes a TimePickerDialog listener, so the hours and minutes of the
            // length arrive through onTimeSet.
            dialog = new SpanPickerDialog(context, schdLengthTimeSetListener, time.hour, time.minute);
            break;
        }
        return dialog;
    }
    
    private void prepareDialog(int id, Dialog dialog) {
    	Day day;
    	TimePoint time;
    	TimeSpan span;
        switch (id) {
        case ID_DIALOG_ACTN_DATE_PICKER:       	
            // A pending pick takes precedence over the stored value, so reopening a dialog shows
            // what the user last chose.
            day = mSetActnDay != null ? mSetActnDay : new Day(mActionHelper.getDate());
            ((DatePickerDialog)dialog).updateDate(day.year, day.monthOfYear, day.dayOfMonth);
            break;                     
        case ID_DIALOG_SCHD_DATE_PICKER:        	
        	day = mSetSchdDay != null ? mSetSchdDay : new Day(mActionHelper.getDate());
            ((DatePickerDialog)dialog).updateDate(day.year, day.monthOfYear, day.dayOfMonth);
            break;
        case ID_DIALOG_SCHD_STARTS_TIME_PICKER: 
        	time = mSetSchdTime != null ? mSetSchdTime : new TimePoint(mAction.getSchdStartHr(), mAction.getSchdStartMin(), 12, 0);
            ((TimePickerDialog)dialog).updateTime(time.hour, time.minute);
            break;     
        case ID_DIALOG_SCHD_LENGTH_TIME_PICKER: 
        	// The length dialog is cast to TimePickerDialog, which needs SpanPickerDialog to be
        	// one, or the cast throws.
        	span = mSetSchdSpan != null ? mSetSchdSpan : new TimeSpan(mAction.getSchdLngthHrs(), mAction.getSchdLngthMins(), 1, 0);
            ((TimePickerDialog)dialog).updateTime(span.hours, span.minutes);
            break;
        }  
    }   	
    
	/**
	 * Notes is the only free-text field, so editing starts with the focus and the keyboard on it.
	 */
	@Override
	protected void startEditing() {
		showSoftKeyboard(mNotesEditText);
	}
	
    /**
     * The keyboard is requested only if the view accepted focus; SHOW_IMPLICIT asks for it without
     * forcing it.
     */
    public void showSoftKeyboard(View view) {    
        if (view.requestFocus()) {
        	InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
	@Override
	protected void startViewing() {
		hideSoftKeyboard();	
	}    
    
    private void hideSoftKeyboard() {
    	// The keyboard is hidden through the root view's window token with no flags, using the
    	// application context rather than the activity.
    	InputMethodManager imm = (InputMethodManager) App.context().getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mView.getWindowToken(),0);
    }

}
