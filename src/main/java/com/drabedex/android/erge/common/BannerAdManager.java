/*
 * Fills a list of banner container views with ads from several networks on a repeating timer. The
 * timer is a Handler bound to the constructing thread's looper. startRefresh posts
 * refreshRunnable, which calls refreshBanner and reposts itself every refreshInterval ms.
 * refreshBanner checks AdConfig's gate, parses the "ads_3" config, clears the containers and picks
 * one of four layouts. Each layout inflates view_banner into every container and starts loads
 * whose callbacks later show the containers. activity, bannerContainers and placeholderView are
 * static, so every instance shares the values of the latest one built.
 */
package com.drabedex.android.erge.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.a_2;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.drabedex.android.childDanceClassic.adszm.ZMWebActivity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdEntity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdLoader;
import com.drabedex.android.erge.PermissionManager;
import com.drabedex.android.songsgroup2.R;

import java.util.List;

public class BannerAdManager {

    private static Activity activity;
    private static List<View> bannerContainers;
    /**
     * Counts timer runs; the two Baidu loader fields compare against it to tell refreshes apart.
     */
    int refreshCount = 0;
    /**
     * Default 12 s. refreshBanner overwrites it from the second rule field, given in seconds.
     */
    int refreshInterval = 12 * 1000;
    private Handler handler = new Handler();

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // 调用展示信息流广告的方法
            refreshBanner();
            // 继续定时刷新
            handler.postDelayed(this, refreshInterval);
            // The repost comes after refreshBanner, so an interval read by this refresh already
            // sets the next delay. The count rises only after all loads of this run have started,
            // so they all record the same value.
            refreshCount++;
        }
    };

    /**
     * Writes the static fields, which also replaces them for any manager built earlier.
     */
    public BannerAdManager(Activity ac, List<View> bannerContainers, ImageView placeholderView) {

        this.bannerContainers = bannerContainers;
        this.activity = ac;
        this.placeholderView = placeholderView;
    }

    private static ImageView placeholderView;


    /**
     * The first refresh runs after 1 s. Each call posts the runnable once more, and every posted
     * run reposts itself, so callers rely on stopRefresh or hideBanners, whose removeCallbacks
     * drops all pending posts of it.
     */
    public void startRefresh() {

        System.out.println("============showBannerStatic33333===");
        // 开始定时刷新
        handler.postDelayed(refreshRunnable, 1000);
    }

    // 定义成员变量来持有广告加载器实例
    com.baidu.mobad.feeds.a feedAdLoader = null;
    /**
     * Each field keeps only the latest loader, and the refresh that made it. A load destroys the
     * previous loader only when an earlier refresh made it, so every container of one refresh
     * keeps its own.
     */
    com.baidu.mobad.feeds.a imageFeedAdLoader = null;
    int feedAdRefresh, imageFeedAdRefresh;

    /**
     * Only the first ad of the list is used, so the list must be non-empty, as the caller checks.
     * The rendered view arrives in onRenderSuccess and is added filling the container.
     */
    private void renderExpressAd(RelativeLayout container, List<TTNativeExpressAd> list) {
        TTNativeExpressAd mTTAd = list.get(0);

        //设置广告互动监听回调
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("==loadFeedAd", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("==loadFeedAd", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("==loadFeedAd", "$msg code:$code");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("==loadFeedAd", "渲染成功" + width + "==" + height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,  // 宽度
                        ViewGroup.LayoutParams.MATCH_PARENT   // 高度
                );
                // Example at density 2: height 126 shifts the view by dpToPx(-16) = (int)(-31.5) =
                // -31 px up and left; height 76 uses -10 dp; any other height gets no shift.
                if (height == 126) {
                    params.topMargin = dpToPx(activity, -16); // 上边距
                    params.leftMargin = dpToPx(activity, -16); // 左边距
                } else if (height == 76) {
                    params.topMargin = dpToPx(activity, -10); // 上边距
                    params.leftMargin = dpToPx(activity, -10); // 左边距
                }
                container.addView(view, params);
            }

            @Override
            public void onAdDismiss() {

            }
        });

        mTTAd.render();
    }

    /**
     * appId goes to a_2.a before loading and adPlaceId is the slot passed to the loader. The result fills
     * the given container.
     */
    private void loadFeedAd(String appId, String adPlaceId, RelativeLayout container) {
        a_2.a(activity, appId);
        // 如果实例已经存在，先销毁它
        if (feedAdLoader != null && feedAdRefresh != refreshCount) {
            // Destroys the previous refresh's loader before replacing it, so only the current
            // refresh's callbacks stay attached.
            feedAdLoader.a();
            feedAdLoader = null;
        }

        // 创建新的广告加载器实例
        feedAdRefresh = refreshCount;
        // Failure only logs. Success uses the first response to fill the left slot's title and
        // text and hooks clicks to it.
        feedAdLoader = new com.baidu.mobad.feeds.a(activity, adPlaceId, new com.baidu.mobad.feeds.a.a_2() {
            @Override
            public void a(NativeErrorCode reason) {
                Log.w("==========", "onNativeFail reason:" + reason.name());
            }

            @Override
            public void a(List<NativeResponse> ads) {
                if (ads != null && ads.size() > 0) {
                    NativeResponse response = ads.get(0);
                    Log.e("====tag==", ads.size() + "==" + response.c());
                    showBannerContainer();
                    // showBannerContainer has just made the placeholder visible, so it is hidden
                    // again here.
                    placeholderView.setVisibility(View.INVISIBLE);
                    response.a(container);
                    TextView tvTitle = (TextView) container.findViewById(R.id.tv_title);
                    TextView tvMark = (TextView) container.findViewById(R.id.tv_mark);
                    String title = response.a();
                    String text = response.b();
                    // Title and text replace the layout's own text only when non-empty.
                    if (title != null && title.length() > 0) {
                        tvTitle.setText(response.a());
                    }
                    if (text != null && text.length() > 0) {
                        tvMark.setText(response.b());
                    }
                    // A click passes the clicked view to response.b.
                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            response.b(v);
                        }
                    });
                }
            }
        });


        com.baidu.mobad.feeds.d adRequestParameters = new com.baidu.mobad.feeds.d.a().a(1).a();


        feedAdLoader.a(adRequestParameters);
    }


    /**
     * One feed banner per container, in list order. All of them share one refreshCount, so none of
     * their loaders destroys another from the same run.
     */
    private void addFeedBanners(String bdappid, String bdadsid, String bdimageid) {
        int index = 0;
        while (index < bannerContainers.size()) {
            addFeedBanner(bdappid, bdadsid, bdimageid, bannerContainers.get(index++));
        }
    }


    /**
     * Example: max 5 gives 1 to 5. Max 0 gives (int)(r*0)+1 = 1, which refreshBanner then rejects
     * because 1 > 0.
     */
    private int randomUpTo(int max) {
        return (int) (Math.random() * max) + 1;  // +1 确保范围是1到max
    }

    /**
     * view_banner holds two slots. Here the left slot gets a Baidu feed ad with title and text,
     * and the right gets an image feed ad with a close button.
     */
    private void addFeedBanner(String bdappid, String bdadsid, String bdimageid, View v) {
        LinearLayout bannerContainer = applyBannerLayout(v);
        // Clearing first stops a refresh from stacking a second layout on the last one.
        bannerContainer.removeAllViews();  // 清空原有的广告
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerContainer.addView(view);

        RelativeLayout rel_1 = view.findViewById(R.id.rel_left);
        RelativeLayout rel_2 = view.findViewById(R.id.rel_right);

        loadFeedAd(bdappid, bdadsid, rel_1);
        loadImageFeedAd(bdappid, bdimageid, rel_2);

    }

    private void addXwBanners(String xwappid, String xwadsid, String xwcover) {
        int index = 0;
        while (index < bannerContainers.size()) {
            addXWFeedBanner(xwappid, xwadsid, xwcover, bannerContainers.get(index++));
        }
    }

    /**
     * XW banner: the inflated layout is filled from one XW ad. hideBannerContainer hides every
     * container and the placeholder, not just this one, until onAdLoaded shows them again.
     */
    private void addXWFeedBanner(String xwappid, String xwadsid, String xwcover, View v) {
        LinearLayout bannerContainer = applyBannerLayout(v);
        bannerContainer.removeAllViews();  // 清空原有的广告
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerContainer.addView(view);

        hideBannerContainer();
        Log.e("====4=", "=====54==22==" + xwadsid);
        XWAdLoader xwAdLoader = new XWAdLoader();
        xwAdLoader.loadAd("3", xwadsid, activity, new XWAdLoader.XWAdCallback() {
            @Override
            public void onAdLoaded(List<XWAdEntity> adList) {
                if (adList != null && adList.size() > 0) {
                    showBannerContainer();
                    final XWAdEntity response = adList.get(0);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                    TextView tvMark = (TextView) view.findViewById(R.id.tv_mark);
                    // The image view is looked up in the whole container, while title and text
                    // come from the inflated view.
                    ImageView imageView = (ImageView) bannerContainer.findViewById(R.id.zmt_item_ad_imageView1);
                    tvTitle.setText(response.getTitle());
                    tvMark.setText(response.getText());


                    // A null or empty image URL shows banner_bg directly instead of loading.
                    if (response.getImgurl() != null && !response.getImgurl().equals("")) {
                        ImageLoader.loadImage(activity, imageView, response.getImgurl(), R.drawable.banner_bg);
                    } else {
                        imageView.setImageResource(R.drawable.banner_bg);
                    }
                    // 上报ad的曝光
                    List<String> imps_list = response.getImps();
                    // Each impression URL is reported once, when the ad is delivered in
                    // onAdLoaded.
                    if (imps_list != null && imps_list.size() > 0) {
                        for (String it : imps_list) {
                            xwAdLoader.reportImpression(it);
                        }
                    }

                    // Saves the down and up touch positions as "x,y" strings under the tags
                    // view_point_down and view_point_up. Returning false leaves the event
                    // unconsumed, so the click listener below still fires.
                    bannerContainer.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    //按下
                                    DownloadUtils.saveStringByKey(activity, motionEvent.getX() + "," + motionEvent.getY(), "view_point_down");
                                    break;
                                case MotionEvent.ACTION_UP:
                                    //抬起
                                    DownloadUtils.saveStringByKey(activity, motionEvent.getX() + "," + motionEvent.getY(), "view_point_up");
                                    break;
                            }
                            return false;
                        }
                    });
                    // A click reports every click URL, then every durls URL, through reportClick.
                    // It then opens ZMWebActivity with the ad's curl for adct 1 or 2; any other
                    // adct only reports.
                    bannerContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 上报ad的点击
                            List<String> clicks = response.getClicks();
                            if (clicks != null && clicks.size() > 0) {
                                for (String it : clicks) {
                                    xwAdLoader.reportClick(activity, it);
                                }
                            }
                            List<String> durls = response.getDurls();
                            if (durls != null && durls.size() > 0) {
                                for (String it : durls) {
                                    xwAdLoader.reportClick(activity, it);
                                }
                            }
                            int adctType = response.getAdct();
                            Intent intent;
                            switch (adctType) {
                                case 1:
                                    intent = new Intent(activity, ZMWebActivity.class);
                                    intent.putExtra("url", response.getCurl());
                                    activity.startActivity(intent);
                                    break;
                                case 2:
                                    intent = new Intent(activity, ZMWebActivity.class);
                                    intent.putExtra("url", response.getCurl());
                                    activity.startActivity(intent);
                                    break;
                            }
                        }
                    });

                }
            }

            @Override
            public void onAdFailed() {
            }
        });

    }

    /**
     * Mixed banner: the left slot gets a Pangle express ad, and the right a Baidu image feed ad.
     * refreshBanner passes bdimageid as bdadsid here.
     */
    private void addMixedBanners(String txappid, String txadsid, String bdappid, String bdadsid) {
        int index = 0;
        while (index < bannerContainers.size()) {
            addMixedBanner(txappid, txadsid, bdappid, bdadsid, bannerContainers.get(index++));
        }
    }

    private void addMixedBanner(String txappid, String txadsid, String bdappid, String bdadsid, View v) {
        LinearLayout bannerContainer = applyBannerLayout(v);
        bannerContainer.removeAllViews();  // 清空原有的广告
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerContainer.addView(view);

        PermissionManager.getInstance().requestPermissionIfNecessary(activity);

        RelativeLayout rel_1 = view.findViewById(R.id.rel_left);
        RelativeLayout rel_2 = view.findViewById(R.id.rel_right);

        loadExpressAd(txappid, txadsid, rel_1);
        loadImageFeedAd(bdappid, bdadsid, rel_2);

    }

    private void addImageBanners(String txappid, String txadsid, String txsmallid) {
        int index = 0;
        while (index < bannerContainers.size()) {
            addImageBanner(txappid, txadsid, txsmallid, bannerContainers.get(index++));
        }
    }

    /**
     * Rounds by adding 0.5 and truncating. At density 2.0, 320 dp gives 640 px and 50 dp gives
     * 100. Negative values truncate toward zero, so -16 dp gives -31.
     */
    public int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Image banner: two Pangle express ads, a 230-wide one on the left and a 90-wide one on the
     * right. Only the code ids differ, and txappid reaches the loaders only as the id they log.
     */
    private void addImageBanner(String txappid, String txadsid, String txsmallid, View v) {
        LinearLayout bannerContainer = applyBannerLayout(v);
        bannerContainer.removeAllViews();  // 清空原有的广告
        View view = LayoutInflater.from(activity).inflate(R.layout.view_banner, null);
        bannerContainer.addView(view);

        PermissionManager.getInstance().requestPermissionIfNecessary(activity);

        RelativeLayout rel_1 = view.findViewById(R.id.rel_left);
        RelativeLayout rel_2 = view.findViewById(R.id.rel_right);

        loadExpressAd(txappid, txadsid, rel_1);
        loadSmallExpressAd(txappid, txsmallid, rel_2);

    }

    // 这里是加载并展示信息流广告的方法
    private void loadExpressAd(String id, String imagesad, RelativeLayout rel_left) {

        // Clears the left slot so the previous refresh's rendered view does not stay under the new
        // one.
        rel_left.removeAllViews();
        Log.e("====tag==", id + "==22==" + imagesad);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        //设置拉取信息流Native广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(imagesad) // 广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(230, 0) // 高度设置为0,则高度会自适应
                .build();

        // An error only logs, so the slot stays empty for this refresh.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("====tag==", code + "==33==" + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    Log.e("====tag==", ads.size() + "==44==");
                    renderExpressAd(rel_left, ads);
                }
            }
        });
    }

    /**
     * Only the first ad is rendered. Example of the margins: height 30 shifts the view -10 dp up
     * and right, height 70 shifts it -16 dp up, and other heights get none.
     */
    private void renderSmallExpressAd(RelativeLayout container, List<TTNativeExpressAd> list) {
        TTNativeExpressAd mTTAd = list.get(0);
        Log.i("==loadFeedAd", "=55===getImageMode==" + mTTAd.getImageMode());
        //设置广告互动监听回调
        mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("==loadFeedAd", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("==loadFeedAd", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("==loadFeedAd", "$msg code:$code");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("==loadFeedAd", "渲染成功" + width + "=11=" + height);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,  // 宽度
                        ViewGroup.LayoutParams.MATCH_PARENT   // 高度
                );
                if (height == 30) {
                    params.topMargin = dpToPx(activity, -10); // 上边距
                    params.rightMargin = dpToPx(activity, -10); // 右边距
                } else if (height == 70) {
                    params.topMargin = dpToPx(activity, -16); // 上边距
                }
                container.addView(view, 0, params);
            }

            @Override
            public void onAdDismiss() {
            }
        });

        mTTAd.render();
    }

    /**
     * Right-slot Baidu image feed ad. The slot's close button hides all banner containers, and its
     * visibility follows the load result.
     */
    private void loadImageFeedAd(String appId, String adPlaceId, RelativeLayout container) {
        a_2.a(activity, appId);
        // 如果实例已经存在，先销毁它
        if (imageFeedAdLoader != null && imageFeedAdRefresh != refreshCount) {
            imageFeedAdLoader.a();
            imageFeedAdLoader = null;
        }
        ImageView closeButton = container.findViewById(R.id.iv_close);
        // 设置关闭按钮的点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBannerContainer();
            }
        });
        // 创建新的广告加载器实例
        imageFeedAdRefresh = refreshCount;
        imageFeedAdLoader = new com.baidu.mobad.feeds.a(activity, adPlaceId, new com.baidu.mobad.feeds.a.a_2() {
            @Override
            public void a(NativeErrorCode reason) {
                Log.w("==========", "onNativeFail reason:" + reason.name());
                // On failure the close button is hidden, so an empty slot shows no close control.
                closeButton.setVisibility(View.GONE);
            }

            @Override
            public void a(List<NativeResponse> ads) {
                if (ads != null && ads.size() > 0) {
                    closeButton.setVisibility(View.VISIBLE);
                    NativeResponse response = ads.get(0);
                    Log.e("====tag==", ads.size() + "=22=" + response.c());
                    showBannerContainer();
                    placeholderView.setVisibility(View.INVISIBLE);
                    response.a(container);
                    ImageView imageView1 = (ImageView) container.findViewById(R.id.zmt_item_ad_imageView1);
                    // The string from response.c() is loaded as the image with Glide when
                    // non-empty; otherwise banner_bg is shown.
                    if (response.c() != null && !response.c().equals("")) {
                        Glide.with(activity).load(response.c()).into(imageView1);
                    } else {

                        imageView1.setImageResource(R.drawable.banner_bg);
                    }

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            response.b(v);
                        }
                    });
                }
            }
        });

        com.baidu.mobad.feeds.d adRequestParameters = new com.baidu.mobad.feeds.d.a().a(1).a();
        // 加载广告
        imageFeedAdLoader.a(adRequestParameters);
    }

    /**
     * The close button is looked up before removeAllViews runs on the slot, and put back after it;
     * the rendered ad goes beneath it.
     */
    private void loadSmallExpressAd(String id, String smallimagesad, RelativeLayout rel_right) {
        // Once removeAllViews has run, findViewById would no longer find the button, so the lookup
        // has to come first.
        ImageView closeButton = rel_right.findViewById(R.id.iv_close);
        // 设置关闭按钮的点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBannerContainer();
            }
        });
        rel_right.removeAllViews();
        rel_right.addView(closeButton);
        Log.e("====tag==", id + "==22==" + smallimagesad);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        //设置拉取信息流Native广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(smallimagesad) // 广告位ID
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(90, 0) // 高度设置为0,则高度会自适应
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("====tag==", code + "==33==" + msg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    Log.e("====tag==", ads.size() + "==44==");
                    // The close button and containers are made visible before rendering, so the
                    // slot is showing when the rendered view is added.
                    closeButton.setVisibility(View.VISIBLE);
                    showBannerContainer();
                    renderSmallExpressAd(rel_right, ads);
                }
            }
        });
    }

    private void cancelRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Sets any container to 320×50 dp, placed at top and horizontally centred, using FrameLayout
     * params. A failing setLayoutParams is only logged. The cast sits outside the try, so a
     * container that is not a LinearLayout throws to the caller.
     */
    LinearLayout applyBannerLayout(View v) {
        try {
            // 重新设定banner宽高
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(activity, 320), dpToPx(activity, 50));
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL; // 居上显示
            v.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (LinearLayout) v;
    }

    /**
     * Applies the visibility to every container, resizing each one again on the way.
     */
    void setBannerVisibility(int vis) {
        int index = 0;
        while (index < bannerContainers.size()) {
            applyBannerLayout(bannerContainers.get(index++)).setVisibility(vis);
        }
    }

    // banner
    public void hideBanners() {
        // Stops every pending refresh before hiding and emptying the containers.
        handler.removeCallbacks(refreshRunnable);
        hideBannerContainer();
        clearBanners();
    }

    public void showBanners() {
        // Posts a new refresh chain and shows the containers at once. They stay empty until the
        // first refresh, 1 s later, fills them.
        startRefresh();
        showBannerContainer();
    }

    public void stopRefresh() {
        cancelRefresh();
    }

    void clearBanners() {
        int index = 0;
        while (index < bannerContainers.size()) {
            applyBannerLayout(bannerContainers.get(index++)).removeAllViews();
        }
    }

    void showBannerContainer() {
        placeholderView.setVisibility(View.VISIBLE);
        setBannerVisibility(View.VISIBLE);
        // Only the first container gets the background colour.
        if (bannerContainers.size() > 0)
            applyBannerLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg));
    }

    /**
     * Public, and also wired to each close button, so one tap hides every container.
     */
    public void hideBannerContainer() {
        placeholderView.setVisibility(View.INVISIBLE);
        setBannerVisibility(View.INVISIBLE);
        if (bannerContainers.size() > 0)
            applyBannerLayout(bannerContainers.get(0)).setBackgroundColor(activity.getResources().getColor(R.color.banner_bg_gone));
    }

    /**
     * Expects "ads_3" as four ';' sections: rule "switch,seconds,rate,kind", then Baidu, Pangle
     * and XW id triples. Example: "1,15,3,2;b1,b2,b3;t1,t2,t3;x1,x2,x3" sets the interval to 15000
     * ms and rate 3. randomUpTo(3) returns 1 to 3, always ≤ 3, so kind 2 always runs
     * addImageBanners("t1","t2","t3"). Any positive rate therefore always shows. A rate of 0 or
     * below never shows.
     */
    void refreshBanner() {
        try {
            AdConfig adConfig = AdConfig.getInstance();
            if (!adConfig.isAdEnabled(activity)) {
                return;
            }
            // A null config makes split throw, and the catch below ends the refresh with nothing
            // changed.
            String adsConfig = DownloadUtils.getStringByKey(activity, "ads_3");
            Log.e("====myBanner==", adsConfig);
            String[] sections = adsConfig.split(";");
            String bdappid = "";
            String bdadsid = "";
            String bdimageid = "";
            String txappid = "";
            String txadsid = "";
            String txsmallid = "";
            String xwappid = "";
            String xwadsid = "";
            String xwcover = "";
            int bannerSwitch;
            int bannerRate;
            int bannerKind;
            // With fewer than four sections, or a short rule, the switch is 0. The containers are
            // still cleared, and nothing is added.
            if (sections.length >= 4) {
                String[] ruleParts = sections[0].split(",");
                if (ruleParts.length >= 4) {
                    // A non-numeric field throws and is caught. A failure at the rate or kind
                    // field leaves refreshInterval already updated.
                    bannerSwitch = Integer.parseInt(ruleParts[0]);
                    refreshInterval = Integer.parseInt(ruleParts[1]) * 1000;
                    bannerRate = Integer.parseInt(ruleParts[2]);
                    bannerKind = Integer.parseInt(ruleParts[3]);
                    // An explicit switch of 0 returns before clearBanners, so the last banners
                    // stay in place.
                    if (bannerSwitch == 0) {
                        return;
                    }
                } else {
                    bannerKind = 0;
                    bannerRate = 0;
                    bannerSwitch = 0;
                }
                String[] bdParts = sections[1].split(",");
                if (bdParts.length >= 3) {
                    bdappid = bdParts[0];
                    bdadsid = bdParts[1];
                    bdimageid = bdParts[2];
                }
                String[] txParts = sections[2].split(",");
                if (txParts.length >= 3) {
                    txappid = txParts[0];
                    txadsid = txParts[1];
                    txsmallid = txParts[2];
                }
                String[] xwParts = sections[3].split(",");
                if (xwParts.length >= 3) {
                    xwappid = xwParts[0];
                    xwadsid = xwParts[1];
                    xwcover = xwParts[2];
                }
            } else {
                bannerKind = 0;
                bannerRate = 0;
                bannerSwitch = 0;
            }
            // Clearing before the pick means a refresh that adds nothing leaves the containers
            // empty.
            clearBanners();
            // 按配置的概率决定本次是否展示banner
            int total = bannerSwitch > 0 ? bannerRate : 0;
            int random = randomUpTo(total);
            int type = -1;
            if (random > 0 && random <= total) {
                type = 4;
            }

            Log.e("====myBanner=", "===type===" + type);
            // 根据规则执行添加相应类型的广告
            if (type == 4) {
                // Hidden before the loads start; the success callbacks show the containers and
                // placeholder again.
                placeholderView.setVisibility(View.INVISIBLE);
                switch (bannerKind) {
                    case 1:
                        addFeedBanners(bdappid.trim(), bdadsid.trim(), bdimageid.trim());
                        break;
                    case 2:
                        addImageBanners(txappid.trim(), txadsid.trim(), txsmallid.trim());
                        break;
                    case 3:
                        // The mixed layout's right slot uses bdimageid, not bdadsid, as its place
                        // id.
                        addMixedBanners(txappid.trim(), txadsid.trim(), bdappid.trim(), bdimageid.trim());
                        break;
                    case 4:
                        addXwBanners(xwappid.trim(), xwadsid.trim(), xwcover.trim());
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
