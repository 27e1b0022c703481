/*
 * Creates and fills list row views for SettingItem values, using three row kinds chosen by
 * getViewType: hint (0), header (1) and checkable item (2). createView inflates the layout for the
 * kind and stores a SettingViewHolder in the view's tag. bindView reads that tag back and sets the
 * text, plus the check state for kind 2, so a view must have been created for the same kind before
 * it is bound. Only checkable rows report as enabled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;

public class SettingItemFactory implements ItemFactory<SettingItem> {

    /**
     * Created lazily from the application context on the first createView call and reused
     * afterwards.
     */
    private LayoutInflater inflater;

    @Override
    public View createDropDownView(Context context, int position, int type, SettingItem item, ViewGroup parentView) {
        // We don't need drop down views
        return null;
    }

    @Override
    public View createView(Context context, int position, SettingItem item, ViewGroup parentView) {
        View view = null;

        if (inflater == null) {
            inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        int viewType = getViewType(item);

        // A new holder is made for each created view, so bindView can skip repeated findViewById
        // lookups.
        SettingViewHolder viewHolder = new SettingViewHolder();
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.settings_hint_item, null);

                // The hint layout's root is itself the TextView, so it is cast directly instead of
                // searched.
                viewHolder.titleView = (TextView) view;
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_header_item, null);
                viewHolder.titleView = (TextView) view.findViewById(R.id.item_title);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_checkable_item, null);
                viewHolder.titleView = (TextView) view.findViewById(R.id.item_name);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_check);
                viewHolder.infoButton = (ImageView) view.findViewById(R.id.item_info_button);
                break;
        }

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindDropDownView(Context context, View view, int position, int type, SettingItem item) {
        // Nothing to bind
    }

    @Override
    public void bindView(Context context, View view, final SettingItem item, int position) {
        SettingViewHolder viewHolder = (SettingViewHolder) view.getTag();

        int viewType = getViewType(item);

        switch (viewType) {
            case 0:
                viewHolder.titleView.setText(item.getHint());
                break;
            case 1:
                viewHolder.titleView.setText(item.getTitle());
                break;
            case 2:
                viewHolder.titleView.setText(item.getName());
                // Checkable rows show getName rather than getTitle, and the checkbox mirrors
                // isChecked.
                viewHolder.checkBox.setChecked(item.isChecked());
                break;
        }
    }

    @Override
    public int getViewType(SettingItem item) {
        // Header is tested before hint, so an item flagged as both is shown as a header (1).
        if (item.isHeader())
            // Header
            return 1;

        if (item.isHint())
            // Hints
            return 0;

        // Normal item
        return 2;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the kinds getViewType can return: 0, 1 and 2.
        return 3;
    }

    @Override
    public boolean isEnabled(SettingItem item) {
        return getViewType(item) == 2;
    }

    static class SettingViewHolder {
        private TextView titleView;
        private CheckBox checkBox;
        private ImageView infoButton;

        private SettingViewHolder() {}
    }

}
