/*
 * Robolectric tests of three list-row factories. Each row is made with createView and then
 * bindView, and its texts, colours, check box, icon and enabled state are read back. For sources
 * and settings, which constructor argument is set picks the row kind: a title gives a header, a
 * lone text gives a plain text row, and the other fields give an item row. Two tests bind an
 * already bound view to a second item to show that binding overwrites what the first item set.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavel.mangarock.android.app.R;
import com.zalsavel.mangarock.android.lib.model.MangaSource;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RowFactoriesTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        context = Robolectric.setupActivity(android.app.Activity.class);
    }

    <T> View row(ItemFactory<T> factory, T item) {
        View view = factory.createView(context, 0, item, null);
        factory.bindView(context, view, item, 0);
        return view;
    }

    static String text(View view, int id) {
        // Id 0 reads the row itself as a TextView, for rows that consist only of text.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    int color(int id) {
        // Resolves a colour resource to the int that getCurrentTextColor returns, so colours
        // compare as plain ints.
        return context.getResources().getColor(id);
    }

    /**
     * Source 12, with its status given as text and an HTML description; the info dialog later
     * shows that description with the tags removed.
     */
    static MangaSource source(String status) throws Exception {
        return new MangaSource().fromJson(new JSONObject()
                .put("id", 12).put("name", "Bulle Close").put("status", status)
                .put("description", "Closed <b>French</b> source."));
    }

    @Test
    public void sourceSettingsRowsGreyOutDisabledSourcesAndShowInfo() throws Exception {
        SourceSettingsItemFactory factory = new SourceSettingsItemFactory(context);
        // A title alone gives a header row, a text alone gives a bare TextView, and the header row
        // cannot be selected.
        assertEquals("Sources", text(row(factory, new SourceItem("Sources", null, null, false)), R.id.item_title));
        assertEquals("Pick", text(row(factory, new SourceItem(null, "Pick", null, false)), 0));
        assertFalse(factory.isEnabled(new SourceItem("Sources", null, null, false)));

        // A disabled source with true as the last argument gets a greyed name and a check box that
        // is checked but not enabled, and the row itself is not enabled.
        SourceItem disabled = new SourceItem(null, null, source("DISABLED"), true);
        View view = row(factory, disabled);
        assertEquals("Bulle Close", text(view, R.id.item_name));
        assertEquals(color(R.color.settings_item_text_disabled), ((TextView) view.findViewById(R.id.item_name)).getCurrentTextColor());
        assertFalse(view.findViewById(R.id.item_check).isEnabled());
        assertTrue(((CheckBox) view.findViewById(R.id.item_check)).isChecked());
        assertFalse(factory.isEnabled(disabled));

        // The info button opens a dialog titled with the source name, whose message is the
        // description rendered without its bold tag.
        view.findViewById(R.id.item_info_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bulle Close", shadowOf(dialog).getTitle().toString());
        assertEquals("Closed French source.", shadowOf(dialog).getMessage().toString());

        // the same view bound to an enabled source loses the disabled look
        SourceItem enabled = new SourceItem(null, null, source("ENABLED"), false);
        // Binding an enabled source into the same view restores the normal colour and an enabled
        // check box.
        factory.bindView(context, view, enabled, 0);
        assertEquals(color(R.color.settings_item_text), ((TextView) view.findViewById(R.id.item_name)).getCurrentTextColor());
        assertTrue(view.findViewById(R.id.item_check).isEnabled());
        assertTrue(factory.isEnabled(enabled));
    }

    @Test
    public void settingRowsByType() {
        SettingItemFactory factory = new SettingItemFactory();
        assertEquals("General", text(row(factory, new SettingItem("General", null, null, false)), R.id.item_title));
        assertEquals("Tip", text(row(factory, new SettingItem(null, "Tip", null, false)), 0));
        // A name with true gives an item row with a checked box. Tip rows cannot be selected,
        // while item rows can.
        View item = row(factory, new SettingItem(null, null, "Auto download", true));
        assertEquals("Auto download", text(item, R.id.item_name));
        assertTrue(((CheckBox) item.findViewById(R.id.item_check)).isChecked());
        assertFalse(factory.isEnabled(new SettingItem(null, "Tip", null, false)));
        assertTrue(factory.isEnabled(new SettingItem(null, null, "Auto download", true)));
    }

    @Test
    public void sideMenuRowsShowCountIconAndSelection() {
        SideMenuItemFactory factory = new SideMenuItemFactory();
        // True as the second argument makes a header, and a header cannot be selected.
        SideMenuItem header = new SideMenuItem("Library", true, 0, 0, 0, 0, false);
        assertEquals("Library", text(row(factory, header), R.id.item_title));
        assertFalse(factory.isEnabled(header));

        SideMenuItem plain = new SideMenuItem("Downloads", false, 0, 0, 0, 0, false);
        View view = row(factory, plain);
        // A count of 0 hides the count view, and an icon of 0 leaves the image empty.
        assertEquals(View.GONE, view.findViewById(R.id.item_count).getVisibility());
        assertEquals(color(R.color.side_menu_item_text), ((TextView) view.findViewById(R.id.item_title)).getCurrentTextColor());
        assertNull(((ImageView) view.findViewById(R.id.item_icon)).getDrawable());
        assertTrue(factory.isEnabled(plain));

        // Icon resource, count 3 and true as the last argument give a visible "3", the selected
        // colour and an icon. A selected entry reports itself as not enabled.
        SideMenuItem selected = new SideMenuItem("Favorites", false, 0, 0, R.drawable.ic_notification, 3, true);
        factory.bindView(context, view, selected, 0);
        assertEquals(View.VISIBLE, view.findViewById(R.id.item_count).getVisibility());
        assertEquals("3", text(view, R.id.item_count));
        assertEquals(color(R.color.side_menu_item_text_selected), ((TextView) view.findViewById(R.id.item_title)).getCurrentTextColor());
        assertNotNull(((ImageView) view.findViewById(R.id.item_icon)).getDrawable());
        assertFalse(factory.isEnabled(selected));
    }
}
