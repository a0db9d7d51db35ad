/*
 * Drives the common settings screen through Robolectric and checks each kind of cell against the
 * stored preferences. Each test builds a fresh activity with start(), reaches its page through
 * page() and looks cells up by preference key. Choice cells open a dialog whose list choose()
 * clicks. Preferences written in one step are read back by a later start(), so the order of steps
 * inside a test matters. Account state, manufacturer and preference values are set before start()
 * so that the page built then sees them.
 */
package com.daltedex.smartdialer.settingspage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.permission.accessibilitypermission.AccessibilityPermissionProcessHaiLaiDianActivity;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.daltedex.smartdialer.widget.TDialog;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SettingsCommonActivityTest extends AppTest {

    @Before
    public void setUp() {
        // A static field outlives a single test, so it is cleared before each one. The character
        // size test expects a back press to carry a recreate request only after its own change.
        ReflectionHelpers.setStaticField(SettingsMainConfig.class, "sNeedRecreate", false);
    }

    private static SettingsCommonActivity start() {
        // setup() runs create, start and resume, so the page and its cells exist when the activity
        // is returned.
        return Robolectric.buildActivity(SettingsCommonActivity.class).setup().get();
    }

    private static SettingsCommonPage page(SettingsCommonActivity activity) {
        // The page is taken as the first child of the container view; the cast fails if something
        // else sits first.
        return (SettingsCommonPage) ((ViewGroup) activity.findViewById(R.id.settings_page_container)).getChildAt(0);
    }

    /** Picks an item of the choice dialog the cell opened. */
    private static void choose(int position) {
        // The dialog's list is the first child of its container view.
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_container)).getChildAt(0);
        // Passing the position as both position and id selects that entry the way a tap would.
        list.performItemClick(list.getChildAt(position), position, position);
        // Lets posted main-looper work run, so the stored preference and the cell text are updated
        // before the caller asserts.
        idle();
    }

    @Test
    public void cellsShowAndStoreChoices_characterSizeRecreatesPage() {
        SettingsCommonActivity activity = start();
        SettingsCommonPage page = page(activity);

        // With nothing stored, the cell shows its first entry label. Choosing position 2 stores
        // the value "female" and shows the label that matches it.
        SettingsListStringCell sex = (SettingsListStringCell) page.findCellByKey("nearby_persons_look_sex");
        assertEquals("全部", sex.getValueText().toString());
        sex.performClick();
        choose(2);
        assertEquals("female", PrefUtil.getKeyString("nearby_persons_look_sex", null));
        assertEquals("只看女生", sex.getValueText().toString());

        SettingsSelectCell hangup = (SettingsSelectCell) page.findCellByKey("hangup_vibrate");
        // The radio image is reached by position: the first child of the cell's third child. A
        // layout change would break this cast.
        ImageView radio = (ImageView) ((ViewGroup) hangup.getChildAt(2)).getChildAt(0);
        assertFalse(radio.isSelected());
        hangup.performClick();
        assertTrue(radio.isSelected());
        assertTrue(PrefUtil.getKeyBoolean("hangup_vibrate", false));
        // Turning on hangup vibration is expected to check the connected vibration cell as well.
        assertTrue(((SettingsSelectCell) page.findCellByKey("connected_vibrate")).isChecked());

        // Position 2 of the size list stores the integer 2, and DimentionUtil then scales text by
        // 1.15. So the main list item size is the resource dimension times 1.15, within 0.01.
        SettingsListIntegerCell size = (SettingsListIntegerCell) page.findCellByKey("character_size");
        assertEquals("标准", size.getValueText().toString());
        size.performClick();
        choose(2);
        assertEquals(2, PrefUtil.getKeyInt("character_size", -1));
        assertEquals(activity.getResources().getDimension(R.dimen.listitem_main_textsize) * 1.15f,
                DimentionUtil.getTextSize(R.dimen.listitem_main_textsize), 0.01f);
        // A size change finishes the activity and starts the same class again, so the new text
        // size takes effect.
        assertTrue(activity.isFinishing());
        assertEquals(SettingsCommonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        SettingsCommonActivity again = start();
        // The relaunched screen shows the label for the stored value 2.
        assertEquals("大", ((SettingsListIntegerCell) page(again).findCellByKey("character_size")).getValueText().toString());
        // After the size change, backing out does more than finish: it starts the tab activity
        // with "recreate" set to true.
        again.onBackPressed();
        Intent startup = shadowOf(again).getNextStartedActivity();
        assertEquals(TPDTabActivity.class.getName(), startup.getComponent().getClassName());
        assertTrue(startup.getBooleanExtra("recreate", false));
        assertTrue(again.isFinishing());

        ActivityController<TPDTabActivity> tabs = Robolectric.buildActivity(TPDTabActivity.class).setup();
        TPDTabActivity old = tabs.get();
        // Delivering that intent to a running tab activity is expected to rebuild it, so the
        // controller then holds a different instance.
        tabs.newIntent(startup);
        idle();
        assertNotSame(old, tabs.get());
    }

    @Test
    public void permissionCellOnlyWhereAGuideIsSupported() {
        // With the default build manufacturer, the permission cell is hidden.
        assertEquals(View.GONE, page(start()).findCellByKey("permission").getVisibility());

        // A manufacturer that has a guide makes the cell visible, and tapping it starts the
        // accessibility permission guide.
        ShadowBuild.setManufacturer("Xiaomi");
        SettingsCommonActivity activity = start();
        View permission = page(activity).findCellByKey("permission");
        assertEquals(View.VISIBLE, permission.getVisibility());
        permission.performClick();
        assertEquals(AccessibilityPermissionProcessHaiLaiDianActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOnlyWhenLoggedIn_confirmLogsOutAndGoesBack() {
        // Before login, the last row, which holds the logout button, is hidden.
        ViewGroup extra = (ViewGroup) lastRow(start());
        assertEquals(View.GONE, extra.getVisibility());

        AccountUtil.login(RuntimeEnvironment.getApplication(), "test");
        // Login completes asynchronously, so the test waits until it reports logged in.
        waitFor(AccountUtil::isLogged);
        // A nonzero dial style is stored so the test can see logout reset it to 0.
        PrefUtil.setKey("dial_style", 1);
        SettingsCommonActivity activity = start();
        ViewGroup logout = (ViewGroup) lastRow(activity);
        assertEquals(View.VISIBLE, logout.getVisibility());
        assertEquals("退出登录", ((TextView) logout.getChildAt(0)).getText().toString());

        logout.getChildAt(0).performClick();
        TDialog dialog = (TDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the account stays logged in.
        dialog.findViewById(R.id.negativeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AccountUtil.isLogged());

        logout.getChildAt(0).performClick();
        dialog = (TDialog) ShadowDialog.getLatestDialog();
        // Confirming logs out, resets dial_style to 0, sets a manual-logout flag in the
        // essential_pref file and finishes the activity.
        dialog.findViewById(R.id.positiveBtn).performClick();
        idle();
        assertFalse(AccountUtil.isLogged());
        assertEquals(0, PrefUtil.getKeyInt("dial_style", -1));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("essential_pref", 0).getBoolean("log_out_manually", false));
        assertTrue(activity.isFinishing());
    }

    private static View lastRow(SettingsCommonActivity activity) {
        // The page's first child is the cell container, and the logout row is its last child.
        ViewGroup container = (ViewGroup) page(activity).getChildAt(0);
        return container.getChildAt(container.getChildCount() - 1);
    }

    @Test
    public void listCellsMapStoredValuesToEntries() {
        // Out-of-range values: a stored size of 9 shows the last entry. An unknown sex value falls
        // back to the first entry and is replaced in preferences by an empty string.
        PrefUtil.setKey("character_size", 9);
        PrefUtil.setKey("nearby_persons_look_sex", "nobody");
        SettingsCommonPage page = page(start());
        assertEquals("超大", ((SettingsListIntegerCell) page.findCellByKey("character_size")).getValueText().toString());
        assertEquals("全部", ((SettingsListStringCell) page.findCellByKey("nearby_persons_look_sex")).getValueText().toString());
        assertEquals("", PrefUtil.getKeyString("nearby_persons_look_sex", null));

        // A negative size shows the first entry, but getCurrentUserChoose still returns the raw
        // -3, so only the label falls back.
        PrefUtil.setKey("character_size", -3);
        SettingsListIntegerCell size = (SettingsListIntegerCell) page(start()).findCellByKey("character_size");
        assertEquals("标准", size.getValueText().toString());
        assertEquals(-3, size.getCurrentUserChoose());
    }

    @Test
    public void styleableIsReadByIndex() {
        // Pins the attribute indices that the cell code reads by position. Adding or reordering
        // attributes in the styleable changes these numbers.
        assertEquals(6, R.styleable.SettingsCommonCell_defaultValue);
        assertEquals(7, R.styleable.SettingsCommonCell_defaultValueInt);
        assertEquals(13, R.styleable.SettingsCommonCell_entryValues);
    }
}
