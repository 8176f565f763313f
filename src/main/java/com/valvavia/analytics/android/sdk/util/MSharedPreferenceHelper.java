/*
 * Keeps SDK state such as session, page sequence, device and login identifiers in one private
 * preferences file, read and written through typed getters and setters keyed by the constants
 * below. getInstance lazily creates one shared helper, and each save opens an editor, puts one
 * value and commits. String arrays and lists are stored as one comma-joined string and split on
 * commas when read.
 */
package com.valvavia.analytics.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper over the private "com.valvavia.data" preferences file used by the SDK; every write commits
 * before returning.
 */
public class MSharedPreferenceHelper {


    public static  final  String SHAREDPREFERENCES_NAME="com.valvavia.data";
    public static final String KEY_SESSION_ID="key_session_id_v2";
    public static final String KEY_SESSION_TIME="key_session_time";
    public static final String KEY_PAGE_SEQ="key_page_seq";
    public static final String KEY_DEV_ID="key_dev_id";
    public static final String KEY_OAID="key_oaid";
    public static final String KEY_LOGIN_ID="key_login_id";
    public static final String KEY_UUID="key_uuid";
    public static final String KEY_DEVICEID="key_device_id";
    public static final String KEY_COMMPROPERTYH5BEAN="key_CommPropertyH5Bean";
    public static final String KEY_FIRST_SEND_ALLOW_PHONESTATE="key_first_send_for_allow_phonestate";

    /**
     * This shared instance is created by the first getInstance call using that call's context;
     * contexts passed in later calls are ignored.
     */
    public static  MSharedPreferenceHelper sharedPreferenceHelper=null;
    public SharedPreferences settings;

    public  MSharedPreferenceHelper(Context context) {
       settings = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static MSharedPreferenceHelper getInstance(Context context){
        if(null==sharedPreferenceHelper){
            sharedPreferenceHelper=new MSharedPreferenceHelper(context);
        }
        return sharedPreferenceHelper;
    }

    /**
     * Removes every key in this file, including the session and identifier entries.
     */
    public void clearData() {
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    public String getStr(String key) {
        // Returns "" rather than null when the key is absent.
        return settings.getString(key, "");
    }

    public int getInt(String key, int defValue) {
        return settings.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return settings.getLong(key, defValue);
    }

    public boolean getBolean(String key, boolean defValue) {
        return settings.getBoolean(key, defValue);
    }

    public void saveStr(String key, String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveInt(String key, int value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Adds a comma after each element, so {"a","b"} is stored as "a,b,". Elements must not contain
     * commas, or they read back as separate entries.
     */
    public void saveStrArray(String key,String[] strArray){
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<strArray.length;i++){
            sb.append(strArray[i]).append(",");
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, sb.toString());
        editor.commit();
    }

    public String[] getStrArray(String key){
        String value=settings.getString(key,null);
        // split drops the trailing empty piece, so "a,b," reads back as {"a","b"}, and a saved
        // empty array as {}; returns null when the key was never saved.
        return value==null ? null : value.isEmpty() ? new String[0] : value.split(",");
    }

    public void saveStrList(String key,List<String> list){
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<list.size();i++){
            sb.append(list.get(i)).append(",");
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, sb.toString());
        editor.commit();
    }

    /**
     * Unlike getStrArray, a missing or empty value gives an empty list, never null. Empty pieces
     * between commas are kept, so "a,,b," reads back as a, "", b.
     */
    public  List<String> getStrList(String key){
        List<String> list=new ArrayList<String>();
        String value=settings.getString(key,null);
        if (TextUtils.isEmpty(value))return list;
        String[] strArray=value.split(",");
        for(int i=0;i<strArray.length;i++){
           list.add(strArray[i]);
        }
        return list;
    }

    /**
     * Returns true on every call; the result of the commit is not reported.
     */
    public boolean delete(String key) {
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        editor.commit();
        return true;
    }

}
