/*
 * Spinner adapter over the contexts that ContextsCache returns at construction, optionally led by
 * the ALL entry. A flag picks an icon layout or the plain spinner item for the closed spinner.
 * getView recycles row views through a ViewHolder kept in each view's tag and shows the context's
 * title.
 */
package au.com.valretor.tr.cache;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Context;

public final class ContextsAdapter extends ArrayAdapter<Context> {
    private final Activity mActivity;
	private final boolean mShowIcon;
	
	public ContextsAdapter(Activity activity, boolean includeAllItem, boolean showIcon) {
        // The list is fetched once here, so a later ContextsCache reset shows up only in a newly
        // built adapter.
        super(activity, spinnerItemLayout(showIcon), ContextsCache.instance.getContexts(includeAllItem));
		setDropDownViewResource(android.R.layout.simple_list_item_single_choice);        
        mActivity = activity;     
		mShowIcon = showIcon;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Context context = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(spinnerItemLayout(mShowIcon), parent, false);
            viewHolder = new ViewHolder();
            // Both layouts must hold a TextView with id android.R.id.text1.
            viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(context.title);
        return convertView;
    }
    
    /**
     * Static so the constructor can call it inside super(...), before mShowIcon is set.
     */
    private static int spinnerItemLayout(boolean showIcon) {
        return showIcon ? R.layout.spinner_item_context : R.layout.spinner_item;
    }
    	
    private class ViewHolder {
        TextView textView;
    }
}
