/*
 * Binds FileModel rows of two kinds: song rows showing download state, and ad rows, whose songAd
 * value is nonzero. One Handler, bound to the looper of the thread that builds the adapter, runs
 * two repeating tasks: restoreTask puts closed ad rows back into the list, and adRefreshTask
 * reloads an ad into the most recently bound ad row. Per-slot flags from AdConfig choose the ad
 * source: slot 1 selects a TTAdSdk express ad, slot 0 alone selects the com.baidu.mobad.feeds
 * loader, and the XWAdLoader is tried only when slots 0 and 1 are both off and slot 2 is on.
 * release clears every pending task on that handler.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobads.a_2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.drabedex.android.childDanceClassic.adszm.ZMWebActivity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdEntity;
import com.drabedex.android.childDanceClassic.adszm.adxwork.XWAdLoader;
import com.drabedex.android.erge.common.AdConfig;
import com.drabedex.android.erge.common.AppContextHolder;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.common.ImageLoader;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.view.DonutProgress;
import com.drabedex.android.songsgroup2.R;

import java.util.HashMap;
import java.util.List;

public class NativeAdListAdapter extends BaseFileAdapter<FileModel> {

    private FileItemListener clickListener;
    private Context context;
    /**
     * Reposts itself on every run, so it polls once a second until release. Each run re-inserts at
     * most one hidden ad, the first entry whose model is no longer in files. Example: closing the
     * ad at position 3 removes it and stores 3 with that model; after the 12 second wait the model
     * is absent, so it goes back in at index 3 and the entry is dropped.
     */
    private Runnable restoreTask = new Runnable() {
        @Override
        public void run() {
            boolean needAdd = false;
            int pos = 0;
            FileModel model = null;
            // a closed ad comes back at its place once it has left the list
            for (Integer key : hiddenModels.keySet()) {
                FileModel val = hiddenModels.get(key);
                if (!files.contains(val)) {
                    pos = key;
                    model = val;
                    needAdd = true;
                    break;
                }
            }
            if (needAdd) {
                // The saved index must still lie between 0 and the list's current size for
                // List.add to accept it.
                files.add(pos, model);
                hiddenModels.remove(pos);
                notifyDataSetChanged();
            }
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Maps the index an ad had when it was closed to its model; a second close at an index that is
     * already stored keeps the first model.
     */
    private HashMap<Integer, FileModel> hiddenModels = new HashMap<>();

    public NativeAdListAdapter(Context context, List<FileModel> files, int... mViewTypes) {
        // The base class gets the list and view types first; the field initializers, including
        // handler, have run before this body.
        super(context, files, mViewTypes);
        this.context = context;
        //启动隐藏广告的恢复任务
        handler.postDelayed(restoreTask, 100);
    }

    /** Stops the restore and ad refresh tasks; the list's screen calls it when it is destroyed. */
    public void release() {
        // A null token removes every callback and message on this handler, so both repeating tasks
        // stop along with any pending delayed restore.
        handler.removeCallbacksAndMessages(null);
    }

    public void setClickListener(FileItemListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void bindView(final ItemHolder holder, final int position, final FileModel model) {
        // The base class binds first, and a null model stops here after that.
        super.bindView(holder, position, model);
        if (null == model)
            return;
        int ad = model.getSongAd();
        Log.e("====tag===", "=====" + ad);
        // Nonzero songAd marks an ad row, the same test getItemViewType uses to give these rows
        // type 1.
        if (ad != 0) {
            // Cancelling first keeps a single refresh chain running; it now targets this row's
            // root view, so when several ad rows bind, the last one bound gets the refreshes.
            handler.removeCallbacks(adRefreshTask);
            adView = holder.getRootView();
            ImageView ivClose = (ImageView) adView.findViewById(R.id.iv_close_ad);
            if (ivClose != null)
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row at the position captured when it was bound and stores
                        // the model under that same index, so restoreTask can put it back there.
                        files.remove(position);
                        notifyDataSetChanged();
                        if (!hiddenModels.containsKey(position))
                            hiddenModels.put(position, model);
                        // Replaces the one second polling with a single 12 second wait, after
                        // which restoreTask goes back to polling every second.
                        handler.removeCallbacks(restoreTask);
                        handler.postDelayed(restoreTask, 12 * 1000);
                    }
                });
            // post runs the first load as soon as the looper reaches it, instead of waiting one
            // refresh delay.
            handler.post(adRefreshTask);
        } else {
            holder.setText(R.id.news_title, model.getName());
            holder.setText(R.id.news_time, model.getCatName());
            holder.setImage(R.id.news_pic, model.getImg(), R.drawable.item_loading);

            // The progress value picks the widget: 100 or -1 shows only downOk, 0 shows only the
            // download image, and any other value shows only the circular progress. Example:
            // progress 42 hides downImg and downOk and shows the DonutProgress at 42.
            DonutProgress donutProgress = (DonutProgress) holder.findView(R.id.numbercircleprogress_bar);
            donutProgress.setProgress(model.getProgress());
            ImageView downImg = (ImageView) holder.findView(R.id.down_img);
            TextView downOk = (TextView) holder.findView(R.id.down_ok);
            if (model.getProgress() == 100) {
                downImg.setVisibility(View.GONE);
                donutProgress.setVisibility(View.GONE);
                downOk.setVisibility(View.VISIBLE);
                downOk.setText("");
            } else if (model.getProgress() == -1) {
                downImg.setVisibility(View.GONE);
                donutProgress.setVisibility(View.GONE);
                downOk.setVisibility(View.VISIBLE);
                downOk.setText("");
            } else {
                if (model.getProgress() == 0) {
                    downImg.setVisibility(View.VISIBLE);
                    donutProgress.setVisibility(View.GONE);
                } else {
                    downImg.setVisibility(View.GONE);
                    donutProgress.setVisibility(View.VISIBLE);
                }
                downOk.setVisibility(View.GONE);
            }
            // The listener is set again on each bind so it carries this row's current position and
            // model; with no clickListener set, a tap does nothing.
            downImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onItemClick(v, position, model);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position, FileModel file) {
        // Any nonzero songAd counts as an ad, so ads are type 1 and songs type 0.
        return file.getSongAd() != 0 ? 1 : 0;
    }

    /**
     * The root view of the last bound ad row, filled by adRefreshTask; until an ad row binds it
     * stays null and the task loads nothing.
     */
    View adView = null;
    Handler handler = new Handler();
    /**
     * Loads an ad into adView, then reposts itself every adDelay seconds while slot 0 is enabled.
     * With slot 0 off it runs once and stops until another ad row binds. Example: an adDelay of 30
     * reloads every 30000 ms; a delay of 0 reposts at once.
     */
    Runnable adRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (adView != null)
                showNativeAd(context, adView);
            //获取广告启用状态
            if (AdConfig.getInstance().isAdEnabledForSlot(context, 0)) {
                //获取广告刷新时间
                int delay = AdConfig.getInstance().adDelay;
                handler.postDelayed(this, delay * 1000);
            }
        }
    };

    /**
     * Kept across calls so the next load in that branch can call a() on the previous instance and
     * drop it before creating a new one.
     */
    com.baidu.mobad.feeds.a baiduAd = null;

    private void showNativeAd(Context context, final View adContainer) {
        //获取广告启用状态
        boolean baiduEnabled = AdConfig.getInstance().isAdEnabledForSlot(context, 0);
        Log.e("====4=", "=====51====" + AdConfig.getInstance().adSecondaryId);
        boolean expressEnabled = AdConfig.getInstance().isAdEnabledForSlot(context, 1);
        Log.e("====4=", "=====51====" + AdConfig.getInstance().adSecondaryId);
        boolean xwEnabled = AdConfig.getInstance().isAdEnabledForSlot(context, 2);
        String adId = AdConfig.getInstance().adSecondaryId;
        Log.e("====4=", "=====51====" + adId);
        String msg;
        // Decision table: slots 0 and 1 both on, or only slot 1 on, gives an express ad; only slot
        // 0 gives the feed loader below; both off gives the XWAdLoader if slot 2 is on, and
        // otherwise nothing loads.
        if (baiduEnabled && expressEnabled) {
            msg = "";
        } else {
            if (baiduEnabled) {
                Log.e("====4=", "=====52====");
                AdConfig.getInstance().isAdEnabledForSlot(context, 0);
                String appid = AdConfig.getInstance().adPrimaryId;
                String placeId = AdConfig.getInstance().adSecondaryId;
                a_2.a(context, appid);
                //如果有广告对象，先销毁
                if (baiduAd != null) {
                    baiduAd.a();
                    baiduAd = null;
                }
                // The callback has two methods named a: the one taking a NativeErrorCode only
                // logs, and the one taking the response list fills the container.
                baiduAd = new com.baidu.mobad.feeds.a(AppContextHolder.getContext(), placeId, new com.baidu.mobad.feeds.a.a_2() {

                    @Override
                    public void a(NativeErrorCode nativeErrorCode) {
                        Log.w("==========", "onNativeFail reason:" + nativeErrorCode.name());
                    }

                    @Override
                    public void a(List<NativeResponse> responses) {
                        // Only the first response is used; a null or empty list leaves the
                        // container as it was.
                        if (responses != null && responses.size() > 0) {
                            final NativeResponse nad = responses.get(0);
                            nad.a(adContainer);
                            TextView title_tv = adContainer.findViewById(R.id.title_tv);
                            ImageView iv = adContainer.findViewById(R.id.good_iv);
                            ImageView iv_baidulogo = adContainer.findViewById(R.id.iv_baidulogo);
                            ImageView iv_adlogo = adContainer.findViewById(R.id.iv_adlogo);
                            ImageLoader.loadImage(context, iv_baidulogo, nad.e());
                            ImageLoader.loadImage(context, iv_adlogo, nad.d());
                            title_tv.setText(nad.a());
                            // A null or empty image URL falls back to the banner_bg drawable, so
                            // the slot is never left without a picture.
                            if (nad.c() != null && !nad.c().equals("")) {
                                ImageLoader.loadImage(context, iv, nad.c(), R.drawable.banner_bg);
                            } else {
                                iv.setImageResource(R.drawable.banner_bg);
                            }
                            adContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    nad.b(v);
                                }
                            });
                        }
                    }
                });
                com.baidu.mobad.feeds.d mar = new com.baidu.mobad.feeds.d.a().a(1).a();
                baiduAd.a(mar);
                // Returning here keeps the express path at the end from also running.
                return;
            }
            if (!expressEnabled) {
                if (xwEnabled) {
                    Log.e("====4=", "=====54==11==" + adId);
                    XWAdLoader xwloader = new XWAdLoader();
                    xwloader.loadAd("", adId, context, new XWAdLoader.XWAdCallback() {

                        @Override
                        public void onAdLoaded(List<XWAdEntity> data) {
                            if (data != null && data.size() > 0) {
                                final XWAdEntity xwentity = data.get(0);
                                TextView title_tv = adContainer.findViewById(R.id.title_tv);
                                ImageView iv = adContainer.findViewById(R.id.good_iv);
                                ImageView iv_baidulogo = adContainer.findViewById(R.id.iv_baidulogo);
                                ImageView iv_adlogo = adContainer.findViewById(R.id.iv_adlogo);
                                title_tv.setText(xwentity.getTitle());
                                if (xwentity.getImgurl() != null && !xwentity.getImgurl().equals("")) {
                                    ImageLoader.loadImage(context, iv, xwentity.getImgurl(), R.drawable.banner_bg);
                                } else {
                                    iv.setImageResource(R.drawable.banner_bg);
                                }
                                List<String> imps = xwentity.getImps();
                                // Each impression URL is reported once, as soon as the ad's
                                // content is placed in the container.
                                if (imps != null && imps.size() > 0) {
                                    for (String impUrl : imps) {
                                        xwloader.reportImpression(impUrl);
                                    }
                                }
                                adContainer.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_DOWN:
                                                DownloadUtils.saveStringByKey(context, event.getX() + "," + event.getY(), "");
                                                break;
                                            case MotionEvent.ACTION_UP:
                                                DownloadUtils.saveStringByKey(context, event.getX() + "," + event.getY(), "");
                                                break;
                                        }
                                        // Returning false lets the touch go on to the view's own
                                        // handling, so the click listener set below still fires.
                                        return false;
                                    }
                                });
                                adContainer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //上报点击
                                        List<String> clicks = xwentity.getClicks();
                                        if (clicks != null && clicks.size() > 0) {
                                            for (String click : clicks) {
                                                xwloader.reportClick(context, click);
                                            }
                                        }
                                        // Both the click URLs and the durls go through reportClick
                                        // before any page opens.
                                        List<String> durls = xwentity.getDurls();
                                        if (durls != null && durls.size() > 0) {
                                            for (String durl : durls) {
                                                xwloader.reportClick(context, durl);
                                            }
                                        }
                                        Intent intent;
                                        // Action types 1 and 2 both open ZMWebActivity with curl
                                        // under the key url; any other type only reports the
                                        // click.
                                        switch (xwentity.getAdct()) {
                                            case 1:
                                                intent = new Intent(context, ZMWebActivity.class);
                                                intent.putExtra("url", xwentity.getCurl());
                                                context.startActivity(intent);
                                                break;
                                            case 2:
                                                intent = new Intent(context, ZMWebActivity.class);
                                                intent.putExtra("url", xwentity.getCurl());
                                                context.startActivity(intent);
                                                break;
                                        }

                                    }
                                });

                            }

                        }

                        // A failed load leaves the container as it was.
                        @Override
                        public void onAdFailed() {
                        }
                    });
                    return;
                }
                // With slots 0, 1 and 2 all off, nothing is requested and the container keeps its
                // current content.
                Log.e("====4=", "=====55====");
                return;
            }
            msg = "";
        }
        Log.e("====4=", msg);
        AdConfig.getInstance().isAdEnabledForSlot(context, 1);
        // adSecondaryId serves as the express code id, the same field the feed loader above uses
        // as its place id.
        loadExpressAd(AdConfig.getInstance().adSecondaryId, adContainer);
    }

    private void loadExpressAd(final String codeId, final View adContainer) {
        Log.e("====tag==", "" + codeId);
        // A new TTAdNative is made on each load, from the adapter's context.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Asks for one ad whose accepted width is the screen width as DownloadUtils reports it.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(false)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(DownloadUtils.getScreenWidth(context), 0)//期望模板广告view的size
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is only logged, so the container keeps what it showed.
                Log.e("====tag==", code + "==33==" + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result is ignored.
                if (ads != null && ads.size() > 0) {
                    Log.e("====tag==", "" + ads.size() + "==44==");
                    renderExpressAd(adContainer, ads);
                }
            }
        });
    }

    /**
     * Renders only the first ad. The rendered view replaces every child of the container, but only
     * when the container is a LinearLayout; for any other type the rendered view is not added.
     */
    private void renderExpressAd(View adContainer, List<TTNativeExpressAd> ads) {
        final TTNativeExpressAd ad = ads.get(0);
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("==loadFeedAd", "");

            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("==loadFeedAd", "");

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.i("==loadFeedAd", "");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("==loadFeedAd", "" + width + "==" + height);
                if (adContainer instanceof LinearLayout) {
                    ((LinearLayout) adContainer).removeAllViews();
                    ((LinearLayout) adContainer).addView(view);
                }
            }

            @Override
            public void onAdDismiss() {

            }
        });
        // The interaction listener is set before render so that its onRenderSuccess or
        // onRenderFail callback is in place when rendering reports back.
        ad.render();
    }
}
