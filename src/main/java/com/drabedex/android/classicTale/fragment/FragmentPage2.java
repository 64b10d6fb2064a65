/*
 * Shows a grid of the stored age categories whose state is 0, which ServiceSongData gives to each
 * category whose catid is not 808, 809 or 810. The grid is loaded once in onActivityCreated, and
 * the click listener receives the same queried list.
 */
package com.drabedex.android.classicTale.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drabedex.android.classicTale.R;
import com.drabedex.android.classicTale.adapter.AgeGridAdapter;
import com.drabedex.android.classicTale.db.DataHelper;
import com.drabedex.android.classicTale.domain.AgeEntity;

import java.util.List;

public class FragmentPage2 extends Fragment {
    View rootView;
    GridView gridView;
    AgeGridAdapter gridAdapter;

    public void loadGrid() {
        List<AgeEntity> data_models = DataHelper.queryAges(getActivity(), " states = 0 ");
        // On an empty result gridAdapter keeps its earlier value, null on first load, so the grid
        // is left without items.
        if(data_models.size()>0){
            gridAdapter = new AgeGridAdapter(getActivity(), data_models);
        }
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AgeItemClickListener(this, data_models));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        loadGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pagetwo, null);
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
}
