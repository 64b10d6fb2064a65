package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.client.ApiClient;
import com.drabedex.android.erge.response.ListResponse;

/**
 * Asks the content server for the categories and their songs.
 */
public class SongListRequest implements ApiClient.Request<ListResponse> {

    @Override
    public String getPath() {
        // A path only; the server comes from the ApiClient that executes it.
        return "api/list";
    }

    @Override
    public Class<ListResponse> getResponseClass() {
        return ListResponse.class;
    }
}
