/*
 * Runs the do-ASAP actions screen, which has five spinners for context, time, energy, priority and
 * topic. All five read and write one ActionsFilter fetched for ActionsListKey.DO_ASAP. A spinner
 * selection writes its item's id into the filter, and filter changes come back through
 * onSharedPreferenceChanged, which recolors the filter menu icon and moves each spinner to the
 * filter's id. Five content observers rebuild a spinner's adapter when that spinner's table
 * changes, then restore its selection from the filter. onCreate builds every adapter and listener
 * before setListeners attaches them, and onDestroy detaches them all again.
 */
package au.com.valretor.tr.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;
import au.com.valretor.tr.cache.ContextsAdapter;
import au.com.valretor.tr.cache.ContextsCache;
import au.com.valretor.tr.cache.EnergiesAdapter;
import au.com.valretor.tr.cache.EnergiesCache;
import au.com.valretor.tr.cache.PrioritiesAdapter;
import au.com.valretor.tr.cache.PrioritiesCache;
import au.com.valretor.tr.cache.TimesAdapter;
import au.com.valretor.tr.cache.TimesCache;
import au.com.valretor.tr.cache.TopicsAdapter;
import au.com.valretor.tr.cache.TopicsCache;
import au.com.valretor.tr.fragments.ActionsListKey;
import au.com.valretor.tr.model.Context;
import au.com.valretor.tr.model.Energy;
import au.com.valretor.tr.model.Priority;
import au.com.valretor.tr.model.Time;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.provider.db.ActionsFilter;
import au.com.valretor.tr.provider.db.ActionsFilterDialog;
import au.com.valretor.tr.provider.db.Contexts;
import au.com.valretor.tr.provider.db.Energies;
import au.com.valretor.tr.provider.db.Priorities;
import au.com.valretor.tr.provider.db.Times;
import au.com.valretor.tr.provider.db.Topics;
import au.com.valretor.tr.utils.Utils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Implements OnSharedPreferenceChangeListener so that setListeners can hand the activity itself to
 * ActionsFilter.registerListener, and onDestroy can take it back.
 */
