package com.drabedex.android.songsEnglish.proguard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the app's one database. A fresh install gets the five tables of createSql1..5 (one per
 * entity, columns named after its fields); an older database is handed to the OpenCallback, which
 * moves its data and makes the tables itself.
 */
public class SongDbOpener extends SQLiteOpenHelper {
    /**
     * Runs from onUpgrade inside the helper's upgrade transaction, and must leave the tables of
     * createSql1..5 in place.
     */
    public interface OpenCallback {
        void onOpen(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /**
     * Every statement is IF NOT EXISTS, so createTables can run again on a database that already
     * has some of the tables.
     */
    public static final String createSql1 = "CREATE TABLE IF NOT EXISTS AgeEntity (catid INTEGER, catname TEXT, catpic TEXT, introduction TEXT, orders INTEGER, states INTEGER, ads TEXT)";
    public static final String createSql2 = "CREATE TABLE IF NOT EXISTS SongEntity (conid INTEGER, catid INTEGER, catName TEXT, title TEXT, playurl TEXT, playurl_h TEXT, pic_s TEXT, pic_b TEXT, star TEXT, intro TEXT, states INTEGER)";
    public static final String createSql3 = "CREATE TABLE IF NOT EXISTS ClientVersion (list_ver TEXT, introduction TEXT, notes TEXT, ads_interval TEXT, ads_baidu TEXT, ads_qq TEXT, ads_1 TEXT, ads_2 TEXT, ads_3 TEXT, ads_kaiping TEXT, ads_kaiping_link TEXT, ads_kaiping_start_time TEXT, ads_kaiping_end_time TEXT, android_version TEXT, url TEXT)";
    public static final String createSql4 = "CREATE TABLE IF NOT EXISTS FileModel (conid INTEGER, name TEXT, catName TEXT, catid INTEGER, img TEXT, states INTEGER, fileid INTEGER, isPaused INTEGER, isWait INTEGER, url TEXT, updateTime INTEGER, progress INTEGER, downloadPerSize TEXT)";
    public static final String createSql5 = "CREATE TABLE IF NOT EXISTS PlayEntity (id INTEGER, catid INTEGER, conid INTEGER, playtype INTEGER, states INTEGER)";

    // version 1 was the previous layout
    private static final int VERSION = 2;
    private static final String NAME = "songs.db";
    /**
     * One connection for the whole process, replaced only inside the synchronized open().
     */
    private static SQLiteDatabase db;
    private final OpenCallback callback;

    private SongDbOpener(Context context, OpenCallback callback) {
        super(context, NAME, null, VERSION);
        this.callback = callback;
    }

    /**
     * Returns the shared connection, opening it on first use. A database of an older version is
     * upgraded only by an open with a callback; until then it is opened as it is, with the new
     * tables added beside the old ones.
     */
    public static synchronized SQLiteDatabase open(Context context, OpenCallback callback) {
        String path = context.getDatabasePath(NAME).getPath();
        // Reopens when there is no connection, it was closed, it points to another file, or a
        // caller with a callback finds an older version.
        if (db == null || !db.isOpen() || !path.equals(db.getPath()) || callback != null && db.getVersion() < VERSION) {
            if (db != null) {
                db.close();
            }
            // Without a callback, an existing file is opened directly, so the helper never reaches
            // onUpgrade and its null callback.
            if (callback == null && new File(path).exists()) {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
                // A version of 0 (never set) or the current version falls through to the helper.
                if (db.getVersion() > 0 && db.getVersion() < VERSION) {
                    createTables(db);
                    return db;
                }
                db.close();
            }
            // Uses the application context so the shared connection holds no activity.
            db = new SongDbOpener(context.getApplicationContext(), callback).getWritableDatabase();
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    private static void createTables(SQLiteDatabase db) {
        for (String sql : new String[]{createSql1, createSql2, createSql3, createSql4, createSql5}) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only reached with a callback, because open() without one never lets the helper see an
        // older version.
        callback.onOpen(db, oldVersion, newVersion);
    }
}
