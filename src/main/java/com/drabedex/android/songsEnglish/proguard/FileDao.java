/*
 * Maps each entity class to the SQLite table of the same simple name by reflection. query fills
 * every matching field of a fresh instance from a cursor row, and values turns an object back into
 * ContentValues for the columns its table really has. Every method other than initDatabase reaches
 * the shared connection through db, which asks SongDbOpener for it on each call. FileModel rows
 * are keyed by url plus states: save deletes before it inserts, and updateProgress only ever
 * changes download rows.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabedex.android.erge.common.DownloadUtils;
import com.drabedex.android.erge.domain.AgeEntity;
import com.drabedex.android.erge.domain.ClientVersion;
import com.drabedex.android.erge.domain.FileModel;
import com.drabedex.android.erge.domain.SongEntity;
import com.drabedex.android.erge.download.DownloadRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * All reads and writes of the database. Each entity has the table of its class name, with a
 * column per stored field. The FileModel table's states is the kind of row: 0 a download
 * (progress -1 queued, 0..99, 100 done), 1 a favourite, 2 a recent play.
 */
public class FileDao {

    /** Opens the app's one database; the only caller names none (""). */
    public static void initDatabase(Context context, String name) {
        SongDbOpener.open(context, null);
    }

    /**
     * where is a raw SQL condition with no bound arguments, so any value must already be written
     * into it; null returns every row.
     */
    public static List<SongEntity> querySongs(Context context, String where) {
        return query(context, SongEntity.class, where, null, null);
    }

    public static List<AgeEntity> queryAgeEntities(Context context, String where) {
        return query(context, AgeEntity.class, where, null, null);
    }

    public static List<FileModel> queryFiles(Context context, String where) {
        return query(context, FileModel.class, where, null, null);
    }

    /**
     * order is passed on as the ORDER BY clause, for example "updateTime desc".
     */
    public static List<FileModel> queryFiles(Context context, String where, String order) {
        return query(context, FileModel.class, where, null, order);
    }