public class ActionsDoASAPActivity extends AbstractNavActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    private Spinner mContextSpinner;
    /**
     * Each listener is built once in onCreate and kept in a field, so setListeners can attach it
     * and removeListeners can clear it without building a new one.
     */
    private AdapterView.OnItemSelectedListener mContextSelectedListener;

    private Spinner mTimeSpinner;
    private AdapterView.OnItemSelectedListener mTimeSelectedListener;

    private Spinner mEnergySpinner;
    private AdapterView.OnItemSelectedListener mEnergySelectedListener;

    private Spinner mPrioritySpinner;
    private AdapterView.OnItemSelectedListener mPrioritySelectedListener;

    private Spinner mTopicSpinner;
    private AdapterView.OnItemSelectedListener mTopicSelectedListener;

    /**
     * Null until onCreateOptionsMenu runs; resetFilterImage checks for that before setting the
     * icon.
     */
    private MenuItem mFilterMenuItem;
    
    /**
     * Every spinner reads its selection from this filter and writes its chosen id back to it.
     */
    private ActionsFilter mActionsFilter;
    
    /**
     * Each adapter is replaced by a new one when its content observer fires; the reset methods use
     * whichever adapter the field holds at that moment to find positions.
     */
    private ContextsAdapter mContextsAdapter;
    private TimesAdapter mTimesAdapter;
    private EnergiesAdapter mEnergiesAdapter;
    private PrioritiesAdapter mPrioritiesAdapter;
    private TopicsAdapter mTopicsAdapter;

    /**
     * Last position the context listener has seen, starting at the position the spinner shows
     * right after its adapter is set. The context listener writes the filter only when a callback
     * reports a different position, so a repeated callback for the same item leaves the filter
     * alone.
     */
    private int mContextPosition;
    
    
    private final ContextsObserver mContextsObserver = new ContextsObserver();
    /**
     * Built with a null handler, so onChange is called on whatever thread the resolver notifies
     * from; that is why resetContexts posts its work to the UI thread. The one-argument onChange
     * forwards to the two-argument one, so both callback forms trigger the same reset.
     */
    private class ContextsObserver extends ContentObserver {
        @SuppressLint("NewApi")
        public ContextsObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            resetContexts();
        } 
    }
    
    private final TimesObserver mTimesObserver = new TimesObserver();
    /**
     * Follows the same pattern as ContextsObserver, here rebuilding the time spinner.
     */
    private class TimesObserver extends ContentObserver {
        @SuppressLint("NewApi")
        public TimesObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            resetTimes();
        } 
    }
    
    private final EnergiesObserver mEnergiesObserver = new EnergiesObserver();
    /**
     * Follows the same pattern as ContextsObserver, here rebuilding the energy spinner.
     */
    private class EnergiesObserver extends ContentObserver {
        @SuppressLint("NewApi")
        public EnergiesObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            resetEnergies();
        } 
    }

    private final PrioritiesObserver mPrioritiesObserver = new PrioritiesObserver();
    /**
     * Follows the same pattern as ContextsObserver, here rebuilding the priority spinner.
     */
    private class PrioritiesObserver extends ContentObserver {
        @SuppressLint("NewApi")
        public PrioritiesObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            resetPriorities();
        } 
    }
    
    private final TopicsObserver mTopicsObserver = new TopicsObserver();
    /**
     * Follows the same pattern as ContextsObserver, here rebuilding the topic spinner.
     */
    private class TopicsObserver extends ContentObserver {
        @SuppressLint("NewApi")
        public TopicsObserver() {
            super(null);
        }
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            resetTopics();
        } 
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The filter must exist before any spinner is set up, because resetFilterSpinners and
        // every selection listener dereference it.
        mActionsFilter = ActionsFilter.getInstance(ActionsListKey.DO_ASAP);
        
        // ---------------------------------------------------------------------
        // CONTEXT

        mContextsAdapter = new ContextsAdapter(this, true, true);

        mContextSpinner = (Spinner)findViewById(R.id.filter_context_spin);
        mContextSpinner.setAdapter(mContextsAdapter);
       
        // This is read right after setAdapter, so a first selection callback at this same position
        // counts as already handled.
        mContextPosition = mContextSpinner.getSelectedItemPosition();
        
        mContextSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Example: the spinner starts at 0 and a callback reports 0, so nothing is
                // written. The user then picks 2, the filter gets that context's id, and
                // mContextPosition becomes 2.
                if (pos != mContextPosition) {
                    Context context = (Context)parent.getItemAtPosition(pos);
                    // A null item leaves the filter unchanged, but the position below is still
                    // recorded.
                    if (context != null) {
                        mActionsFilter.setContextId(context.id);
                    } 
                }
                mContextPosition = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // ---------------------------------------------------------------------
        // TIME
        
        mTimesAdapter = new TimesAdapter(this, true, true);

        mTimeSpinner = (Spinner)findViewById(R.id.filter_time_spin);
        mTimeSpinner.setAdapter(mTimesAdapter);

        mTimeSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Unlike the context listener, this one writes the filter on every callback,
                // including one for the item already selected. A null item writes nothing.
                Time time = (Time)parent.getItemAtPosition(pos);
                if (time != null) {
                    mActionsFilter.setTimeId(time.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // ---------------------------------------------------------------------
        // ENERGY
        
        mEnergiesAdapter = new EnergiesAdapter(this, true, true);

        mEnergySpinner = (Spinner)findViewById(R.id.filter_energy_spin);
        mEnergySpinner.setAdapter(mEnergiesAdapter);

        mEnergySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Behaves like the time listener: it writes on every callback and skips a null
                // item.
                Energy energy = (Energy)parent.getItemAtPosition(pos);
                if (energy != null) {
                    mActionsFilter.setEnergyId(energy.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // ---------------------------------------------------------------------
        // PRIORITY
        
        mPrioritiesAdapter = new PrioritiesAdapter(this, true, true);

        mPrioritySpinner = (Spinner)findViewById(R.id.filter_priority_spin);
        mPrioritySpinner.setAdapter(mPrioritiesAdapter);

        mPrioritySelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Behaves like the time listener: it writes on every callback and skips a null
                // item.
                Priority priority = (Priority)parent.getItemAtPosition(pos);
                if (priority != null) {
                    mActionsFilter.setPriorityId(priority.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // ---------------------------------------------------------------------
        // TOPIC
        
        mTopicsAdapter = new TopicsAdapter(this, true, true);

        mTopicSpinner = (Spinner)findViewById(R.id.filter_topic_spin);
        mTopicSpinner.setAdapter(mTopicsAdapter);

        mTopicSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Behaves like the time listener: it writes on every callback and skips a null
                // item.
                Topic topic = (Topic)parent.getItemAtPosition(pos);
                if (topic != null) {
                    mActionsFilter.setTopicId(topic.id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Does nothing while mFilterMenuItem is still null; onCreateOptionsMenu calls it again
        // once the item exists.
        resetFilterImage();
        // The spinners are moved to the filter's ids before setListeners attaches the selection
        // listeners, so the selections those listeners first see are the ones taken from the
        // filter.
        resetFilterSpinners();

        setListeners();
    }

    private void attachContentObservers(){
        // Passing true also reports changes to URIs below each table URI, so a change to a single
        // row rebuilds that spinner too.
        App.contentResolver().registerContentObserver(Contexts.CONTENT_URI, true, mContextsObserver);
        App.contentResolver().registerContentObserver(Times.CONTENT_URI, true, mTimesObserver);
        App.contentResolver().registerContentObserver(Energies.CONTENT_URI, true, mEnergiesObserver);
        App.contentResolver().registerContentObserver(Priorities.CONTENT_URI, true, mPrioritiesObserver);
        App.contentResolver().registerContentObserver(Topics.CONTENT_URI, true, mTopicsObserver);
    }

    private void detachContentObservers(){
        // Observers are only detached here, from onDestroy, so they stay registered while the
        // activity is stopped.
        App.contentResolver().unregisterContentObserver(mContextsObserver);
        App.contentResolver().unregisterContentObserver(mTimesObserver);
        App.contentResolver().unregisterContentObserver(mEnergiesObserver);
        App.contentResolver().unregisterContentObserver(mPrioritiesObserver);
        App.contentResolver().unregisterContentObserver(mTopicsObserver);
    }

    private void resetContexts() {
        // The work runs on the UI thread because the observer may call from another thread, and
        // the spinner must only be changed on the UI thread. A fresh adapter is built rather than
        // the old one refreshed. The selection is then taken again from the filter, since the old
        // position may now point at a different item.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContextsAdapter = new ContextsAdapter(ActionsDoASAPActivity.this, true, true);
                mContextSpinner.setAdapter(mContextsAdapter);
                resetContextSpinnerSelection();
            }
        });
    }

    private void resetTimes() {
        // Takes the same steps as resetContexts, for the time spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTimesAdapter = new TimesAdapter(ActionsDoASAPActivity.this, true, true);
                mTimeSpinner.setAdapter(mTimesAdapter);
                resetTimeSpinnerSelection();
            }
        });
    }

    private void resetEnergies() {
        // Takes the same steps as resetContexts, for the energy spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEnergiesAdapter = new EnergiesAdapter(ActionsDoASAPActivity.this, true, true);
                mEnergySpinner.setAdapter(mEnergiesAdapter);
                resetEnergySpinnerSelection();
            }
        });
    }

    private void resetPriorities() {
        // Takes the same steps as resetContexts, for the priority spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPrioritiesAdapter = new PrioritiesAdapter(ActionsDoASAPActivity.this, true, true);
                mPrioritySpinner.setAdapter(mPrioritiesAdapter);
                resetPrioritySpinnerSelection();
            }
        });
    }

    private void resetTopics() {
        // Takes the same steps as resetContexts, for the topic spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTopicsAdapter = new TopicsAdapter(ActionsDoASAPActivity.this, true, true);
                mTopicSpinner.setAdapter(mTopicsAdapter);
                resetTopicSpinnerSelection();
            }
        });
    }

    private void setListeners(){
        // Registering the activity here is what lets filter changes reach
        // onSharedPreferenceChanged.
        mActionsFilter.registerListener(this);

        mContextSpinner.setOnItemSelectedListener(mContextSelectedListener);
        mTimeSpinner.setOnItemSelectedListener(mTimeSelectedListener);
        mEnergySpinner.setOnItemSelectedListener(mEnergySelectedListener);
        mPrioritySpinner.setOnItemSelectedListener(mPrioritySelectedListener);
        mTopicSpinner.setOnItemSelectedListener(mTopicSelectedListener);

        // Observers are attached last, after the filter listener and all five spinner listeners
        // are in place.
        attachContentObservers();
    }
    
    private void removeListeners(){
        // Undoes each step of setListeners: the filter listener, the five spinner listeners and
        // the five observers.
        mActionsFilter.unregisterListener(this);
        
        mContextSpinner.setOnItemSelectedListener(null);
        mTimeSpinner.setOnItemSelectedListener(null);
        mEnergySpinner.setOnItemSelectedListener(null);
        mPrioritySpinner.setOnItemSelectedListener(null);
        mTopicSpinner.setOnItemSelectedListener(null);

        detachContentObservers();
    }
    
    @Override
    protected void onDestroy() {
        // Listeners and observers are removed before the base class tears down, so nothing
        // registered by this activity outlives it.
        removeListeners();
        super.onDestroy();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_actions_doasap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.actions, menu);
        // The item is kept so resetFilterImage can recolor it later; the next call applies the
        // current filter state now that the item exists.
        mFilterMenuItem = menu.findItem(R.id.action_filter);
        resetFilterImage();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The filter item opens the dialog and consumes the event; every other item goes to
            // the base class.
            case R.id.action_filter:
                filter();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void filter() {
        // Each press builds a new dialog and hands it the filter fetched for the same DO_ASAP key.
        ActionsFilterDialog fd = new ActionsFilterDialog();
        fd.show(this, ActionsFilter.getInstance(ActionsListKey.DO_ASAP));
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // The changed key s is ignored, and the icon and all five spinners are refreshed. If the
        // change came from a spinner's own selection, that spinner's id already matches the
        // filter, so its reset step leaves it where it is.
        resetFilterImage();
        resetFilterSpinners();
    }
    
    private void resetFilterImage(){
        if (mFilterMenuItem != null) {
            // The icon is green when any of the five filter ids is set, and plain otherwise.
            mFilterMenuItem.setIcon(isFiltered()? R.drawable.dark_filter_green : R.drawable.dark_filter);
        }
    }

    private boolean isFiltered(){
        // Example: only the topic id is set and the other four are null, so this returns true and
        // the icon turns green. With all five null, or with no filter yet, it returns false.
        return (
            mActionsFilter != null &&
            (
                mActionsFilter.getContextId()  != null ||
                mActionsFilter.getTimeId()     != null ||
                mActionsFilter.getEnergyId()   != null ||
                mActionsFilter.getPriorityId() != null ||
                mActionsFilter.getTopicId()    != null
            )
        );
    }

    private void resetFilterSpinners(){
        // Skips every spinner while there is no filter to read from.
        if (mActionsFilter != null){
            resetContextSpinnerSelection();
            resetTimeSpinnerSelection();
            resetEnergySpinnerSelection();
            resetPrioritySpinnerSelection();
            resetTopicSpinnerSelection();
        }
    }

    /**
     * Moves the spinner only when its selected id and the filter's id differ by value. A
     * negative position from the adapter falls back to position 0. Example: the filter holds the
     * id of a context absent from the adapter, getPosition gives -1, and item 0 is selected.
     */
    private void resetContextSpinnerSelection(){
        Context ctx = (Context) mContextSpinner.getSelectedItem();
        Long sid = (ctx == null? null : ctx.id);
        Long fid = mActionsFilter.getContextId();
        if (!Utils.equal(sid, fid)){
            // The filter id is turned back into an object through the cache, because the adapter's
            // getPosition looks up items, not ids.
            ctx = ContextsCache.instance.getContext(fid);
            int position = mContextsAdapter.getPosition(ctx);
            mContextSpinner.setSelection( (position < 0? 0 : position) );
        }
    }

    /**
     * Takes the same steps as resetContextSpinnerSelection, using TimesCache and the time adapter.
     * A time missing from the adapter also lands on item 0.
     */
    private void resetTimeSpinnerSelection(){
        Time time = (Time) mTimeSpinner.getSelectedItem();
        Long sid = (time == null? null : time.id);
        Long fid = mActionsFilter.getTimeId();
        if (!Utils.equal(sid, fid)){
            time = TimesCache.instance.getTime(fid);
            int position = mTimesAdapter.getPosition(time);
            mTimeSpinner.setSelection( (position < 0? 0 : position) );
        }
    }

    /**
     * Takes the same steps as resetContextSpinnerSelection, using EnergiesCache and the energy
     * adapter, with the same fallback to item 0.
     */
    private void resetEnergySpinnerSelection(){
        Energy nrg = (Energy) mEnergySpinner.getSelectedItem();
        Long sid = (nrg == null? null : nrg.id);
        Long fid = mActionsFilter.getEnergyId();
        if (!Utils.equal(sid, fid)){
            nrg = EnergiesCache.instance.getEnergy(fid);
            int position = mEnergiesAdapter.getPosition(nrg);
            mEnergySpinner.setSelection( (position < 0? 0 : position) );
        }
    }

    /**
     * Takes the same steps as resetContextSpinnerSelection, using PrioritiesCache and the priority
     * adapter, with the same fallback to item 0.
     */
    private void resetPrioritySpinnerSelection(){
        Priority pri = (Priority) mPrioritySpinner.getSelectedItem();
        Long sid = (pri == null? null : pri.id);
        Long fid = mActionsFilter.getPriorityId();
        if (!Utils.equal(sid, fid)){
            pri = PrioritiesCache.instance.getPriority(fid);
            int position = mPrioritiesAdapter.getPosition(pri);
            mPrioritySpinner.setSelection( (position < 0? 0 : position) );
        }
    }

    /**
     * Takes the same steps as resetContextSpinnerSelection, using TopicsCache and the topic
     * adapter, with the same fallback to item 0.
     */
    private void resetTopicSpinnerSelection(){
        Topic top = (Topic) mTopicSpinner.getSelectedItem();
        Long sid = (top == null? null : top.id);
        Long fid = mActionsFilter.getTopicId();
        if (!Utils.equal(sid, fid)){
            top = TopicsCache.instance.getTopic(fid);
            int position = mTopicsAdapter.getPosition(top);
            mTopicSpinner.setSelection( (position < 0? 0 : position) );
        }
    }
}
