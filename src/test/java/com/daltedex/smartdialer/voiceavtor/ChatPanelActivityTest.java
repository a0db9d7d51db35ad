package com.daltedex.smartdialer.voiceavtor;

import static com.daltedex.smartdialer.nearby.NearbyTestUtil.app;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.click;
import static com.daltedex.smartdialer.nearby.NearbyTestUtil.until;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.smartdialer.voiceavtor.util.ChatUtil;
import com.tordabex.matrix_sleep.AppTest;
import com.tordabex.matrix_sleep.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.NearbyRoutes;

public class ChatPanelActivityTest extends AppTest {
    private static ChatPanelActivity open() {
        Intent intent = new Intent(app(), ChatPanelActivity.class).putExtra(ChatPanelActivity.EXTRA_USER_ID, "u2002");
        return Robolectric.buildActivity(ChatPanelActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUserAndKeepsTheConversationAtTheServer() {
        NearbyRoutes.reset();
        AccountUtil.login(app(), "test");
        until(AccountUtil::isLogged);
        ChatUtil.saveUserMetaInfo("u2002", "male", null, null, "早睡的阿杰");
        ChatUtil.saveUserSource("u2002", 5);
        ChatPanelActivity first = open();
        assertEquals("早睡的阿杰", ((TextView) first.findViewById(R.id.chat_panel_nickname)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.chat_panel_source).getVisibility());
        ((EditText) first.findViewById(R.id.chat_panel_edit)).setText("你好呀");
        click(first.findViewById(R.id.chat_panel_send));
        LinearLayout messages = (LinearLayout) first.findViewById(R.id.chat_panel_messages);
        until(() -> messages.getChildCount() == 1);

        LinearLayout again = (LinearLayout) open().findViewById(R.id.chat_panel_messages);
        until(() -> again.getChildCount() == 1);
        assertEquals("你好呀", ((TextView) again.getChildAt(0)).getText().toString());
    }
}
