/*
 * Builds a fixed list of context-menu entries for a reference, and an adapter that draws each
 * entry as an icon beside its label. A static initializer runs once, when the class loads, and
 * pairs each Key constant with the icon and text at the same index. createAdapter wraps that one
 * shared list in a MenuItemAdapter. Its getView inflates a row layout, or reuses a recycled row
 * through the ViewHolder stored in the row's tag. A caller reads the chosen entry back with
 * getItem and switches on its key.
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

public class ReferenceContextMenu {

    /**
     * The order of the constants matters, because the static initializer matches the key at index
     * i with ICONS[i] and TEXTS[i].
     */
    public enum Key {
                Edit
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
                R.drawable.edit
            };

    /**
     * The labels are resolved through App.string once, during class initialization, and not again
     * for each adapter.
     */
    private static final String[] TEXTS = {
                App.string(R.string.edit_reference)
            };

            private static final List<MenuItem> MENU_ITEMS =
            new ArrayList<MenuItem>();

    static {
        Key[] keys = Key.values();
        // The loop is bounded by TEXTS.length, so Key and ICONS need at least as many entries.
        // With one text, it builds one item: Edit, with the edit icon and the edit_reference
        // label.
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

            // With no recycled row, a new one is inflated and its two child views are cached in a
            // ViewHolder tag. This saves the findViewById lookups when the row is reused.
            if (convertView == null) {
                LayoutInflater li =
                        (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(
                        R.layout.context_menu_item, null);
                holder = new ViewHolder();
                holder.textView =
                        (TextView) convertView.findViewById(
                        R.id.item_title);
                holder.imageView = (ImageView) convertView.findViewById(
                        R.id.item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text and icon are set on every call, because a recycled row still shows the item it
            // last displayed.
            holder.textView.setText(item.text);
            holder.imageView.setImageResource(item.icon);

            return convertView;
        }
    }
}
