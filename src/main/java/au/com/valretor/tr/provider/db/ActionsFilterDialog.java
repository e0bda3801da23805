/*
 * Shows a modal dialog whose five spinners (context, time, energy, priority and topic) edit the
 * lookup-id settings of an ActionsFilter. show builds the spinners, preselects the entries
 * matching the filter's stored ids and keeps the spinners in fields. The Done button then calls
 * update, which reads those fields and writes the chosen ids back to the filter. Clear only resets
 * the spinners, so nothing reaches the filter until Done is pressed. Calling show again replaces
 * the stored spinners, so one instance serves one visible dialog at a time.
 */
package au.com.valretor.tr.provider.db;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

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
import au.com.valretor.tr.model.Context;
import au.com.valretor.tr.model.Energy;
import au.com.valretor.tr.model.Priority;
import au.com.valretor.tr.model.Time;
import au.com.valretor.tr.model.Topic;
import au.com.valretor.tr.utils.BaseAlertDialog;

/**
 * Actions filter.
 * 
 */
public class ActionsFilterDialog {

    private static final String TAG = "ActionsFilterDialog";

    /**
     * Spinners of the current dialog, set by show and read later by update and clearFilters.
     */
    private Spinner mContextSpinner;
    private Spinner mTimeSpinner;
    private Spinner mEnergySpinner;
    private Spinner mPrioritySpinner;
    private Spinner mTopicSpinner;
    
    public ActionsFilterDialog() {
    }

    public void show(Activity activity, final ActionsFilter filter) {

        // inflate dialog content view
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_filters,
                null // N.B. null is ok here
                );

        // initialize lookup adapters
        final ContextsAdapter contextsAdapter = new ContextsAdapter(activity, true, true);
        final TimesAdapter timesAdapter = new TimesAdapter(activity, true, true);
        final EnergiesAdapter energiesAdapter = new EnergiesAdapter(activity, true, true);
        final PrioritiesAdapter prioritiesAdapter = new PrioritiesAdapter(activity, true, true);
        final TopicsAdapter topicsAdapter = new TopicsAdapter(activity, true, true);

        // lookup spinner widgets
        mContextSpinner = (Spinner)layout.findViewById(R.id.filter_context_spinner);
        mTimeSpinner = (Spinner)layout.findViewById(R.id.filter_time_spinner);
        mEnergySpinner = (Spinner)layout.findViewById(R.id.filter_energy_spinner);
        mPrioritySpinner = (Spinner)layout.findViewById(R.id.filter_priority_spinner);
        mTopicSpinner = (Spinner)layout.findViewById(R.id.filter_topic_spinner);

        // set adapters for spinners
        mContextSpinner.setAdapter(contextsAdapter);
        mTimeSpinner.setAdapter(timesAdapter);
        mEnergySpinner.setAdapter(energiesAdapter);
        mPrioritySpinner.setAdapter(prioritiesAdapter);
        mTopicSpinner.setAdapter(topicsAdapter);

        Context context;
        Time time;
        Energy energy;
        Priority priority;
        Topic topic;
        int pos;

        // set initial spinner selection
        if (filter.getContextId() != null) {
            context = ContextsCache.instance.getContext(filter.getContextId());
            pos = contextsAdapter.getPosition(context);
            if (pos > -1)
                mContextSpinner.setSelection(pos);
        }
        if (filter.getTimeId() != null) {
            time = TimesCache.instance.getTime(filter.getTimeId());
            pos = timesAdapter.getPosition(time);
            if (pos > -1)
                mTimeSpinner.setSelection(pos);
        }
        if (filter.getEnergyId() != null) {
            energy = EnergiesCache.instance.getEnergy(filter.getEnergyId());
            pos = energiesAdapter.getPosition(energy);
            if (pos > -1)
                mEnergySpinner.setSelection(pos);
        }
        if (filter.getPriorityId() != null) {
            priority = PrioritiesCache.instance.getPriority(filter.getPriorityId());
            pos = prioritiesAdapter.getPosition(priority);
            if (pos > -1)
                mPrioritySpinner.setSelection(pos);
        }
        if (filter.getTopicId() != null) {
            topic = TopicsCache.instance.getTopic(filter.getTopicId());
            pos = topicsAdapter.getPosition(topic);
            if (pos > -1)
                mTopicSpinner.setSelection(pos);
        }

        // button texts
        String done    = activity.getString(R.string.done);
        String clear   = activity.getString(R.string.clear);

        final BaseAlertDialog filtersDialog = new BaseAlertDialog(activity);
        filtersDialog.setCancelable(true);
        // Cancelling, by the back key or by touching outside the dialog, closes it without
        // touching the filter.
        filtersDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                filtersDialog.close();
            }
        });
        filtersDialog.setTitle(R.string.filter);
        filtersDialog.setView(layout);
        // Done saves the current selections into the filter before closing.
        filtersDialog.setButton(DialogInterface.BUTTON_POSITIVE, done,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // update filter
                update(filter);
                // close dialog
                filtersDialog.close();
            }
        });
        // Clear resets the selections but keeps the dialog open and leaves the filter unchanged.
        filtersDialog.setButton(DialogInterface.BUTTON_NEUTRAL, clear,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                clearFilters(filter);
            }
        });

        filtersDialog.show();
    }

    /**
     * For each spinner, a null selection or the ALL entry clears the id, which removes the stored
     * key, while any other entry stores that entry's id. All five settings are written each time,
     * so an untouched spinner rewrites its current value.
     */
    private void update(ActionsFilter filter) {
        Context context;
        Time time;
        Energy energy;
        Priority priority;
        Topic topic;

        // context
        context = (Context)mContextSpinner.getSelectedItem();
        if (context != null && !context.equals(Context.ALL)) {
            filter.setContextId(context.id);
        } else {
            filter.setContextId(null);
        }

        // time
        time = (Time)mTimeSpinner.getSelectedItem();
        if (time != null && !time.equals(Time.ALL)) {
            filter.setTimeId(time.id);
        } else {
            filter.setTimeId(null);
        }

        // energy
        energy = (Energy)mEnergySpinner.getSelectedItem();
        if (energy != null && !energy.equals(Energy.ALL)) {
            filter.setEnergyId(energy.id);
        } else {
            filter.setEnergyId(null);
        }

        // priority
        priority = (Priority)mPrioritySpinner.getSelectedItem();
        if (priority != null && !priority.equals(Priority.ALL)) {
            filter.setPriorityId(priority.id);
        } else {
            filter.setPriorityId(null);
        }

        // topic
        topic = (Topic)mTopicSpinner.getSelectedItem();
        if (topic != null && !topic.equals(Topic.ALL)) {
            filter.setTopicId(topic.id);
        } else {
            filter.setTopicId(null);
        }
        
        
        // Logs the where clause rebuilt from the settings just saved.
        Log.i(TAG, "Filter: where: " + filter.getWhere());
    }
    
    /**
     * Moves each spinner back to its first entry; settings are saved only if Done is pressed
     * afterwards.
     */
    private void clearFilters(ActionsFilter filter) {
        mContextSpinner.setSelection(0);
        mTimeSpinner.setSelection(0);
        mEnergySpinner.setSelection(0);
        mPrioritySpinner.setSelection(0);
        mTopicSpinner.setSelection(0);
    }
}
