package com.drabedex.android.erge.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The list handed to the player in the "playlist" extra.
 */
public class PlayListEntity implements Serializable {
    /**
     * Null until set; the setter stores the list given, without copying it.
     */
    private List<FileModel> filelist;

    public List<FileModel> getFilelist() {
        return filelist;
    }

    public void setFilelist(List<FileModel> filelist) {
        this.filelist = filelist;
    }
}
