/*
 * Shows the profile edit screen with a back button and a birthday row; onCreate sets up views,
 * data and listeners in that order, and one click handler routes by view id.
 */
package com.drabedex.android.erge;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songsgroup2.R;

public class UserUpdateActivity extends BaseActivity implements View.OnClickListener {


    TextView titleView;
    ImageView backImg;
    RelativeLayout birthdayLayout;
    Context context;

    InputMethodManager inputMethodManager;

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backImg = (ImageView) findViewById(R.id.back_img);
        birthdayLayout = (RelativeLayout) findViewById(R.id.rel_user_birthday);

    }

    @Override
    protected void initData() {

        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("编辑个人信息");
        // Needed by the back button to close the soft keyboard before leaving.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void initListeners() {

        backImg.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            // The keyboard is hidden first and finish runs 300 ms later on a new handler, giving
            // the keyboard time to close before the screen goes.
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserUpdateActivity.this.finish();
                }
            }, 300);

        } else if (v.getId() == R.id.rel_user_birthday) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            // Shown first, then its window is given the date picker layout and pinned to the
            // bottom of the screen.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.date_pick_view);
            window.setGravity(Gravity.BOTTOM);
            //设置弹出窗动画

            window.setWindowAnimations(R.style.date_picker_Animation);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user_update);
        context = this;
        initViews();
        initData();
        initListeners();

    }


}
