package com.ellarel.yicall;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.ellarel.yicall.shop.Shop;
import com.ellarel.yicall.ui.SndFindPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SndFindPasswordActivityTest extends ShopTestCase {
    private Activity snd;

    private void submit(String phone, String password, String affirm) {
        ((EditText) snd.findViewById(R.id.phone_input_edit)).setText(phone);
        ((EditText) snd.findViewById(R.id.pass_input_edit)).setText(password);
        ((EditText) snd.findViewById(R.id.affirm_pass_input_edit)).setText(affirm);
        snd.findViewById(R.id.reg_btn).performClick();
    }

    @Test
    public void refusesBadInputAndAWrongCode() throws Exception {
        Intent intent = new Intent(app, SndFindPasswordActivity.class).putExtra("contactPhone", PHONE);
        snd = Robolectric.buildActivity(SndFindPasswordActivity.class, intent).setup().get();
        ((EditText) snd.findViewById(R.id.phone_input_edit)).setText("1380013800");
        snd.findViewById(R.id.get_code).performClick();
        waitForToast("请输入正确的手机号码");
        submit(PHONE, "", "abcdef");
        waitForToast("请输入密码");
        submit(PHONE, "abcdef", "");
        waitForToast("请输入确定密码");
        submit("", "abcdef", "abcdef");
        waitForToast("请输入手机号码");
        submit(PHONE, "abcde", "abcde");
        waitForToast("密码不能少于6位数");
        submit(PHONE, "abcdef", "abcdeg");
        waitForToast("两次密码必须一致");
        ((EditText) snd.findViewById(R.id.code_edit)).setText("000000");
        submit(PHONE, "abcdef", "abcdef");
        waitForToast("验证码错误");
        assertFalse(snd.isFinishing());
        assertNull(shadowOf(snd).getNextStartedActivity());
        assertEquals(Shop.md5(PASSWORD), shop.buyerByPhone(PHONE).password);
    }
}
