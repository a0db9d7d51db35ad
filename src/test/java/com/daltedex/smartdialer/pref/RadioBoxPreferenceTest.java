/*
 * Tests RadioBoxPreference as a radio group. Three items share the key dial_style with values 0, 1
 * and 2. A click stores the clicked item's value and unchecks its siblings, both in the preference
 * objects and in the list rows. The stored value picks the checked item on a new screen, an absent
 * key checks item 0, and a destroyed screen's items can be garbage collected. Host builds the
 * screen in code from Robolectric attribute sets.
 */
package com.daltedex.smartdialer.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ListView;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;

public class RadioBoxPreferenceTest extends AppTest {

    /** A plain preference screen of the app with one radio group. */
    public static class Host extends PreferenceActivity {
        /**
         * Kept as a field so the tests can read each item's checked state directly.
         */
        RadioBoxPreference[] mItems = new RadioBoxPreference[3];

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            for (int i = 0; i < mItems.length; i++) {
                // Every item uses the same key and differs only in radioValue, which is what makes
                // the three items one group.
                AttributeSet attrs = Robolectric.buildAttributeSet()
                        .addAttribute(android.R.attr.key, "dial_style")
                        .addAttribute(android.R.attr.title, "style " + i)
                        .addAttribute(R.attr.radioValue, String.valueOf(i))
                        .build();
                mItems[i] = new RadioBoxPreference(this, attrs);
                screen.addPreference(mItems[i]);
            }
            setPreferenceScreen(screen);
        }
    }

    /**
     * ListView rows exist only after measure and layout, so the list is laid out at 720×1280
     * first; a row's position equals its item index because the screen holds nothing else.
     */
    private static boolean shownChecked(Host host, int position) {
        ListView list = host.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return ((Checkable) list.getChildAt(position).findViewById(R.id.checkbox_enable)).isChecked();
    }

    @Test
    public void clickStoresValueAndUnchecksSiblings() {
        // Stored as an int before the screen is built, so onCreate sees value 1.
        PrefUtil.setKey("dial_style", 1);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(host.mItems[1].isChecked());
        assertFalse(host.mItems[0].isChecked());
        assertTrue(shownChecked(host, 1));

        shadowOf(host.getListView()).performItemClick(2);
        // The default -1 makes an absent key fail this check.
        assertEquals(2, PrefUtil.getKeyInt("dial_style", -1));
        assertTrue(host.mItems[2].isChecked());
        assertFalse(host.mItems[1].isChecked());
        assertFalse(host.mItems[0].isChecked());
        assertTrue(shownChecked(host, 2));
        assertFalse(shownChecked(host, 1));

        // A second screen reads the stored 2 and checks only that item.
        Host again = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(again.mItems[2].isChecked());
        assertFalse(again.mItems[1].isChecked());
    }

    @Test
    public void missingKeyChecksTheZeroItem() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertTrue(host.mItems[0].isChecked());
        assertFalse(host.mItems[2].isChecked());
    }

    @Test
    public void aClosedScreensItemsAreNotKept() {
        WeakReference<RadioBoxPreference> item = closedScreensItem();
        // System.gc() is only a request, so it is tried up to 20 times, stopping as soon as the
        // reference clears.
        for (int i = 0; i < 20 && item.get() != null; i++) {
            System.gc();
        }
        assertNull(item.get());
    }

    /**
     * Kept in its own method so that no local variable in the test still refers to the activity or
     * the item when collection is tried.
     */
    private static WeakReference<RadioBoxPreference> closedScreensItem() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        WeakReference<RadioBoxPreference> item = new WeakReference<>(controller.get().mItems[0]);
        controller.pause().stop().destroy();
        return item;
    }
}
