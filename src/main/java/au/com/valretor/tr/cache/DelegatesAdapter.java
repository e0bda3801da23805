/*
 * Spinner adapter over the delegate names from DelegatesCache, whose list starts with an empty
 * string. Closed rows use R.layout.spinner_item_delegate and are recycled through a ViewHolder
 * kept in the view's tag; dropdown rows use the platform single-choice layout.
 */
package au.com.valretor.tr.cache;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.valretor.tr.R;

public final class DelegatesAdapter extends ArrayAdapter<String> {
    
	private final Activity mActivity;

	public DelegatesAdapter(Activity activity) {
        // The names are fetched once here, so a new adapter is needed to show the result of a
        // later cache reset.
        super(activity, R.layout.spinner_item_delegate, DelegatesCache.instance.getDelegates());
		setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mActivity = activity;
    }
	
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        String delegate = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_item_delegate, parent, false);
            viewHolder = new ViewHolder();
            // The layout must hold a TextView with id android.R.id.text1.
            viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(delegate);
        return convertView;
    }
        
    private class ViewHolder {
        TextView textView;
    }
}
