/*
 * Static helpers shared by the screens and the player. Integer settings live in one private
 * preferences file, and string settings go through PreferenceStore. Per-item keys, such as play
 * counts and checking marks, are a prefix plus the MD5 of the item's url. Local videos sit in
 * AppStorage.getStorageDir, named by the MD5 of their url plus ".mp4", and a copy under the url's
 * last segment is still recognised. Favourites and recent plays are FileDao rows with states 1 and
 * 2, and playback goes through VideoViewPlayer with a PlayListEntity extra.
 */
package com.drabedex.android.erge.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.drabedex.android.erge.VideoViewPlayer;
import com.drabedex.android.erge.WelcomeActivity;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.PlayListEntity;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.internal.util.ParseUtils;
import com.drabedex.android.songsEnglish.proguard.FileDao;
import com.drabedex.android.songsgroup2.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings (one preferences file), local files of the songs, and the favourite and recent-play
 * records of the player.
 */
public class DownloadUtils {
    // the free space a download or a streamed video needs
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;

    // the file of PreferenceStore, which keeps the string settings
    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app, and every int setting below shares it.
        return context.getSharedPreferences("SurfingScene_prefenrences", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // A key never written reads as 0, which the mobile_download, checking_ and play_count_
        // keys rely on.
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, int value, String key) {
        // commit writes synchronously, so the value is stored when the call returns, at the cost
        // of blocking the calling thread.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static String getStringByKey(Context context, String key) {
        return new PreferenceStore(context).getString(key);
    }

    public static void saveStringByKey(Context context, String value, String key) {
        new PreferenceStore(context).putString(key, value);
    }

    // the welcome pages were seen
    public static void saveSo1Value(Context context, String value) {
        saveStringByKey(context, value, "so1");
    }

    public static int getSo1Value(Context context) {
        // Read back through ParseUtils.toInt, because the value is kept as a string.
        return ParseUtils.toInt(getStringByKey(context, "so1"));
    }

    // a download completed, so there is at least one local song
    public static void saveLocSong(Context context, String value) {
        saveStringByKey(context, value, "loc_song");
    }

    /**
     * Downloads wait for wifi until the user allows mobile data (clearListDownloading).
     */
    public static boolean isWifiOnlyDownload(Context context) {
        // 0 is also the value of an unset key and means wifi only, so a fresh install waits for
        // wifi.
        return getInt(context, "mobile_download") == 0;
    }

    public static void clearListDownloading(Context context) {
        // Writes 1, after which isWifiOnlyDownload returns false.
        putInt(context, 1, "mobile_download");
    }

