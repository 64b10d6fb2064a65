/*
 * Reads and writes string and boolean values in the SharedPreferences file
 * "SurfingScene_prefenrences", opened in private mode on every call. getInstance keeps the first
 * Context it receives and ignores the contexts given on later calls. The public constructor makes
 * separate stores over the same file.
 */
package com.drabedex.android.erge.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    // 上下文对象
    private Context context;
    private static PreferenceStore instance;
    /**
     * 描述：获取单例对象.
     *
     * @return PreferenceStore
     */
    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public PreferenceStore(Context context) {
        this.context = context;
    }

    /**
     * 获取String类型值
     */
    public String getString(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SurfingScene_prefenrences", Activity.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");// 参数2：默认值 没有该key时
    }

    /**
     * 保存String类型值
     */
    public void putString(String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SurfingScene_prefenrences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putString(key, value);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        ed.commit();
    }

    /**
     * 保存Boolean类型值
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SurfingScene_prefenrences", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.putBoolean(key, value);
        // Same synchronous commit as putString, with its result dropped.
        ed.commit();
    }

    /**
     * 获取Boolean类型值
     */
    public boolean getBoolean(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SurfingScene_prefenrences", Activity.MODE_PRIVATE);
        // A missing key reads as true, so a flag never stored counts as set.
        return sharedPreferences.getBoolean(key, true);// 参数2：默认值 没有该key时
    }

}
