package com.drabedex.android.erge.response;

import com.drabedex.android.erge.domain.ClientVersion;

/**
 * Answer of the version request: the server's version block.
 */
public class VerResponse {
    /**
     * Null unless the parsed response fills it.
     */
    private ClientVersion data;

    public ClientVersion getData() {
        return data;
    }
}
