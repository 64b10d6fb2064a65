package com.drabedex.android.songsEnglish.proguard;

import com.drabedex.android.erge.client.ApiClient;
import com.drabedex.android.erge.response.VerResponse;

/**
 * Asks the content server for its version block (list version, ad settings, app update).
 */
public class VersionRequest implements ApiClient.Request<VerResponse> {

    @Override
    public String getPath() {
        // A path only; the server comes from the ApiClient that executes it.
        return "api/version";
    }

    @Override
    public Class<VerResponse> getResponseClass() {
        return VerResponse.class;
    }
}
