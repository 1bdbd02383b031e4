package com.ellarel.yicall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ellarel.yicall.ui.LoginActivity;
import com.ellarel.yicall.ui.UpdatePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdatePasswordActivityTest extends ShopTestCase {
    private UpdatePasswordActivity update;

    private void submit(String oldPassword, String newPassword, String affirm) {
        ((EditText) update.findViewById(R.id.user_input_edit)).setText(oldPassword);
        ((EditText) update.findViewById(R.id.pass_input_edit)).setText(newPassword);
        ((EditText) update.findViewById(R.id.affirm_pass_input_edit)).setText(affirm);
        update.findViewById(R.id.sub_btn).performClick();
    }

    @Test
    public void changesThePasswordLogsOutAndOpensLogin() throws Exception {
        login(PHONE, PASSWORD);
        update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        submit(PASSWORD, "abcdef", "abcdef");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return update.isFinishing();
            }
        });
        Intent next = shadowOf(update).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = app.getSharedPreferences("buyer_android", 0);
        assertFalse(sp.getBoolean("login", true));
        assertEquals("", sp.getString("buyerId", null));
        assertTrue(shop.sessions.isEmpty());
        login(PHONE, "abcdef");
        assertTrue(sp.getBoolean("login", false));
    }

    @Test
    public void refusesBadInputAWrongOldPasswordAndNoSession() throws Exception {
        update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        submit("", "abcdef", "abcdef");
        waitForToast("请输入旧密码!");
        submit(PASSWORD, "", "abcdef");
        waitForToast("请输入新密码!");
        submit(PASSWORD, "abcdef", "");
        waitForToast("请确认新密码!");
        submit(PASSWORD, "abcdef", "abcdeg");
        waitForToast("新密码和确认密码必须一致!");
        submit(PASSWORD, PASSWORD, PASSWORD);
        waitForToast("新密码不能与旧密码一致");
        submit(PASSWORD, "abcdef", "abcdef");
        waitForToast("请先登录");
        login(PHONE, PASSWORD);
        submit("654321", "abcdef", "abcdef");
        waitForToast("原密码错误");
        assertFalse(update.isFinishing());
        assertNull(shadowOf(update).getNextStartedActivity());
        assertEquals(1, shop.sessions.size());
    }
}
