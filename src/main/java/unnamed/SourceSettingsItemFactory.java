/*
 * Creates and binds settings rows for SourceItem values in three kinds chosen by getViewType: hint
 * (0), header (1) and source row (2). createView inflates the layout and stores a SourceViewHolder
 * in the view's tag. bindView reads the holder back and fills the text. For source rows it also
 * sets the check state, an info button that opens a shared dialog, and the enabled styling taken
 * from the source's status. A source row is clickable only when its status equals ENABLED.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.lib.model.MangaSource;
import com.zalsavel.mangarock.android.lib.model.MangaSourceStatus;

public class SourceSettingsItemFactory implements ItemFactory<SourceItem> {

    private LayoutInflater inflater;
    /**
     * One dialog is built in the constructor and reused for every row; its title and message are
     * replaced each time an info button is tapped.
     */
    private AlertDialog infoDialog;

    public SourceSettingsItemFactory(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The empty message is replaced in bindView's click handler; the Close button only
        // dismisses the dialog.
        builder.setMessage("").setPositiveButton(R.string.common_Close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        infoDialog = builder.create();
    }

    @Override
    public View createDropDownView(Context context, int position, int type, SourceItem item, ViewGroup parentView) {
        // We don't need drop down views
        return null;
    }

    @Override
    public View createView(Context context, int position, SourceItem item, ViewGroup parentView) {
        View view = null;

        // Obtained lazily from the application context on the first createView call.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        int viewType = getViewType(item);

        SourceViewHolder viewHolder = new SourceViewHolder();
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.settings_hint_item, null);

                // The hint layout's root is the TextView itself, so the view is cast directly.
                viewHolder.nameView = (TextView) view;
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_header_item, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.item_title);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_checkable_item, null);
                viewHolder.nameView = (TextView) view.findViewById(R.id.item_name);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.item_check);
                viewHolder.infoButton = (ImageView) view.findViewById(R.id.item_info_button);
                break;
        }

        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindDropDownView(Context context, View view, int position, int type, SourceItem item) {
        // Nothing to bind
    }

    @Override
    public void bindView(Context context, View view, final SourceItem item, int position) {
        int viewType = getViewType(item);

        SourceViewHolder viewHolder = (SourceViewHolder) view.getTag();

        // Only the source-row branch dereferences it; hint and header rows ignore it.
        final MangaSource source = item.getSource();

        switch (viewType) {
            case 0:
                viewHolder.nameView.setText(item.getHint());
                break;
            case 1:
                viewHolder.nameView.setText(item.getTitle());
                break;
            case 2:
                viewHolder.nameView.setText(source.getSourceName());
                viewHolder.checkBox.setChecked(item.isChecked());
                // A fresh listener is set on each bind and replaces the one from the row the view
                // showed before, so the dialog shows this row's source.
                viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoDialog.setTitle(source.getSourceName());
                        // The description is parsed as HTML, so markup in it is rendered as styled
                        // text.
                        infoDialog.setMessage(Html.fromHtml(source.getDescription()));
                        infoDialog.show();
                    }
                });

                // Handle disabled/unavailable source
                if (!source.getStatus().equals(MangaSourceStatus.ENABLED)) {
                    // Any status other than ENABLED greys the name and locks the checkbox. Both
                    // branches set color and enabled state, so a reused view does not keep the
                    // previous row's look.
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.settings_item_text_disabled));
                    viewHolder.checkBox.setEnabled(false);
                } else {
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.settings_item_text));
                    viewHolder.checkBox.setEnabled(true);
                }

                break;
        }
    }

    @Override
    public int getViewType(SourceItem item) {
        // Header wins over hint, so an item flagged as both becomes kind 1.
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
        return 3;
    }

    @Override
    public boolean isEnabled(SourceItem item) {
        // Hints and headers are never enabled; a source row follows its status, so a row whose
        // status is not ENABLED returns false.
        if (getViewType(item) != 2)
            return false;

        return item.getSource().getStatus().equals(
                MangaSourceStatus.ENABLED);
    }

    static class SourceViewHolder {
        private TextView nameView;
        private CheckBox checkBox;
        private ImageView infoButton;

        private SourceViewHolder() {}
    }

}
