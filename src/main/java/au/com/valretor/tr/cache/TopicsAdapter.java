/*
 * Feeds topics from TopicsCache to a spinner in sorted order, optionally with Topic.ALL first, and
 * renders the closed spinner's rows through a recycled view holder.
 */
package au.com.valretor.tr.cache;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.valretor.tr.R;
import au.com.valretor.tr.model.Topic;

public final class TopicsAdapter extends ArrayAdapter<Topic> {

    private final Activity mActivity;
    private final boolean mShowIcon;

    /**
     * The list is a sorted, read-only copy taken now, so later cache resets don't change it and
     * ArrayAdapter's add or remove can't be used. showIcon picks this layout and the one getView
     * inflates.
     */
    public TopicsAdapter(Activity activity, boolean includeAll, boolean showIcon) {
        super(
                activity,
                spinnerItemLayout(showIcon),
                TopicsCache.instance.getTopics(includeAll)
        );
        mActivity = activity;
        mShowIcon = showIcon;
        // Drop-down rows are built by ArrayAdapter itself from this layout; only the closed view
        // goes through getView.
        setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic item = getItem(position);
        ViewHolder holder;
        // A row is inflated only when none is recycled, and the holder skips findViewById on
        // reuse. Both layouts need a TextView with id android.R.id.text1.
        if (null == convertView) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            convertView = inflater.inflate(spinnerItemLayout(mShowIcon), parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(item.title);
        return convertView;
    }

    private static int spinnerItemLayout(boolean haveIcon) {
        return (haveIcon) ? R.layout.spinner_item_topic : R.layout.spinner_item;
    }

    private class ViewHolder {
        TextView textView;
    }

}