    public static List<ClientVersion> queryClientVersions(Context context) {
        return query(context, ClientVersion.class, null, null, null);
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row of the table.
     */
    public static void clearCategories(Context context) {
        db(context).delete("AgeEntity", null, null);
    }

    public static void clearSongs(Context context) {
        db(context).delete("SongEntity", null, null);
    }

    public static void clearVersion(Context context) {
        db(context).delete("ClientVersion", null, null);
    }

    /**
     * insertAll only appends, so a second save without clearCategories first leaves every category
     * twice.
     */
    public static void saveCategories(Context context, List<AgeEntity> list) {
        insertAll(context, "AgeEntity", list);
    }

    public static void saveSongs(Context context, List<SongEntity> list) {
        insertAll(context, "SongEntity", list);
    }

    public static void saveVersion(Context context, ClientVersion version) {
        insertAll(context, "ClientVersion", Arrays.asList(version));
    }

    /**
     * Forgets the stored list version, so the next sync loads the catalog again.
     */
    public static void resetCache(Context context) {
        DownloadUtils.saveStringByKey(context, "", "list_ver");
    }

    /**
     * type is matched against states, so deleteByType(context, 2) empties the recent plays and
     * leaves downloads and favourites.
     */
    public static void deleteByType(Context context, int type) {
        db(context).delete("FileModel", "states = ?", new String[]{"" + type});
    }

    /**
     * Only download rows (states 0) count; a favourite or recent-play row for the same url gives
     * false.
     */
    public static boolean exists(Context context, String url) {
        return has(context, url, 0);
    }

    /**
     * Writes a download row as the model gives it.
     */
    public static void insert(Context context, FileModel model) {
        // Unlike saveRecord, the model's own fields are stored unchanged, and its own states picks
        // which earlier row is replaced.
        save(context, model, model.getStates());
    }

    /**
     * Only a download row of that url changes; when none exists nothing is updated and no row is
     * created.
     */
    public static void updateProgress(Context context, String url, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        db(context).update("FileModel", values, "states = 0 and url = ?", new String[]{url});
    }

    /**
     * The url is played from the network, so no complete local copy stands: its download row goes
     * back to 0.
     */
    public static void updateRecord(Context context, String url) {
        updateProgress(context, url, 0);
    }

    /**
     * Removes the task's download row and its partial file; a null task (none running) does nothing.
     */
    public static void deleteTask(Context context, DownloadRequest task) {
        if (task != null) {
            delete(context, task.getUri(), 0);
            // The boolean result of File.delete is ignored, so a file that is already gone is not
            // an error.
            new File(task.getFolder(), task.getName()).delete();
        }
    }

    /**
     * Records url with the details of its song, as a row of the given kind.
     */
    public static void saveRecord(Context context, String url, int progress, int kind) {
        FileModel model = new FileModel();
        // Only the first song with that playurl is used; with no match the row keeps only url and
        // progress and leaves the song fields unset.
        List<SongEntity> songs = query(context, SongEntity.class, "playurl = ?", new String[]{url}, null);
        if (songs.size() > 0) {
            SongEntity song = songs.get(0);
            // fileid takes the song's conid as well, so both columns hold the same number.
            model.setFileid(song.getConid());
            model.setConid(song.getConid());
            model.setCatid(song.getCatid());
            model.setCatName(song.getCatName());
            model.setImg(song.getPic_s());
            model.setName(song.getTitle());
        }
        model.setUrl(url);
        model.setProgress(progress);
        save(context, model, kind);
    }

    /**
     * Replaces the url's row of that kind with the model, stamped with the current time.
     */
    public static void save(Context context, FileModel model, int kind) {
        // Deleting first means repeated saves of one url leave a single row of that kind rather
        // than piling up.
        delete(context, model.getUrl(), kind);
        // The table's columns are read on every save, so model fields without a column are left
        // out.
        ContentValues values = values(model, columns(db(context), "FileModel"));
        // Put after values, so the kind argument overrides whatever states the model held; a model
        // with states 0 saved as kind 1 becomes a favourite.
        values.put("states", kind);
        values.put("updateTime", System.currentTimeMillis());
        db(context).insert("FileModel", null, values);
    }

    public static void delete(Context context, String url, int kind) {
        // The kind goes in as text; the INTEGER affinity of the states column lets "1" match a
        // stored 1.
        db(context).delete("FileModel", "states = ? and url = ?", new String[]{"" + kind, url});
    }

    public static boolean has(Context context, String url, int kind) {
        // Loads the whole matching rows only to count them.
        return query(context, FileModel.class, "states = ? and url = ?", new String[]{"" + kind, url}, null).size() > 0;
    }

    private static SQLiteDatabase db(Context context) {
        // No callback is passed, so a database of an older version is opened as it is and is not
        // upgraded here.
        return SongDbOpener.open(context, null);
    }

    // the entity's int and String fields that have a column in its table
    private static List<Field> fields(Class<?> type, String[] columns) {
        // Only the class's own declared fields are scanned, so superclass fields are never mapped,
        // and static fields are skipped. setAccessible lets private fields be read and written.
        List<Field> fields = new ArrayList<Field>();
        List<String> names = Arrays.asList(columns);
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && names.contains(f.getName())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static <T> List<T> query(Context context, Class<T> type, String where, String[] args, String order) {
        List<T> list = new ArrayList<T>();
        // Passing null as the column list selects every column of the table named by the simple
        // class name.
        Cursor cursor = db(context).query(type.getSimpleName(), null, where, args, null, null, order);
        try {
            // The field list is resolved once from the cursor's columns and reused for every row.
            List<Field> fields = fields(type, cursor.getColumnNames());
            while (cursor.moveToNext()) {
                // The entity needs a no-argument constructor; without one the
                // ReflectiveOperationException is rethrown as IllegalStateException.
                T item = type.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    // int fields are read with getInt and every other field with getString; for
                    // example, a progress column holding 100 sets the int 100.
                    f.set(item, f.getType() == int.class ? (Object) cursor.getInt(i) : cursor.getString(i));
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed even when reflection fails.
            cursor.close();
        }
        return list;
    }

    private static String[] columns(SQLiteDatabase db, String table) {
        // The selection "0" is always false, so the cursor holds no rows and serves only to list
        // the table's column names.
        Cursor cursor = db.query(table, null, "0", null, null, null, null);
        String[] columns = cursor.getColumnNames();
        cursor.close();
        return columns;
    }

    private static ContentValues values(Object item, String[] columns) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(item.getClass(), columns)) {
                Object v = f.get(item);
                // Integer values are stored as integers and everything else as String; a null
                // field is stored as SQL NULL.
                if (v instanceof Integer) {
                    values.put(f.getName(), (Integer) v);
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void insertAll(Context context, String table, List<?> items) {
        SQLiteDatabase db = db(context);
        String[] columns = columns(db, table);
        // A single transaction commits the whole list at once; if an exception escapes,
        // endTransaction runs without the success mark and every insert is rolled back.
        db.beginTransaction();
        try {
            for (Object item : items) {
                db.insert(table, null, values(item, columns));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
