/*
 * Lazily created singleton that picks a random song from the list DownloadUtils.getFreshSongs
 * returns, and maps a song to an .mp4 path in AppStorage's storage directory.
 */
package com.drabedex.android.erge.common;

import android.content.Context;

import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.internal.util.LogUtil;

import java.io.File;
import java.util.List;

public class SongManager {
    public int position = 0;
    private static volatile SongManager instance;

    private SongManager() {
    }

    // 获取实例
    public static SongManager getInstance() {
        if (instance == null) {
            synchronized (SongManager.class) {
                if (instance == null) {
                    instance = new SongManager();
                }
            }
        }
        return instance;
    }


    public SongEntity pickRandomSong(Context context){
        SongEntity songEntity=null;
        // An empty list returns null, and any exception in this block, such as from a null list,
        // is caught and also returns null.
        try{
            List<SongEntity> list= DownloadUtils.getFreshSongs(context);
            if(list.size()<=0){
                return songEntity;
            }
            // 1-size
            int position=(int)(Math.random()*list.size()+1);
            LogUtil.log(position+"");
           // The drawn number runs from 1 to size: for size 4 and a random value of 0.99, 3.96 + 1
           // = 4.96 truncates to 4, and 4 - 1 = 3 is the last index.
           songEntity=list.get(position - 1);
        }catch (Exception e){

        }

        return songEntity;
    }

    /**
     * Names the file by DownloadUtils.md5Hex of the play URL plus ".mp4"; returns an empty string
     * for a null song or if that call throws, while getStorageDir sits outside the try, so its
     * exceptions propagate.
     */
    public String getVideoPath(Context context,SongEntity songEntity){
        String videoPath="";
        if(songEntity!=null){
            String path = AppStorage.getStorageDir(context).getPath();
            try {
                String fileName= DownloadUtils.md5Hex(songEntity.getPlayurl())+".mp4";
                videoPath= new File(path, fileName).getPath();
            } catch (Exception e) {

            }
        }
        return videoPath;
    }


}
