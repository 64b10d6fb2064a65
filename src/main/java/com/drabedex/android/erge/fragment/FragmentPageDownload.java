/*
 * Shows the downloads that are still unfinished in a list and keeps their rows current from local
 * broadcasts. Each resume reloads the unfinished records from FileDao into fileList, which is the
 * same list object the DownloadingAdapter was built on, and registers DownloadReceiver; onPause
 * unregisters it. A progress broadcast is matched to rows by URL, updates the shared FileModel,
 * and patches only the on-screen row's ViewHolder directly instead of redrawing the whole list. An
 * alert broadcast shows a dialog asking whether to download over a mobile network and, on confirm,
 * relaunches the matching download through DownloadService. onActivityCreated must run
 * initListView before onResume touches adapter.
 */
package com.drabedex.android.erge.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.down.DownloadService;
import com.drabedex.android.erge.internal.util.LogUtil;
import com.drabedex.android.songsEnglish.proguard.DownloadingAdapter;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageDownload extends Fragment {

    View rootView;
    Context context;
    ListView listView;
    /**
     * Shared with the adapter: loadDownloadingFiles clears and refills this same instance, so the
     * adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    List<FileModel> fileList;
    DownloadingAdapter adapter;
    /**
     * Replaced on every registerDownloadReceiver call and read by unregisterDownloadReceiver, so
     * the two calls must alternate as onResume and onPause make them.
     */
    private DownloadReceiver receiver;

    /**
     * Positions from the first to the last visible position, both inclusive, have a child view;
     * with rows 5 to 12 on screen, index 12 is visible and 13 is not.
     */
    private boolean isItemVisible(int index){
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();
        return  (firstVisibleItem <= index && index <= lastVisibleItem);
    }

    /**
     * ListView children are numbered from the first visible row, so adapter position 7 with first
     * visible 5 is child 2; callers check isItemVisible first, because getChildAt returns null
     * outside the visible range.
     */
    private DownloadingAdapter.ViewHolder getItemHolder(int index){
        int childIndex = index-listView.getFirstVisiblePosition();
        return (DownloadingAdapter.ViewHolder)listView.getChildAt(childIndex).getTag();
    }

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts with one of these
     * two actions reach the receiver.
     */
    private void registerDownloadReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.android.songsbedtimestory:action_download_broad_cast");
        filter.addAction("com.drabedex.android.songsbedtimestory:action_alert_show");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * The null check covers the case where onPause runs before any onResume has registered a
     * receiver.
     */
    private void unregisterDownloadReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    /**
     * Runs on the main thread, as LocalBroadcastManager delivers there, so it can change views
     * directly.
     */
    class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("com.drabedex.android.songsbedtimestory:action_download_broad_cast")) {
                    // -1 marks a broadcast without a position and such broadcasts are ignored;
                    // otherwise the position is not used to find the row, only the URL is.
                    int position = intent.getIntExtra("extra_position", -1);
                    FileModel fb = (FileModel) intent.getSerializableExtra("extra_app_info");
                    if (fb != null) {
                        if (position != -1) {
                            int length = fileList.size();
                            // Every row is scanned and compared by URL, so if two rows share a URL
                            // both are updated.
                            for (int i = 0; i < length; i++) {
                                try {
                                    FileModel file = fileList.get(i);
                                    if (!fb.getUrl().equals(file.getUrl())) {
                                        continue;
                                    }
                                    switch (fb.getStatus()) {
                                        // Connecting: hides the icon and progress bar and shows
                                        // the text "等待" in their place.
                                        case FileModel.STATUS_CONNECTING:
                                            file.setStatus(FileModel.STATUS_CONNECTING);
                                            if (isItemVisible(i)) {
                                                DownloadingAdapter.ViewHolder holder = getItemHolder(i);
                                                holder.statusIcon.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.statusText.setVisibility(View.VISIBLE);
                                                holder.statusText.setText("等待");
                                            }
                                            break;
                                        case FileModel.STATUS_DOWNLOADING:
                                            file.setStatus(FileModel.STATUS_DOWNLOADING);
                                            LogUtil.debug("==========" + fb.getProgress());
                                            // Progress and per-size are copied into the list item
                                            // so a later getView redraw shows the same values as
                                            // this direct update.
                                            file.setProgress(fb.getProgress());
                                            file.setDownloadPerSize(fb.getDownloadPerSize());
                                            if (isItemVisible(i)) {
                                                DownloadingAdapter.ViewHolder holder = getItemHolder(i);
                                                holder.statusText.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.VISIBLE);
                                                // Reads the value just stored on file, keeping the
                                                // bar and the model in step.
                                                holder.progressBar.setProgress(file.getProgress());
                                                LogUtil.debug("=========21=" + fb.getProgress());
                                            }
                                            break;
                                        case FileModel.STATUS_PAUSED:
                                            file.setStatus(FileModel.STATUS_PAUSED);
                                            if (isItemVisible(i)) {
                                                DownloadingAdapter.ViewHolder holder = getItemHolder(i);

                                            }
                                            break;
                                        case FileModel.STATUS_DOWNLOAD_ERROR:
                                            file.setStatus(FileModel.STATUS_DOWNLOAD_ERROR);
                                            // The per-size text is emptied so the error row
                                            // carries no figure from the last progress update.
                                            file.setDownloadPerSize("");
                                            if (isItemVisible(i)) {
                                                DownloadingAdapter.ViewHolder holder = getItemHolder(i);
                                                holder.statusIcon.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.statusText.setVisibility(View.VISIBLE);
                                                holder.statusText.setText("错误");
                                            }
                                            break;
                                        case FileModel.STATUS_COMPLETE:
                                            file.setStatus(FileModel.STATUS_COMPLETE);
                                            // The final progress and per-size are stored before
                                            // the row is switched to the text "已下载".
                                            file.setProgress(fb.getProgress());
                                            file.setDownloadPerSize(fb.getDownloadPerSize());
                                            if (isItemVisible(i)) {
                                                DownloadingAdapter.ViewHolder holder = getItemHolder(i);
                                                holder.statusIcon.setVisibility(View.GONE);
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.statusText.setVisibility(View.VISIBLE);
                                                holder.statusText.setText("已下载");
                                                // finishItem and refreshItem run only when the row
                                                // is on screen; a completion for an off-screen row
                                                // changes only the model.
                                                adapter.finishItem(file.getUrl());
                                                adapter.refreshItem(file.getUrl());
                                            }
                                            // 完成后状态同样被置为4
                                            file.setStatus(FileModel.STATUS_PAUSED);
                                            if (isItemVisible(i)) {
                                                getItemHolder(i);
                                            }
                                            break;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                } else if (action.equals("com.drabedex.android.songsbedtimestory:action_alert_show")) {
                    // The tag is compared with each file URL below, so it names the download the
                    // prompt belongs to.
                    final String tag = intent.getStringExtra("extra_tag");
                    // Built from getActivity(), which needs the fragment attached; the receiver is
                    // only registered between onResume and onPause.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.show();
                    // 设置窗口的内容页面
                    dialog.getWindow().setContentView(R.layout.box_pop);
                    // txt_2 is looked up in the window after setContentView, because the box_pop
                    // layout only exists there from that call on.
                    TextView txt_2 = (TextView) dialog.getWindow().findViewById(R.id.txt_2);
                    txt_2.setText("是否开启2G/3G/4G网络下载");
                    dialog.getWindow().findViewById(R.id.btn_ok_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // clearListDownloading is called before relaunching; each row whose
                            // URL equals the tag is then relaunched with its list position and
                            // model.
                            DownloadUtils.clearListDownloading(getActivity());
                            try {
                                int length = fileList.size();
                                for (int i = 0; i < length; i++) {
                                    FileModel file = fileList.get(i);
                                    if (!file.getUrl().equals(tag)) {
                                        continue;
                                    }
                                    DownloadService.launchDownload(getActivity(), i, file.getUrl(), file);
                                }
                            } catch (Exception E) {

                            }
                            // The dialog is dismissed whether or not the relaunch loop threw,
                            // since the catch above lets control fall through.
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().findViewById(R.id.btn_no_iv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining only closes the dialog; no download is started.
                            dialog.dismiss();
                        }
                    });

                }
            }

        }
    }

    /**
     * Reads rootView, so it must follow onCreateView, and fills fileList before building the
     * adapter on it.
     */
    void initListView() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        fileList = new ArrayList<FileModel>();
        //初始化list数据源
        loadDownloadingFiles();

        adapter = new DownloadingAdapter(context, fileList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //选择图标显示时切换选中状态
                if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
                    System.out.println("选择");
                    try {
                        // If this lookup throws, the catch stores false for the URL, so an item
                        // without a readable entry ends unselected after the tap instead of being
                        // toggled.
                        boolean selected = adapter.selectedMap.get(adapter.files.get(position).getUrl());
                        if (selected) {
                            adapter.selectedMap.put(adapter.files.get(position).getUrl(), false);
                        } else {
                            adapter.selectedMap.put(adapter.files.get(position).getUrl(), true);
                        }

                    } catch (Exception e) {
                        adapter.selectedMap.put(adapter.files.get(position).getUrl(), false);
                    }
                    // Redraws every row so the selection marks follow selectedMap.
                    adapter.notifyDataSetChanged();
                } else {
                    System.out.println("播放");
                }

            }
        });
    }

    /**
     * Loads records with states 0 and progress under 100, oldest updateTime first; the list is
     * cleared and refilled in place so the adapter keeps its reference, and an empty result leaves
     * it empty.
     */
    void loadDownloadingFiles() {
        List<FileModel> list = FileDao.queryFiles(getActivity(), " states = 0 and progress < 100 ", " updateTime asc ");
        fileList.clear();
        for (FileModel f : list) {
            fileList.add(f);
        }
    }

    public DownloadingAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has set rootView and context and before the first onResume,
        // which relies on adapter.
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_3, null);
        context = getActivity();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // No row updates arrive while paused; onResume reloads from the stored records instead.
        unregisterDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDownloadReceiver();
        // Reloads because, while paused, downloads may have reached 100 and dropped out of this
        // query, or new ones may have been added.
        loadDownloadingFiles();
        adapter.notifyDataSetChanged();
    }

}
