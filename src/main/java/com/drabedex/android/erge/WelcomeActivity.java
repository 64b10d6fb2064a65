/*
 * Startup splash screen that picks one launch path from the ad settings and normally ends by
 * opening MainActivity or the update screen. onCreate reads the installed versionCode and then
 * calls setupLaunch, which queries AdConfig for groups 0, 1 and 2. It then does one of three
 * things: loads an SDK splash into adsLayout, shows the in-house ADX splash with a six-step
 * countdown, or shows a server-configured banner image with a three-step countdown. The banner
 * path hands off to startDownloadsOrUpdate, which either opens MyUpdateActivity or resumes
 * unfinished downloads and offers a client update. pendingExit, set by onResume, onPause and
 * leaveSplash, holds the SDK splash's exit until the activity is back in the foreground.
 */
package com.drabedex.android.erge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.g_2;
import com.baidu.mobads.h_2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.drabedex.android.childDanceClassic.adszm.ZMWebActivity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdEntity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdLoader;
import com.drabedex.android.erge.common.AdConfig;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.down.ServiceSongData;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.songsEnglish.proguard.DownloadProgressListener;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsEnglish.proguard.UpdateDownloadTask;
import com.drabedex.android.songsgroup2.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements DownloadProgressListener {

    RelativeLayout bannerLayout;
    RelativeLayout adsLayout;
    Button nextButton;
    Context context;
    private ClientVersion clientVersion;
    /**
     * Filled from the package info in onCreate and compared with the stored client version in
     * checkClientVersion; it stays 0 if the package lookup fails.
     */
    private int versionCode = 0;
    int bannerDelay = 100;
    int unusedDelay = 1000;

    /**
     * Both Baidu values are filled by setupLaunch from AdConfig before loadBaiduSplash reads them.
     */
    String baiduAppId = "";
    String baiduAdPlaceId = "";

    private TextView skipText;//跳过 广告
    private TTAdNative ttAdNative;
    /**
     * Drives the ADX splash countdown: each message lowers countdown by one and shows it, and
     * reaching 0 stops the task and opens MainActivity.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countdown--;
            // Starting from 6, the first tick shows 5) and the sixth tick shows 0) and leaves, so
            // the ADX splash ends about 5 seconds after the first post.
            if (countdown == 0) {
                skipText.setText(countdown + ")");
                // 移除指定的runable
                countdownHandler.removeCallbacks(countdownTask);
                // 启动主页面
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                skipText.setText(countdown + ")");
            }
        }
    };
    private int countdown = 6;
    /**
     * Re-posts itself every second, so it runs until one of the exit paths removes it from
     * countdownHandler.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            countdownHandler.sendEmptyMessage(1);
            // 延迟执行当前runable代码
            countdownHandler.postDelayed(countdownTask, 1000);
        }
    };

    /**
     * Code id for the loadTtSplash request, taken from AdConfig.adSecondaryId in setupLaunch.
     */
    private String ttCodeId = "";



    private void showMessage(String msg) {
        showToast(msg);
    }

    /**
     * True while the activity is resumed or once a deferred leave is pending; leaveSplash
     * navigates only when it is already true.
     */
    public boolean pendingExit = false;

    /**
     * Parses in the device's default time zone, and returns 0 when the text does not match the
     * pattern so callers can treat 0 as no time set.
     */
    private long parseTime(String str) {
        long result = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            result = df.parse(str).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Needs bannerLayout, adsLayout and context, so onCreate must set them before calling this.
     */
    private void setupLaunch() {
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on Next stops the banner countdown so the tick handler cannot also
                // navigate, then leaves after goToMainDelayed's one-second wait.
                tickHandler.removeCallbacks(tickTask);
                goToMainDelayed();
            }
        });

        // checkClientVersion starts this service again later, and the MyUpdateActivity path stops
        // it.
        startService(new Intent(this, ServiceSongData.class));

        // Groups 0, 1 and 2 select the Baidu, TT and ADX paths; when both 0 and 1 are on, the TT
        // splash wins, and ADX is used only when neither is on.
        boolean isBaidu = AdConfig.getInstance().isAdEnabledForGroup(context, 0);
        boolean isTT = AdConfig.getInstance().isAdEnabledForGroup(context, 1);
        boolean isAdx = AdConfig.getInstance().isAdEnabledForGroup(context, 2);
        // 显示开屏优先
        if (isBaidu && isTT) {
            // 同时开启时优先头条广告
            Log.e("====4=", "");
            // The TT and Baidu branches share the same AdConfig.adSecondaryId, used by TT as its
            // code id and by Baidu as its place id.
            bannerLayout.setVisibility(View.VISIBLE);
            isTT= AdConfig.getInstance().isAdEnabledForGroup(context, 1);
            ttCodeId = AdConfig.getInstance().adSecondaryId;
            loadTtSplash();
        } else if (isBaidu) {
            Log.e("====4=","=====52====");
            bannerLayout.setVisibility(View.VISIBLE);
            isBaidu= AdConfig.getInstance().isAdEnabledForGroup(context, 0);
            baiduAppId= AdConfig.getInstance().adPrimaryId;
            baiduAdPlaceId = AdConfig.getInstance().adSecondaryId;
            loadBaiduSplash();
        } else if (isTT) {
            Log.e("====4=", "");
            bannerLayout.setVisibility(View.VISIBLE);
            isTT= AdConfig.getInstance().isAdEnabledForGroup(context, 1);
            ttCodeId = AdConfig.getInstance().adSecondaryId;
            loadTtSplash();
        } else {
            // With no ad group enabled, the banner path runs instead, reading its image and time
            // window from stored DownloadUtils keys.
            if (isAdx) {
                Log.e("====4=","=====54====");
                bannerLayout.setVisibility(View.VISIBLE);
                showAdxSplash();
            } else {
                Log.e("====4=","=====55====");
                // 使用服务器启动图片展示
                showBannerSplash();
            }
        }
    }

    /**
     * Shows the ad layout at once with a skip button, starts the countdown, and only then requests
     * the ad, so the countdown still ends the splash if the ad never arrives.
     */
    private void showAdxSplash() {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adsRl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final View view = LayoutInflater.from(context).inflate(R.layout.ac_welcome_kp, null);
        relativeLayout.addView(view, layoutParams);

        skipText = (TextView) view.findViewById(R.id.tv_btn_tg);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除指定的runable
                countdownHandler.removeCallbacks(countdownTask);
                // 启动主页面
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // The first tick comes after 10 ms, so the skip text changes almost immediately.
        countdownHandler.postDelayed(countdownTask, 10);

        boolean isAdx= AdConfig.getInstance().isAdEnabledForGroup(context, 2);
        String secondaryId = AdConfig.getInstance().adSecondaryId;
        Log.e("====4==",secondaryId+"");
        final XWAdLoader loader = new XWAdLoader();
        // A failed load leaves at once, while an empty or null list is simply ignored and the
        // countdown decides when to leave.
        loader.loadAd("", secondaryId, context, new XWAdLoader.XWAdCallback() {
            @Override
            public void onAdLoaded(List<XWAdEntity> list) {
                if (list!=null&&list.size()>0){
                    final XWAdEntity entity=list.get(0);
                    ImageView ivAdx = (ImageView) view.findViewById(R.id.iv_kp);
                    // A null or empty image URL falls back to the bundled splash drawable.
                    if (entity.getImgurl()!=null&&!entity.getImgurl().equals("")){
                        ImageLoader.loadImage(context, ivAdx, entity.getImgurl(), R.drawable.splash);
                    }else{
                        ivAdx.setImageResource(R.drawable.splash);
                    }

                    // 上报展示点
                    List<String> impTrackers = entity.getImps();

                    // Every impression URL of the first entity is reported as soon as it is bound,
                    // before any user action.
                    if (impTrackers != null && impTrackers.size() > 0) {
                        for (String url :impTrackers) {
                            loader.reportImpression(url);
                        }
                    }
                    // Records the "x,y" of each press and release through
                    // DownloadUtils.saveStringByKey; returning false lets the click listener below
                    // still receive the tap.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    DownloadUtils.saveStringByKey(context, event.getX()+","+event.getY(), "");
                                    break;

                                case MotionEvent.ACTION_UP:
                                    DownloadUtils.saveStringByKey(context, event.getX()+","+event.getY(), "");
                                    break;

                                default:
                                    break;
                            }
                            return false;
                        }
                    });

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            List<String> clicks =entity.getClicks();

                            // Both the click list and the durls list go through reportClick, each
                            // URL once per tap.
                            if (clicks!=null&&clicks.size()>0){
                                for (String url :clicks){
                                    loader.reportClick(context, url);
                                }
                            }
                            List<String> durls =entity.getDurls();

                            if (durls!=null&&durls.size()>0){
                                for (String url :durls){
                                    loader.reportClick(context, url);
                                }
                            }
                            // The countdown is removed before navigating so its handler cannot
                            // start MainActivity a second time.
                            countdownHandler.removeCallbacks(countdownTask);
                            // 启动主页面
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            // The web page for adct 1 or 2 is started after MainActivity, so it
                            // opens on top of it; any other adct value opens only MainActivity.
                            int adct=entity.getAdct();
                            switch (adct) {
                                case 1:
                                    Intent intent1 = new Intent(context, ZMWebActivity.class);
                                    // 传递Intent中的数据
                                    intent1.putExtra("url",entity.getCurl());
                                    context.startActivity(intent1);
                                    break;

                                case 2:
                                    Intent intent2 = new Intent(context, ZMWebActivity.class);
                                    // 传递Intent中的数据
                                    intent2.putExtra("url",entity.getCurl());
                                    context.startActivity(intent2);
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onAdFailed() {
                countdownHandler.removeCallbacks(countdownTask);
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }

    /**
     * The SDK calls back on the main thread; the 3000 passed at the end bounds the request, after
     * which onTimeout sends the user on.
     */
    private void loadTtSplash() {
        //获取TTAdNative实例
        ttAdNative = PermissionManager.getInstance().createAdNative(this);

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(ttCodeId)
                .setExpressViewAcceptedSize(1080, 1920)
                .build();
        //请求广告
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                // Error, timeout, skip and time-over each end in goToMain, so any of them leaves
                // the splash.
                Log.d("SplashActivity", String.valueOf(message));
                showMessage(message);
                goToMain();
            }

            @MainThread
            @Override
            public void onTimeout() {
                showMessage("开屏广告加载超时");
                goToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("SplashActivity", "开屏广告请求成功");
                // A null ad returns without navigating and leaves the activity on the splash
                // screen.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View view = ad.getSplashView();
                // If the view cannot be shown, the user goes straight on, but the listeners below
                // are still attached to the ad.
                if (view != null && adsLayout != null && (!WelcomeActivity.this.isFinishing())) {
                    adsLayout.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    adsLayout.addView(view);
                } else {
                    goToMain();
                }
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("SplashActivity", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("SplashActivity", "");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("SplashActivity", "");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("SplashActivity", "onAdTimeOver");
                        goToMain();
                    }
                });

                // The download listener is attached only for ads whose interaction type is a
                // download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Keeps onDownloadActive from toasting on every progress update; only the
                        // first one shows a message.
                        boolean downloadStarted = false;
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!downloadStarted) {
                                showMessage("");
                                downloadStarted = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            showMessage("");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            showMessage("");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            showMessage("");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            showMessage("");
                        }
                    });
                }

            }
        }, 3000);
    }

    /**
     * Clears the SDK view from adsLayout after starting MainActivity so it is not kept with the
     * finishing activity.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        adsLayout.removeAllViews();// clear ads on memory
        finish();
    }

    /**
     * The first call while paused only sets pendingExit, and onResume then calls back here to
     * finish. A call while resumed navigates at once, since onResume has already set the flag.
     */
    private void leaveSplash() {
        Log.d("test", "this.hasWindowFocus():" + hasWindowFocus());
        if (pendingExit) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            pendingExit = true;
        }
    }
    /**
     * Leaves without touching adsLayout, unlike goToMain.
     */
    private void finishToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void loadBaiduSplash() {
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.adsRl);
        h_2 splashADListener =
                new h_2() {

                    // 启动界面展示后的回调函数
                    @Override
                    public void a() {
                        Log.e("====4=","=====6====");
                        Log.i("======RSplashActivity", "onAdPresent");
                    }

                    // 启动界面关闭后的回调函数
                    @Override
                    public void b() {
                        Log.e("====4=","=====5====");
                        Log.i("====RSplashActivity", "onAdDismissed");
                        // This callback goes through leaveSplash so the exit waits until the
                        // activity is in the foreground again.
                        leaveSplash();
                    }

                    @Override
                    public void a(String message) {
                        Log.e("====4444=",baiduAppId+""+baiduAdPlaceId+"=====4====" + message);
                        Log.i("====RSplashActivity", message);
                        // This string callback leaves immediately through finishToMain, whatever
                        // the activity state.
                        finishToMain();
                    }

                    @Override
                    public void c() {
                        Log.e("====4=","=====7====");
                        Log.i("RSplashActivity", "");
                    }
                };
        // The static calls are made before the instance is built, and the instance renders into
        // the same adsRl container that adsLayout holds.
        AdSettings.a(false);

        g_2.a(this, baiduAppId);

        new g_2(
                this,
                bottomLayout,
                splashADListener,
                baiduAdPlaceId,
                true);
    }

    /**
     * Required by DownloadProgressListener for UpdateDownloadTask; progress updates are ignored
     * here.
     */
    @Override
    public void onProgress(int tag, int percent) {

    }

    /**
     * Runs only when no ad group is enabled, and reads the image URL, click link and show window
     * from stored DownloadUtils strings.
     */
    void showBannerSplash() {

        // 展示开屏图
        String kaipingUrl = DownloadUtils.getStringByKey(context, "ads_kaiping");
        final String kaipingLink = DownloadUtils.getStringByKey(context, "ads_kaiping_link");
        // 开屏时间
        String spTimeStart = DownloadUtils.getStringByKey(context, "ads_kaiping_start_time");
        String spTimeEnd = DownloadUtils.getStringByKey(context, "ads_kaiping_end_time");
        // A missing or malformed time gives 0 from parseTime, which fails the window test below
        // and skips the image.
        long spStart = parseTime(spTimeStart);
        long spEnd = parseTime(spTimeEnd);
        long currentTime = System.currentTimeMillis();

        ImageView bannerView = (ImageView) findViewById(R.id.banner_iv);
        // Only URLs containing "http:" count, so an address starting with "https:" falls through
        // to the bundled image branch.
        if (kaipingUrl.length() > 0 && kaipingUrl.contains("http:")) {
            if (kaipingLink.length() > 0 && kaipingLink.contains("http:")) {
                // A tap on the banner stops the countdown and finishes into CommonWebActivity, so
                // startDownloadsOrUpdate is not reached on this path.
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tickHandler.removeCallbacks(tickTask);

                        Intent intent = new Intent(context, CommonWebActivity.class);
                        intent.putExtra("url", kaipingLink);
                        context.startActivity(intent);
                        finish();
                    }
                });
            }

            // The image is shown only when both bounds are set and the current time is between
            // them, inclusive.
            if (spStart > 0 && spEnd > 0 && spStart <= currentTime && currentTime <= spEnd) {
                // 满足展示时间
                Glide.with(context)
                        .load(kaipingUrl)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                // If the image fails to load, the countdown is skipped and the
                                // update check starts at once.
                                startDownloadsOrUpdate();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // The countdown starts only once the bitmap is ready, so a slow
                                // download delays it. Returning false lets Glide still call the
                                // empty target below.
                                bannerView.setImageBitmap(resource);
                                nextButton.setVisibility(View.VISIBLE);
                                tickHandler.postDelayed(tickTask, intervalMs);
                                return false;
                            }
                        })
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                                // the listener has shown the bitmap
                            }
                        });
            } else {
                // Outside the show window the user goes on to MainActivity after one second,
                // without startDownloadsOrUpdate.
                goToMainDelayed();
            }
        } else {
            // With no usable image URL, the banner is hidden and the update check starts right
            // away.
            bannerView.setVisibility(View.GONE);
            bannerView.setImageResource(R.drawable.splash);
            startDownloadsOrUpdate();
        }
    }

    /**
     * Records every press and release on the whole screen as an "x,y" string before normal
     * dispatch, and consumes nothing itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DownloadUtils.saveStringByKey(this, ev.getX()+","+ev.getY(), "");
                break;

            case MotionEvent.ACTION_UP:
                DownloadUtils.saveStringByKey(this, ev.getX()+","+ev.getY(), "");
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    void startDownloadsOrUpdate() {
        LogUtil.log("====WelcomeActivity=====");
        // A stored "my_update1" of 0 sends the user to MyUpdateActivity after one second;
        // ServiceSongData is stopped first.
        if (DownloadUtils.getInt(this, "my_update1") == 0) {
            Handler h = new Handler();
            // 1秒后，执行里面的run方法
            h.postDelayed(new Runnable() {
                public void run() {
                    LogUtil.log("====WelcomeActivity2=====");
                    stopService(new Intent(WelcomeActivity.this, ServiceSongData.class));
                    Intent intent = new Intent(WelcomeActivity.this, MyUpdateActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1000);// 1秒

        } else {
            // manually load unfinished downloads
            List<FileModel> unfinishedList = FileDao.queryFiles(context, " states = 0 and progress = -1 ");
            // Each row with states 0 and progress -1 is restarted, and its list index is passed to
            // DownloadService.launchDownload as the first int.
            for (int i = 0; i < unfinishedList.size(); i++) {
                FileModel model = unfinishedList.get(i);
                DownloadService.launchDownload(this, i, model.getUrl(), model);
            }
            checkClientVersion();
        }
    }

    /**
     * The first stored client version decides: if it is higher than versionCode, a dialog offers
     * the download; otherwise the user goes on. Any exception also goes on.
     */
    void checkClientVersion() {
        // 程序启动后判断是否有新版本可以更新
        try {
            startService(new Intent(this, ServiceSongData.class));
            List<ClientVersion> clientVersionList = FileDao.queryClientVersions(context);
            if (clientVersionList.size() > 0) {
                clientVersion = clientVersionList.get(0);
                // The stored text "3.0" would make Integer.valueOf throw, so it is rewritten to
                // 30. For example, with versionCode 29, the stored 30 triggers the dialog.
                if (clientVersion.getAndroid_version().equals("3.0")) {
                    clientVersion.setAndroid_version("30");
                }
                if (clientVersion != null && clientVersion.getAndroid_version() != null
                        && !clientVersion.getAndroid_version().equals("")
                        && versionCode < (Integer.valueOf(clientVersion.getAndroid_version()))) {
                    new AlertDialog.Builder(this).setTitle("").setMessage("检测到新版本,点击确定进行下载!")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming starts the download task with this activity as
                                    // context and progress listener; this branch itself does not
                                    // navigate.
                                    new UpdateDownloadTask(WelcomeActivity.this, WelcomeActivity.this, 5).execute(
                                            clientVersion);
                                }
                            })
                            .setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    goToMainDelayed();
                                }
                            })
                            .show();
                } else {
                    goToMainDelayed();
                }
            } else {
                goToMainDelayed();
            }
        } catch (Exception e) {
            // Any failure, such as a version string that is not an integer, still leads to
            // MainActivity.
            goToMainDelayed();
        }
    }

    /**
     * A fresh main-thread Handler posts the jump after 1000 ms, so callers return at once and the
     * splash stays up for that second.
     */
    void goToMainDelayed() {
        Handler h = new Handler();
        // 1秒后，执行里面的run方法
        h.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);// 1秒

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_welcome);
        context = this;
        bannerLayout = (RelativeLayout) findViewById(R.id.rel_banner);
        adsLayout = (RelativeLayout) findViewById(R.id.adsRl);
        CrashReport.initCrashReport(getApplicationContext());

        TextView name = (TextView) findViewById(R.id.tv_name);
        String deyou = getResources().getString(R.string.app_name2);
        String yue = " 2015";
        String v = "";
        try {
            String pkName = this.getPackageName();
            String versionName =
                    this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            // versionCode is read here, before setupLaunch, so checkClientVersion can compare
            // against it.
            versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            v = deyou + yue;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        name.setText("");
        // MyApplication keeps its own reference to this activity through addActivity.
        MyApplication.getInstance().addActivity(this);

        setupLaunch();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, a leaveSplash call only marks the exit as pending instead of navigating.
        pendingExit = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从广告页返回时直接进入主页面
        if (pendingExit) {
            // A leave that was requested while paused is carried out here; since the flag is
            // already true, leaveSplash navigates.
            leaveSplash();
        }
        pendingExit = true;
    }


    /**
     * intervalMs spaces the banner ticks, and tickCount counts them from 0 to 3.
     */
    int intervalMs = 1000;
    int tickCount = 0;

    /**
     * Shows 3 - tickCount on the Next button, so the ticks show 2, 1 and 0. At the third tick,
     * about three seconds after the image appears, it stops the task and runs
     * startDownloadsOrUpdate.
     */
    Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            nextButton.setText("" + (3 - tickCount) + "");
            if (tickCount == 3) {
                // go next; the countdown ends here
                tickHandler.removeCallbacks(tickTask);
                startDownloadsOrUpdate();
            }
        }
    };

    /**
     * Counts before sending, so the first message already sees tickCount 1; it keeps re-posting
     * until tickHandler's callbacks are removed.
     */
    Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            tickHandler.sendEmptyMessage(0);
            tickHandler.postDelayed(this, intervalMs);
        }
    };

}
