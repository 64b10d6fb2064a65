/*
 * Drives a sign-up screen, with onCreate running initViews, initData and initListeners in that
 * order so views exist before listeners are attached. One click handler reads the phone field on
 * every click. It then either leaves after hiding the keyboard, sends an SMS code through SmsTask
 * and starts a resend countdown, checks the form, or toggles password visibility. The countdown is
 * countdownRunnable, which reposts itself on the shared handler every resendInterval ms until it
 * reaches 30, and onDestroy cancels it.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabedex.android.songsEnglish.proguard.SmsResultListener;
import com.drabedex.android.songsEnglish.proguard.SmsTask;
import com.drabedex.android.songsgroup2.R;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, SmsResultListener {

    InputMethodManager inputMethodManager;
    TextView titleView;
    ImageView backImg;
    ImageView hidePassImg;
    Button codeButton;
    Button okButton;
    EditText phoneEdit;
    EditText codeEdit;
    EditText passwordEdit;
    EditText passwordEdit2;
    Context context;
    String phone = "";
    /**
     * Milliseconds between countdown ticks, so the label changes once a second and the resend lock
     * lasts 30 ticks, about 30 seconds.
     */
    int resendInterval = 1000;
    int countdown = 0;
    boolean passwordVisible = false;
    SmsTask smsTask;

    /**
     * An empty string gives false before lengths are compared, e.g. ("", 0) is false; s must not
     * be null.
     */
    public static boolean hasLength(String s, int length) {
        if (s.isEmpty()) {
            return false;
        } else {
            return s.length() == length;
        }
    }


    /**
     * Needs a leading 1, then one of 3, 4, 5, 7 or 8, then exactly nine digits, eleven in all;
     * matches() tests the whole string, so "13812345678" passes while "12812345678" fails.
     */
    public static boolean isPhoneNumber(String telNumber) {
        if (TextUtils.isEmpty(telNumber)) {
            return false;
        }
        String regex = "[1][34578]\\d{9}";
        return telNumber.matches(regex);
    }

    private boolean checkPhone(String phone) {
        if ((!hasLength(phone, 11)) || (!isPhoneNumber(phone))) {
            Toast.makeText(RegisterActivity.this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
            return false;
        } else
            return true;
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        backImg = (ImageView) findViewById(R.id.back_img);
        codeButton = (Button) findViewById(R.id.code_btn);
        okButton = (Button) findViewById(R.id.ok_btn);
        phoneEdit = (EditText) findViewById(R.id.phone_number_et);
        hidePassImg = (ImageView) findViewById(R.id.hide_pass_iv);
        codeEdit = (EditText) findViewById(R.id.code_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        passwordEdit2 = (EditText) findViewById(R.id.password_et_2);

    }

    @Override
    public void onResult(int tag, int type) {

        // Tag 6 is the value given to the SmsTask constructor in sendVerificationCode, so only
        // that task's results with type 1 reach notifySuccess.
        if (tag == 6 && type == 1) {

            smsTask.notifySuccess();
        }
    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("用户注册");
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initListeners() {

        backImg.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        hidePassImg.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    void sendVerificationCode() {

        // A new task is made for each send, so onResult acts on the latest one.
        smsTask = new SmsTask(this, context, 6);
        smsTask.setShowDialog(false);
        smsTask.execute(new String[]{phone});
    }

    @Override
    public void onClick(View v) {
        // Read before the id checks so checkPhone and sendVerificationCode see the current text.
        phone = phoneEdit.getText().toString();

        if (v.getId() == R.id.back_img) {
            // The keyboard is hidden first and finish waits 300 ms so it can close; this local
            // handler shadows the field only in this branch.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegisterActivity.this.finish();
                }
            }, 300);

        } else if (v.getId() == R.id.code_btn) {
            if (!checkPhone(phone))
                return;

            sendVerificationCode();
            countdown = 0;
            codeButton.setEnabled(false);
            codeButton.setBackgroundResource(R.drawable.button_gray_selector);
            codeButton.setText("重新发送(" + countdown + ")");

            // Uses the handler field; the first tick comes one interval after the send.
            handler.postDelayed(countdownRunnable, resendInterval);


        } else if (v.getId() == R.id.ok_btn) {
            System.out.println("========");
            View focusView;
            // Checks stop at the first failure and focus that field: phone, then a code of six or
            // more trimmed characters, then a password of six or more, then both passwords equal
            // after trimming.
            if (!checkPhone(phone)) {
                focusView = phoneEdit;
                focusView.requestFocus();
            } else if (codeEdit.getText().toString().trim().length() < 6) {
                Toast.makeText(context, "验证号输入有误!", Toast.LENGTH_SHORT).show();
                focusView = codeEdit;
                focusView.requestFocus();
            } else if (passwordEdit.getText().toString().trim().length() < 6) {
                Toast.makeText(context, "密码输入有误!", Toast.LENGTH_SHORT).show();
                focusView = passwordEdit;
                focusView.requestFocus();
            } else if (!passwordEdit.getText().toString().trim().equals(passwordEdit2.getText().toString().trim())) {
                Toast.makeText(context, "重复密码输入有误!", Toast.LENGTH_SHORT).show();
                focusView = passwordEdit2;
                focusView.requestFocus();
            } else {

                return;
            }

        } else if (v.getId() == R.id.hide_pass_iv) {
            // Both password fields get the same transformation so they stay in step.
            passwordVisible = !passwordVisible;

            if (passwordVisible) {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                passwordEdit2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                hidePassImg.setImageResource(R.drawable.ic_pwd_show);
            } else {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passwordEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                hidePassImg.setImageResource(R.drawable.ic_pwd_hide);
            }
        }
    }

    Runnable countdownRunnable = new Runnable() {
        public void run() {

            // Reposts before updating; at 30 removeCallbacks cancels the repost just queued.
            handler.postDelayed(this, resendInterval);

            countdown = countdown + 1;
            System.out.println("======" + countdown);
            codeButton.setText("重新发送(" + countdown + ")");
            if (countdown == 30) {
                handler.removeCallbacks(countdownRunnable);
                codeButton.setEnabled(true);
                codeButton.setBackgroundResource(R.drawable.button_item_selector);
                codeButton.setText("获取验证码");
            }
        }
    };
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_register);
        context = this;

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancels any pending tick so the countdown stops touching views after destruction.
        handler.removeCallbacks(countdownRunnable);
    }
}
