/*
 * Creates and binds side menu rows for SideMenuItem values, with two kinds: header (0) and regular
 * item (1). createView inflates the kind's layout and tags it with a holder of its subviews.
 * bindView reads the holder back and sets the title for both kinds. For regular items it also
 * applies the icon, the count badge, the selected text color and the image. Headers and the
 * currently selected item are not clickable.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;

public class SideMenuItemFactory implements ItemFactory<SideMenuItem> {

    /**
     * Obtained lazily from the application context on first use and reused afterwards.
     */
    private LayoutInflater inflater;

    @Override
    public View createDropDownView(Context context, int position, int type, SideMenuItem item, ViewGroup parentView) {
        // We don't need drop down views
        return null;
    }

    @Override
    public View createView(Context context, int position, SideMenuItem item, ViewGroup parentView) {
        View convertView = null;
        if (inflater == null) {
            inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        SideMenuViewHolder holder = new SideMenuViewHolder();
        switch (getViewType(item)) {
            case 0:
                // Header layout.
                convertView = inflater.inflate(R.layout.sidemenu_header_item, null);
                // Headers only hold a title, so countView and iconView stay null in their holder.
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.sidemenu_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.countView = (TextView) convertView.findViewById(R.id.item_count);
                holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);
                break;
        }

        convertView.setTag(holder);

        return convertView;
    }

    @Override
    public void bindDropDownView(Context context, View view, int position, int type, SideMenuItem item) {
        // Nothing to bind
    }

    @Override
    public void bindView(Context context, View view, SideMenuItem item, int position) {
        SideMenuViewHolder viewHolder = (SideMenuViewHolder) view.getTag();

        int viewType = getViewType(item);

        // Set for both kinds before the switch, since each layout has an item_title view.
        viewHolder.titleView.setText(item.getTitle());

        switch (viewType) {
            case 0:
                break;
            case 1:
                // Resource ids above zero count as present; otherwise the title keeps whatever
                // drawable it already has.
                if (item.getIconResId() > 0)
                    viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);

                // The badge is shown only for positive counts: a count of 3 shows "3", while 0
                // hides the view entirely with GONE.
                if (item.getCount() > 0) {
                    viewHolder.countView.setText(String.valueOf(item.getCount()));
                    viewHolder.countView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.countView.setVisibility(View.GONE);
                }

                if (item.isSelected()) {
                    viewHolder.titleView.setTextColor(
                            context.getResources().getColor(R.color.side_menu_item_text_selected));
                    // When the row is selected and a selected icon is given, it replaces the icon
                    // set above on the title's left side.
                    if (item.getSelectedIconResId() > 0)
                        viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(item.getSelectedIconResId(), 0, 0, 0);
                } else {
                    viewHolder.titleView.setTextColor(
                            context.getResources().getColor(R.color.side_menu_item_text));
                }

                if (item.getImageResId() > 0) {
                    viewHolder.iconView.setImageResource(item.getImageResId());
                }

                break;
        }
    }

    @Override
    public int getViewType(SideMenuItem item) {
        return item.isHeader() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(SideMenuItem item) {
        // Headers return false before selection is checked; for regular rows the result is the
        // inverse of isSelected.
        switch (getViewType(item)) {
            case 0:
                // Header is not clickable.
                return false;
        }

        // An already selected item is not clickable.
        if (item.isSelected())
            return false;

        return true;
    }

    static class SideMenuViewHolder {
        TextView titleView;
        TextView countView;
        ImageView iconView;

        private SideMenuViewHolder() {}
    }

}
