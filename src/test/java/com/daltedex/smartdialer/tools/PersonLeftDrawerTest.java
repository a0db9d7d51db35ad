/*
 * Follows the left drawer of the tab activity from signed out to signed in, then checks where its
 * items lead. Tapping the login tip starts sign-in, and the test waits on AccountUtil and the
 * nickname. After that, the profile, skin and settings items start their screens from the
 * application. The operation image starts the web page from the activity. Each start happens only
 * OPEN_DELAY after its tap.
 */
package com.daltedex.smartdialer.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltedex.andes.personalprofile.PersonProfileActivity;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.smartdialer.assist.SkinSelector;
import com.daltedex.smartdialer.settingspage.SettingsCommonActivity;
import com.daltedex.smartdialer.touchlife.TouchLifePageActivity;
import com.daltedex.smartdialer.v6.TPDTabActivity;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class PersonLeftDrawerTest extends AppTest {

    @Test
    public void signsInThenShowsTheUserAndOpensItsItems() {
        // The clkUrl stored here is the link the operation image opens at the end.
        PrefUtil.setKey("DrawerOperationManager_DATA_KEY", "{\"clkUrl\":\"https://cdn.example/news/invite.html\"}");
        TPDTabActivity activity = Robolectric.setupActivity(TPDTabActivity.class);
        // Runs main-looper tasks due in the first 200 ms before the signed-out views are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        PersonLeftDrawer drawer = activity.findViewById(R.id.left_drawer);
        View loginTip = drawer.findViewById(R.id.person_profile_login_tip);
        assertEquals(View.VISIBLE, loginTip.getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.person_profile_unlogin).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.person_profile_textView).getVisibility());

        loginTip.performClick();
        // Sign-in goes ahead only after OPEN_DELAY of main-looper time; waitFor then holds until
        // the account is logged in and the nickname has its expected start.
        ShadowLooper.idleMainLooper(PersonLeftDrawer.OPEN_DELAY, TimeUnit.MILLISECONDS);
        TextView nickname = drawer.findViewById(R.id.person_profile_nickname);
        waitFor(() -> AccountUtil.isLogged() && nickname.getText().toString().startsWith("睡眠达人"));
        assertEquals(View.GONE, loginTip.getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.person_profile_login).getVisibility());
        assertEquals("13800138000", ((TextView) drawer.findViewById(R.id.person_profile_number)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PersonProfileActivity.class.getName(), open(drawer, R.id.person_profile_textView, app).getComponent().getClassName());
        Intent skin = open(drawer, R.id.person_profile_modify_skin, app);
        assertEquals(SkinSelector.class.getName(), skin.getComponent().getClassName());
        // The skin selector is asked to open on tab 1; the default of 0 passed here would show
        // that the extra is missing.
        assertEquals(1, skin.getIntExtra("start_tab", 0));
        assertEquals(SettingsCommonActivity.class.getName(),
                open(drawer, R.id.person_profile_setting, app).getComponent().getClassName());
        drawer.findViewById(R.id.person_profile_operation_image).performClick();
        ShadowLooper.idleMainLooper(PersonLeftDrawer.OPEN_DELAY, TimeUnit.MILLISECONDS);
        // Unlike the items read through open(), this screen is started from the activity, so the
        // activity's shadow holds it.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchLifePageActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://cdn.example/news/invite.html", link.getStringExtra(TouchLifePageActivity.EXTRA_URL_STRING));
    }

    /** Taps an item; the screen opens OPEN_DELAY later, from the application. */
    private static Intent open(View drawer, int itemId, Application app) {
        drawer.findViewById(itemId).performClick();
        ShadowLooper.idleMainLooper(PersonLeftDrawer.OPEN_DELAY, TimeUnit.MILLISECONDS);
        return shadowOf(app).getNextStartedActivity();
    }
}
