/*
 * Spinner adapter over the priorities that PrioritiesCache returns at construction, optionally
 * with the ALL entry first. A flag chooses the icon layout or the plain spinner item for the
 * closed spinner, and dropdown rows use the platform single-choice layout. getView recycles views
 * through a ViewHolder kept in each view's tag and shows the priority's title.
 */
package au.com.valretor.tr.cache;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Priority;

public final class PrioritiesAdapter extends ArrayAdapter<Priority> {
	
    private final Activity mActivity;
	private final boolean mShowIcon;
    	
	public PrioritiesAdapter(Activity activity, boolean includeAllItem, boolean showIcon) {
        // The list is taken once here, so a later PrioritiesCache reset reaches only adapters
        // built afterwards.
        super(activity, spinnerItemLayout(showIcon), PrioritiesCache.instance.getPriorities(includeAllItem));
		mActivity = activity;
		mShowIcon = showIcon;
        setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Priority priority = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(spinnerItemLayout(mShowIcon), parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
	    } else {
		    viewHolder = (ViewHolder) convertView.getTag();
	    }
        viewHolder.textView.setText(priority.title);
        return convertView;
    }
    
    /**
     * Static so the constructor can call it in super(...) before any field is set.
     */
    private static int spinnerItemLayout(boolean showIcon) {
        return showIcon ? R.layout.spinner_item_priority : R.layout.spinner_item;
    }
        
    private class ViewHolder {
        TextView textView;
    }
}
