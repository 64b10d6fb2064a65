/*
 * Shows a song list whose rows display live download progress. The list and its header are set up
 * only when the stored "main_data" state is 2 or 3; otherwise the empty view stays visible. While
 * the fragment is started a DownloadListReceiver is registered, and onDownloadProgress updates the
 * matching visible row directly instead of rebinding the adapter. Each resume re-renders the list
 * and broadcasts the current songs with cmd 1 to the serviceDownVideo action. It also schedules
 * refreshTask, and headerRefreshTask when data is present, after refreshDelay; onPause and onStop
 * remove both.
 */
package com.drabedex.android.classicTale.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabedex.android.classicTale.R;
import com.drabedex.android.classicTale.adapter.SongListAdapter;
import com.drabedex.android.classicTale.adapter.ViewHolder;
import com.drabedex.android.classicTale.common.CommonUtils;
import com.drabedex.android.classicTale.domain.AgeEntity;
import com.drabedex.android.classicTale.domain.SongEntity;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage1 extends Fragment {
    View rootView;
    Context context;
    ListView listView;
    View headerView;
    SongListAdapter adapter;
    TextView titleView;
    TextView actionView;
    int currentPage = 0;
    String logTag = "==FragmentPage1==";
    List<SongEntity> songs;
    boolean loading;
    Handler handler = new RefreshHandler(this);
    Runnable refreshTask = new RefreshTask(this);
    Runnable headerRefreshTask = new HeaderRefreshTask(this);
    /**
     * Delay in milliseconds before the refresh tasks run: 3 * 1000 = 3000 ms.
     */
    int refreshDelay = 3 * 1000;
    LinearLayout emptyView;
    DownloadListReceiver receiver;


    /**
     * Maps adapter position pos to list position pos + 1 because the header occupies position 0.
     * It then finds the child index by subtracting the first visible position: pos 4 with rows 3
     * to 9 visible gives child 2. Rows off screen are not touched.
     */
    private void updateProgress(int progress, int pos) {
        int firstpos = listView.getFirstVisiblePosition();
        int lastPos = listView.getLastVisiblePosition();
        int p = pos + 1;
        if ((p >= firstpos) && (p <= lastPos)) {
            View itemView = listView.getChildAt(p - firstpos);
            // Rows whose tag is not a ViewHolder are skipped.
            if (itemView.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) itemView.getTag();
                holder.downloadView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                holder.progressBar.setProgress(progress);
                // At 100 the bar is hidden and the status text switches to the downloaded label.
                if(progress==100){
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText("已下载");
                }
            }
        }

    }

    public void refresh() {
        prepareData();
        adapter.notifyDataSetChanged();
    }

    void onDownloadProgress(SongEntity song, int progress, int pos) {
        updateProgress(progress, pos);
    }

    void prepareData() {

    }

    /**
     * An empty songs list hides the header and shows the empty view, but the adapter is still
     * attached.
     */
    public void setupAdapter() {
        prepareData();
        if (songs.size() == 0) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
        adapter = new SongListAdapter(getActivity(), songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SongItemClickListener(this));
    }

    void setupHeader() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        titleView = (TextView) rootView.findViewById(R.id.modueTitle);
        actionView = (TextView) rootView.findViewById(R.id.action);
        emptyView.setVisibility(View.VISIBLE);
        songs = new ArrayList<>();
        int av = CommonUtils.getDataState(context, "main_data");
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        if (av == 2 || av == 3) {
            emptyView.setVisibility(View.GONE);
            setupHeader();
            listView.addHeaderView(headerView);
            setupAdapter();
        }
        actionView.setOnClickListener(new ActionClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; context is kept for the data-state reads in later lifecycle
        // calls.
        rootView = inflater.inflate(R.layout.fragment_pageone, null);
        context = getActivity();
        return rootView;
    }


    @Override
    public void onPause() {
        this.handler.removeCallbacks(headerRefreshTask);
        this.handler.removeCallbacks(refreshTask);
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            refresh();
            adapter.notifyDataSetChanged();
        }
        AgeEntity age = new AgeEntity();
        age.setCat_contents(songs);
        // Sent with the global sendBroadcast, not LocalBroadcastManager, so a receiver registered
        // through a Context for this action gets the wrapped song list.
        Intent intent = new Intent();
        intent.setAction("com.drabedex.android.classicTale.down.serviceDownVideo");
        intent.putExtra("cmd", 1);
        intent.putExtra("age", age);
        getActivity().sendBroadcast(intent);
        int av = CommonUtils.getDataState(context, "main_data");
        // refreshTask is always scheduled, but headerRefreshTask only when data is present,
        // matching the condition under which the header was added.
        this.handler.postDelayed(this.refreshTask, this.refreshDelay);
        if (av == 2 || av == 3) {
            this.handler.postDelayed(this.headerRefreshTask, this.refreshDelay);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        // 在onStart和onStop中注册和取消广播接收器，仅在可见时接收下载列表广播
        receiver = new DownloadListReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabedex.android.classicTale.down.downlist");
        getActivity().registerReceiver(receiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters the instance created in onStart, since a new receiver is made on each start.
        getActivity().unregisterReceiver(receiver);

        this.handler.removeCallbacks(this.refreshTask);
        this.handler.removeCallbacks(this.headerRefreshTask);
        super.onStop();
    }
}