    public static String md5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, ...) reads the 16 digest bytes as a positive number, and %032x pads it
            // with leading zeros. The result is therefore always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getFileName(String path) {
        // Returns the text after the last '/'; a path without one comes back whole, since
        // lastIndexOf gives -1.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The root of the storage in use: the device's external storage when mounted, else a mounted
     * SD card, else "".
     */
    public static String getActiveStoragePath(Context context) {
        if (isStorageMounted()) {
            return getExternalStoragePath();
        }
        // Only reached when primary external storage is not mounted; the first mounted app folder
        // on another volume wins.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // Cutting at "/Android/" turns the app's files folder on that volume back into the
                // volume root.
                return dir.getPath().split("/Android/")[0];
            }
        }
        return "";
    }

    /**
     * Any path not under the primary external storage root counts as an SD card path.
     */
    public static boolean isSdcardPath(String path) {
        return !path.startsWith(getExternalStoragePath());
    }

    /**
     * The app's own folder on the storage rooted at root (the only place an app may write on an SD
     * card), plus "/qinbao".
     */
    public static String getAppStorageDir(String root, Context context) {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && dir.getPath().startsWith(root)) {
                return dir.getPath() + "/qinbao";
            }
        }
        // With no app folder on that volume, the root itself is used.
        return root + "/qinbao";
    }

    public static boolean isStorageAvailable(Context context) {
        File dir = AppStorage.getStorageDir(context);
        // The download folder may not exist yet, so the nearest existing ancestor is the one asked
        // for free space.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // Needs strictly more than 100 MiB (104,857,600 bytes) usable; with no existing ancestor
        // at all it answers false.
        return dir != null && dir.getUsableSpace() > MIN_FREE_BYTES;
    }

    private static File localFile(Context context, String url) {
        return new File(AppStorage.getStorageDir(context), md5Hex(url) + ".mp4");
    }

    /**
     * Every local copy of url: under its current name and under the previous layout's name (the
     * url's last segment).
     */
    public static String[] getLocalPaths(String url, Context context) {
        List<String> paths = new ArrayList<String>();
        // The two candidates are the MD5 name and the url's last segment in the same folder; the
        // contains check keeps one entry when both resolve to the same path.
        for (File f : new File[]{localFile(context, url), new File(AppStorage.getStorageDir(context), getFileName(url))}) {
            // isFile skips missing entries and directories, so an absent copy adds nothing.
            if (f.isFile() && !paths.contains(f.getPath())) {
                paths.add(f.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * The path of a complete local copy of url, "" when there is none.
     */
    private static String getLocalPath(String url, Context context) {
        String[] paths = getLocalPaths(url, context);
        // The MD5-named copy comes first when both exist.
        return paths.length > 0 ? paths[0] : "";
    }

    public static String getLocalPath(SongEntity song, Context context) {
        return getLocalPath(song.getPlayurl(), context);
    }

    public static String getLocalPath(FileModel model, Context context) {
        return getLocalPath(model.getUrl(), context);
    }

    public static boolean isDownloaded(Context context, FileModel model) {
        return getLocalPath(model, context).length() > 0;
    }

    /**
     * The given songs, those with a local copy first, each group in the given order.
     */
    public static List<SongEntity> findLocalSongs(Context context, List<SongEntity> songs) {
        List<SongEntity> local = new ArrayList<SongEntity>();
        List<SongEntity> remote = new ArrayList<SongEntity>();
        // One pass splits the songs and keeps input order inside each group, then the remote ones
        // are appended to the local ones. For example, [A remote, B local, C remote] gives [B, A,
        // C].
        for (SongEntity song : songs) {
            (getLocalPath(song, context).length() > 0 ? local : remote).add(song);
        }
        local.addAll(remote);
        return local;
    }

    /**
     * The player's ad clips: songs of states 2 whose video is already in the download folder.
     */
    public static List<SongEntity> getFreshSongs(Context context) {
        List<SongEntity> songs = new ArrayList<SongEntity>();
        for (SongEntity song : FileDao.querySongs(context, "states = 2")) {
            // Only the MD5-named file counts here, not a copy under the older last-segment name.
            if (song.getPlayurl() != null && localFile(context, song.getPlayurl()).isFile()) {
                songs.add(song);
            }
        }
        return songs;
    }

    // highest star first
    public static void sortSongsByStar(List<SongEntity> songs) {
        Collections.sort(songs, new Comparator<SongEntity>() {
            @Override
            public int compare(SongEntity a, SongEntity b) {
                // Subtracting a's star from b's puts higher stars first; stars 3 and 5 come out as
                // 5 then 3.
                return ParseUtils.toInt(b.getStar()) - ParseUtils.toInt(a.getStar());
            }
        });
    }

    public static void playPlaylist(List<FileModel> files, Context context, int pos) {
        PlayListEntity playList = new PlayListEntity();
        // The extra gets a copy of the list, so the caller's later changes to files do not reach
        // it.
        playList.setFilelist(new ArrayList<FileModel>(files));
        Intent intent = new Intent(context, VideoViewPlayer.class);
        intent.putExtra("pos", pos);
        intent.putExtra("playlist", playList);
        if (!(context instanceof Activity)) {
            // Starting from a non-activity context, such as a service or the application, needs a
            // new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean containsFile(List<FileModel> files, FileModel model) {
        for (FileModel f : files) {
            // Matches by url alone; TextUtils.equals also treats two null urls as equal.
            if (TextUtils.equals(f.getUrl(), model.getUrl())) {
                return true;
            }
        }
        return false;
    }

    public static List<FileModel> getRecentFiles(Context context) {
        // Recent plays are the states 2 rows, newest updateTime first.
        return FileDao.queryFiles(context, " states = 2 ", " updateTime desc ");
    }

    public static void saveHistory(Context context, FileModel model) {
        // Stores the model with states 2, the rows that getRecentFiles reads.
        FileDao.save(context, model, 2);
    }

    public static boolean isFavorite(Context context, FileModel model) {
        // Favourites are states 1 rows looked up by url.
        return FileDao.has(context, model.getUrl(), 1);
    }

    public static void addFavorite(Context context, FileModel model) {
        FileDao.save(context, model, 1);
    }

    public static void removeFavorite(Context context, FileModel model) {
        FileDao.delete(context, model.getUrl(), 1);
    }

    public static void addPlayCount(Context context, FileModel model) {
        // One counter per url, under play_count_ plus its MD5; a first play reads the default 0
        // and stores 1.
        String key = "play_count_" + md5Hex(model.getUrl());
        putInt(context, getInt(context, key) + 1, key);
    }

    /**
     * The checking mark: the item is streamed, and its local copy is not yet known complete.
     */
    public static boolean isChecking(Context context, FileModel model) {
        // An unset key reads 0, so an item counts as checking only from markChecking until
        // unmarkChecking.
        return getInt(context, "checking_" + md5Hex(model.getUrl())) == 1;
    }

    public static void markChecking(FileModel model, Context context) {
        putInt(context, 1, "checking_" + md5Hex(model.getUrl()));
    }

    public static void unmarkChecking(FileModel model, Context context) {
        putInt(context, 0, "checking_" + md5Hex(model.getUrl()));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void reportDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("model", Build.MODEL);
        info.put("system", Build.VERSION.RELEASE);
        // The versionCode goes in as a string, "0" when it cannot be read.
        info.put("version", "" + DeviceUtil.getVersionCode(context));
        MobclickAgent.onEvent(context, "device_info", info);
    }

    /**
     * When the stored version names a newer app than the installed one, posts a notification that
     * opens WelcomeActivity, whose check offers the update.
     */
    public static void checkClientUpdate(Context context) {
        List<ClientVersion> versions = FileDao.queryClientVersions(context);
        // Only the first ClientVersion row is compared. With no rows, or a stored version no
        // higher than the installed code, nothing is posted: stored 12 against installed 12
        // returns here, while 13 goes on.
        if (versions.size() == 0 || ParseUtils.toInt(versions.get(0).getAndroid_version()) <= DeviceUtil.getVersionCode(context)) {
            return;
        }
        Intent intent = new Intent(context, WelcomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes it, and
        // FLAG_IMMUTABLE stops the intent being changed when it is sent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name)).setContentText("检测到新版本")
                .setContentIntent(pending).setAutoCancel(true);
        // The fixed id -1 makes a repeated check replace the earlier notification instead of
        // adding another.
        NotificationManagerCompat.from(context).notify(-1, builder.build());
    }
}
