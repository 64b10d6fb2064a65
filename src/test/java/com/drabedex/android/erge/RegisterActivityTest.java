/*
 * Exercises RegisterActivity's form through views found by id. The code button sends the phone
 * number to the local server started by TestSupport.server, then counts down on the main looper's
 * clock. The ok button checks the phone, code, password and repeat fields in that order, and a
 * failure shows a toast and focuses the field. The eye icon switches both password fields between
 * shown and hidden.
 */
package com.drabedex.android.erge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drabedex.android.songsgroup2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * JUnit makes a new instance for each test method, so every test starts with its own freshly
     * set up activity.
     */
    RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    EditText edit(int id, String text) {
        EditText e = (EditText) activity.findViewById(id);
        e.setText(text);
        return e;
    }

    /** Fills the form, taps ok; the toast shown (null for none) and checks that {@code focus} (0: any) has the focus. */
    String submit(String phone, String code, String pwd, String pwd2, int focus) {
        edit(R.id.phone_number_et, phone);
        edit(R.id.code_et, code);
        edit(R.id.password_et, pwd);
        edit(R.id.password_et_2, pwd2);
        // Focus first goes to a field other than the expected one, so the later isFocused check
        // proves the click moved it. With focus 0 it parks on code_et and nothing is checked.
        activity.findViewById(focus == R.id.code_et ? R.id.phone_number_et : R.id.code_et).requestFocus();
        // Toasts are cleared first, so a null result means this click showed no toast at all.
        ShadowToast.reset();
        activity.findViewById(R.id.ok_btn).performClick();
        assertTrue(focus == 0 || activity.findViewById(focus).isFocused());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void getCodeAsksTheServerAndCountsThirtySeconds() throws Exception {
        TestSupport.server();
        Button code = (Button) activity.findViewById(R.id.code_btn);
        edit(R.id.phone_number_et, "13800138000");
        code.performClick();
        assertFalse(code.isEnabled());
        // Right after the click the button is disabled and shows a count of 0, before any server
        // reply.
        assertEquals("重新发送(0)", code.getText().toString());
        // idleUntil runs the looper without moving its clock, waiting up to 10 s of real time for
        // the server's reply to produce the toast.
        assertTrue(TestSupport.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // After 29 s of looper time the label shows 29. One more second re-enables the button and
        // restores its first label, so the countdown lasts 30 s.
        TestSupport.idle(29000);
        assertFalse(code.isEnabled());
        assertEquals("重新发送(29)", code.getText().toString());
        TestSupport.idle(1000);
        assertTrue(code.isEnabled());
        assertEquals("获取验证码", code.getText().toString());
        // Five further seconds change nothing, and an idle looper shows no timer is still being
        // posted.
        TestSupport.idle(5000);
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void formRefusesEachBadFieldWithItsToastAndFocus() {
        String phoneError = "手机号码输入有误！";
        // empty, not 11 characters, not the pattern
        for (String bad : new String[]{"", "1380013800", "12800138000"}) {
            // The bad input is the assertion message, so a failure names which of the three phone
            // values got through.
            assertEquals(bad, phoneError, submit(bad, "123456", "secret", "secret", R.id.phone_number_et));
        }
        // 15800138000 passes the phone check, so the refusal here comes from the five-digit code.
        assertEquals("验证号输入有误!", submit("15800138000", "12345", "secret", "secret", R.id.code_et));
        assertEquals("密码输入有误!", submit("13800138000", "123456", "12345", "12345", R.id.password_et));
        // The repeat differs from the password only in letter case, and that is enough to refuse
        // it.
        assertEquals("重复密码输入有误!", submit("13800138000", "123456", "secret", "secreT", R.id.password_et_2));
        assertNull(submit("13800138000", "123456", "secret", "secret", 0));

        // a refused phone asks for no code
        edit(R.id.phone_number_et, "12800138000");
        ShadowToast.reset();
        activity.findViewById(R.id.code_btn).performClick();
        assertEquals(phoneError, ShadowToast.getTextOfLatestToast());
        // The refused phone leaves the code button enabled, so no countdown started.
        assertTrue(activity.findViewById(R.id.code_btn).isEnabled());
    }

    @Test
    public void eyeShowsAndHidesBothPasswords() {
        ImageView eye = (ImageView) activity.findViewById(R.id.hide_pass_iv);
        EditText p1 = edit(R.id.password_et, "secret"), p2 = edit(R.id.password_et_2, "secret");
        // The first click shows both passwords and sets the ic_pwd_show icon, and the second click
        // restores hiding and ic_pwd_hide.
        eye.performClick();
        assertTrue(p1.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertTrue(p2.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.ic_pwd_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
        eye.performClick();
        assertTrue(p1.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(p2.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_pwd_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }
}
