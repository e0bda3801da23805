/*
 * Builds a fixed list of context-menu entries for a thought, Edit and then Delete, and an adapter
 * that draws each entry as an icon beside its label. A static initializer runs once, at class
 * load, and pairs each Key constant with the icon and text at the same index. createAdapter wraps
 * that shared list in a MenuItemAdapter. Its getView inflates a row, or reuses a recycled one
 * through the ViewHolder kept in the row's tag. A caller maps a clicked entry back to an action by
 * switching on its key.
 */
package au.com.valretor.tr.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.valretor.tr.App;
import au.com.valretor.tr.R;

import java.util.ArrayList;
import java.util.List;

public class ThoughtContextMenu {

    /**
     * The constant order must match ICONS and TEXTS: index 0 is Edit and index 1 is Delete.
     */
    public enum Key {
                Edit,
                Delete
            }

    public static class MenuItem {

        public final Key key;
        public final int icon;
        public final String text;

        public MenuItem(Key key, int icon, String text) {
            this.key = key;
            this.icon = icon;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
    private static final Integer[] ICONS = {
                R.drawable.edit,
                R.drawable.delete
            };
    private static final String[] TEXTS = {
                App.string(R.string.edit_thought),
                App.string(R.string.delete_thought)
            };
    private static final List<MenuItem> MENU_ITEMS =
            new ArrayList<MenuItem>();

    static {
        Key[] keys = Key.values();
        // Trace: at i=0 the loop builds Edit with the edit icon and the edit_thought text. At i=1
        // it builds Delete with the delete icon and the delete_thought text. TEXTS.length bounds
        // the loop, so all three arrays need two entries.
        for (int i = 0; i < TEXTS.length; i++) {
            MENU_ITEMS.add(
                    new MenuItem(keys[i], ICONS[i], TEXTS[i]));
        }
    }

    /**
     * Every adapter is built over the same static MENU_ITEMS list object.
     */
    public static ArrayAdapter<MenuItem> createAdapter(Context context) {
        return new MenuItemAdapter(
                context,
                R.layout.context_menu_item,
                MENU_ITEMS);
    }

    private static final class MenuItemAdapter
            extends ArrayAdapter<MenuItem> {

        private class ViewHolder {

            TextView textView;
            ImageView imageView;
        }
        private final Context mContext;

        public MenuItemAdapter(Context context,
                               int resourceId,
                               List<MenuItem> items) {
            super(context, resourceId, items);
            mContext = context;
        }

        @Override
        public View getView(int position,
                            View convertView,
                            ViewGroup parent) {

            MenuItem item = getItem(position);
            ViewHolder holder;

            // With no recycled row, one is inflated and its title and icon views are cached in a
            // ViewHolder tag, so later reuse skips findViewById.
            if (convertView == null) {
                LayoutInflater li =
                        (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView =
                        li.inflate(R.layout.context_menu_item, null);
                holder = new ViewHolder();
                holder.textView =
                        (TextView) convertView.findViewById(R.id.item_title);
                holder.imageView =
                        (ImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both views are reset on every call, because a recycled row may still show another
            // entry.
            holder.textView.setText(item.text);
            holder.imageView.setImageResource(item.icon);

            return convertView;
        }
    }
}
