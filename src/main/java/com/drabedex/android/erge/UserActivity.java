/*
 * Shows the profile screen: onCreate sets the layout, then initViews, initData and initListeners
 * run in that order, and one click handler routes by view id to close, to open UserUpdateActivity
 * or to open MyCoreListActivity.
 */
package com.drabedex.android.erge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabedex.android.songsgroup2.R;

public class UserActivity extends BaseActivity implements View.OnClickListener {


    TextView titleView;
    ImageView backImg;
    Context context;
    TextView rightText;
    RelativeLayout coreLayout;
    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        backImg = (ImageView) findViewById(R.id.back_img);
        // The right-hand text is looked up inside the bar_right view, not the whole layout.
        rightText = (TextView) findViewById(R.id.bar_right).findViewById(R.id.right_tv);
        coreLayout = (RelativeLayout) findViewById(R.id.core_rel);

    }

    @Override
    protected void initData() {
        backImg.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("个人信息");
    }

    @Override
    protected void initListeners() {

        backImg.setOnClickListener(this);
        rightText.setOnClickListener(this);
        coreLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.back_img){
            finish();
        }else if(v.getId()==R.id.right_tv){
            // context is assigned in onCreate before initListeners attaches this handler, so it is
            // set by the time any click arrives.
            Intent intent =new Intent(context,UserUpdateActivity.class);
            context.startActivity(intent);

        }else if(v.getId()==R.id.core_rel){
            Intent intent =new Intent(context,MyCoreListActivity.class);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_user);
        context=this;
        initViews();
        initData();
        initListeners();

    }



}
