/*
 * Lists the finished downloads, toggles a selection when the tapped row shows its select icon, and
 * otherwise plays the list from the tapped row. onActivityCreated finds the ListView, then builds
 * fileList and a DownloadListAdapter on it; later reloads refill that same list in place. On
 * resume a check runs 100 ms later: a nonzero stored count under "fragment_page_down_num" is reset
 * to 0 and triggers syncSelection. setNeedRefresh decides whether that sync also rewrites the
 * adapter's selection and downloading maps.
 */
package com.drabedex.android.erge.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.songsEnglish.proguard.DownloadListAdapter;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentPageDownloaded extends Fragment {

    View rootView;
    Context context;
    ListView listView;
    DownloadListAdapter adapter;
    public List<FileModel> fileList;
    /**
     * Read only by syncSelection; it stays false until a caller sets it, and until then a sync
     * only reloads and redraws.
     */
    boolean needRefresh = false;

    void initListView() {
        listView = (ListView) rootView.findViewById(R.id.listview);
    }

    public void setNeedRefresh(boolean value) {
        needRefresh = value;
    }

    /**
     * Must follow initListView, because setupAdapter sets the adapter on listView.
     */
    void initFileList() {
        fileList = new ArrayList<FileModel>();
        setupAdapter();
    }

    /**
     * Calling this again reloads into the same fileList but replaces the adapter and click
     * listener, so the old adapter's maps are dropped.
     */
    public void setupAdapter() {
        loadDownloadedFiles();
        adapter = new DownloadListAdapter(context, fileList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //选择图标显示时切换选中状态，否则播放
                if (view.findViewById(R.id.down_img).getVisibility() == View.VISIBLE) {
                    System.out.println("=====选择===" + adapter.files.size());
                    try {
                        // If the lookup throws, the URL is stored as unselected rather than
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
                    adapter.notifyDataSetChanged();
                } else {
                    System.out.println("播放");
                    // The ListView position indexes fileList directly because the adapter was
                    // built on that list.
                    DownloadUtils.playPlaylist(fileList, context, position);
                }

            }
        });
    }

    public void syncSelection() {
        loadDownloadedFiles();

        if (needRefresh) {
            // Keeps each existing selection value, gives URLs not yet in the map false, and marks
            // every row true in downloadingMap; a map holding A=true with a new row B ends as
            // A=true, B=false.
            for (int i = 0; i < adapter.getCount(); i++) {
                String url = adapter.files.get(i).getUrl();
                if (adapter.selectedMap.containsKey(url)) {
                    boolean selected = adapter.selectedMap.get(url);
                    if (selected) {
                        adapter.selectedMap.put(url, true);
                    } else {
                        adapter.selectedMap.put(url, false);
                    }
                } else {
                    adapter.selectedMap.put(url, false);
                }
                adapter.downloadingMap.put(url, true);
            }
        }
        // Runs even when needRefresh is false, so the rows reloaded above are shown.
        adapter.notifyDataSetChanged();
    }

    void loadDownloadedFiles() {
        // Finished records (progress exactly 100), newest updateTime first.
        List<FileModel> list = FileDao.queryFiles(getActivity(), " states = 0 and progress = 100 ", " updateTime desc ");
        fileList.clear();
        for (FileModel f : list) {
            fileList.add(f);
        }
    }

    public DownloadListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set again here because setupAdapter passes context to the adapter and to playback.
        context = getActivity();
        initListView();
        initFileList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_3, null);
        context = getActivity();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // new Handler() binds to the looper of the calling thread, which is the main thread in
        // onResume, so the check runs 100 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int changeCount = DownloadUtils.getInt(context, "fragment_page_down_num");
                // A zero count skips the sync; resetting it to 0 before syncing means each change
                // is handled once.
                if (changeCount != 0) {
                    DownloadUtils.putInt(context, 0, "fragment_page_down_num");
                    syncSelection();
                }
            }
        }, 100);

    }

}
