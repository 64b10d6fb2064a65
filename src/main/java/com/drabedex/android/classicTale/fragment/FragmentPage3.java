/*
 * Lists downloaded files that have state 0 and progress 100, newest updateTime first. loadFiles
 * fills the files list in place, and the same instance is handed to FileListAdapter, so reloading
 * and calling notifyDataSetChanged refreshes the view. refreshIfChanged reloads only when the
 * stored download-changed flag is non-zero, and it resets the flag to "0" first.
 */
package com.drabedex.android.classicTale.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabedex.android.classicTale.R;
import com.drabedex.android.classicTale.adapter.FileListAdapter;
import com.drabedex.android.classicTale.db.DataHelper;
import com.drabedex.android.classicTale.common.CommonUtils;
import com.drabedex.android.classicTale.domain.FileModel;

import java.util.ArrayList;
import java.util.List;

public class FragmentPage3 extends Fragment {
    View rootView;
    FileListAdapter adapter;
    ListView listView;
    View footerView;
    List<FileModel> files = new ArrayList<>();
    int pageSize = 100;
    int count = 0;
    boolean needRefresh = true;

    Handler handler = new FileHandler(this);
    Runnable refreshTask = new FileRefreshTask(this);

    public void setupAdapter() {
        loadFiles();
        adapter = new FileListAdapter(getActivity(), files);
        // Adding a footer before setAdapter makes ListView wrap the adapter for header and footer
        // support. Removing the footer right after keeps that wrapper, so the loading footer can
        // be added again later.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_loading, null);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnItemClickListener(new FileItemClickListener(this));
    }



    public void refreshIfChanged() {
        System.out.println("======setNotifyData11====="+CommonUtils.getDownloadChanged(getActivity()));
        // Resetting before reloading means a change recorded during the reload raises the flag
        // again and is picked up on the next call.
        if (CommonUtils.getDownloadChanged(getActivity()) != 0) {
            CommonUtils.setDownloadChanged(getActivity(), "0");
            loadFiles();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    void loadFiles() {
        // Clears the shared list instead of replacing it, because the adapter holds this instance.
        files.clear();
        List<FileModel> data_models = DataHelper.queryFiles( getActivity(), " states = 0 and progress = 100 ", " updateTime desc ");
        for (FileModel qb_fileModel : data_models) {
            files.add(qb_fileModel);
        }
        // Toggles the empty view to match the result on every load.
        if(files.size()==0){
            LinearLayout linearLayout= (LinearLayout) rootView.findViewById(R.id.empty_view);
            linearLayout.setVisibility(View.VISIBLE);
        }else{
            LinearLayout linearLayout= (LinearLayout) rootView.findViewById(R.id.empty_view);
            linearLayout.setVisibility(View.GONE);
        }
    }

    public FileListAdapter getAdapter() {
        return adapter;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.listView);
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pagethr, null);
        return rootView;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onStop() {

        // Drops any pending refreshTask once the fragment is no longer visible.
        handler.removeCallbacks(refreshTask);
        super.onStop();
    }
}
