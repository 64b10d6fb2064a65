package com.drabedex.android.erge.response;

import com.drabedex.android.erge.domain.AgeEntity;

import java.util.List;

/**
 * Answer of the list request: the categories, each with its songs.
 */
public class ListResponse {
    /**
     * Null unless the parsed response fills it.
     */
    private List<AgeEntity> data;

    public List<AgeEntity> getData() {
        return data;
    }
}
