/*
 * Supplies one installation identifier for the analytics SDK. getUUID returns the cached value,
 * else the one stored in shared preferences under KEY_UUID, else a fresh random UUID that
 * buildUUID saves there. The singleton from getInstance holds the cache in m_strUUID, so repeat
 * calls in one process skip the preference lookup. Helpers for a UUID file on external storage sit
 * alongside. createLogFile sets the shared file field, writeToFile appends lines to it, and
 * readFromFile decrypts lines from m_str_File_Path; both readFromFile and writeToFile first check
 * the storage permissions.
 */
package com.valvavia.analytics.android.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.valvavia.analytics.android.sdk.SALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class SdkUUIDUtils {
    public static final String TAG = "SdkUUIDUtils";
    public String m_strUUID;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    public static SdkUUIDUtils sdkUUIDUtils;
    public static final String UUID_FILE_NAME = "analytics.db";
    /**
     * Built from the static BASE_PATH, which is already set when an instance is created. The
     * result is analytics.db inside the ValvaviaAnalytics folder on external storage.
     */
    public String m_str_File_Path = BASE_PATH + SdkUUIDUtils.UUID_FILE_NAME;
    public static final String SEP = File.separator;
    public static final String SD_ROOTPATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Not final, but m_str_File_Path copies it when an instance is built, so a later change
     * reaches only instances created afterwards.
     */
    public static String BASE_PATH = SD_ROOTPATH + SEP + "ValvaviaAnalytics" + SEP;
    public String ENCODE = "UTF-8";
    /**
     * The target of writeToFile; it stays null until createLogFile succeeds and is set back to
     * null when file creation throws.
     */
    public File file = null;

    public static SdkUUIDUtils getInstance() {
        if (sdkUUIDUtils == null) {
            sdkUUIDUtils = new SdkUUIDUtils();
        }
        return sdkUUIDUtils;
    }

    /**
     * Returns true only when both the read and the write external storage permissions are granted;
     * any exception from the check is logged and counts as not granted.
     */
    private boolean checkStoragePermission(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            SALog.i(TAG, ex.toString());
            return false;
        }
    }


    /**
     * 获取uuid
     */
    public String getUUID(Context context) {
        // A null or empty cache falls through to the preference lookup, and an empty stored value
        // is replaced by a new UUID the same way.
        if (!TextUtils.isEmpty(m_strUUID)) {
            return m_strUUID;
        } else {
            String uuid = MSharedPreferenceHelper.getInstance(context).getStr(MSharedPreferenceHelper.KEY_UUID);
            if (TextUtils.isEmpty(uuid)) {
                uuid = buildUUID(context);
            }
            // Once cached, later calls return without touching preferences; this class never
            // clears m_strUUID.
            m_strUUID = uuid;
            return uuid;
        }
    }

    /**
     * 生成uuid 并保存
     */
    private String buildUUID(Context context) {
        // randomUUID gives a version-4 UUID in its 36-character hyphenated text form; saving it
        // before returning lets the next process start read back the same value.
        String uuid = UUID.randomUUID().toString();
        MSharedPreferenceHelper.getInstance(context).saveStr(MSharedPreferenceHelper.KEY_UUID, uuid);
        return uuid;
    }

    /**
     * 读取uuid
     */
    private String readFromFile(Context context) {
        if (!checkStoragePermission(context)) {
            return null;
        }
        String result = null;
        // Reads from m_str_File_Path, whereas writeToFile appends to the file field that
        // createLogFile sets.
        File file = new File(m_str_File_Path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis, ENCODE));
            // Each line is decrypted on its own, and the first plaintext starting with uuid= ends
            // the loop with that text removed. If no line matches, result keeps the last decrypted
            // line, and an empty file leaves it null.
            for (String line; (line = br.readLine()) != null; ) {
                result = AESUtil.decrypt(line, "AES/ECB/PKCS5Padding");
                if (result.startsWith("uuid=")) {
                    result = result.replace("uuid=", "");
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 保存uuid
     */
    private void writeToFile(Context context, String newUUid) {
        if (!checkStoragePermission(context)) {
            return;
        }
        BufferedWriter bw = null;
        try {
            // Append mode means each call adds a line. If createLogFile has not set file, the
            // FileOutputStream constructor throws and the catch below only logs it.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), ENCODE), 2048);
            // Writes the value as given plus a newline; close in the finally block flushes the
            // 2048-char buffer.
            bw.write(new StringBuffer().append(newUUid + "\n").toString());
        } catch (Exception e) {
            SALog.i(TAG, "<writeToFile> exception:" + e.toString());
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * basePath is used as the full file path. Missing parent folders are created, any existing
     * file there is deleted, and a new empty file is kept in file; an IOException leaves file
     * null.
     */
    public void createLogFile(String basePath) {
        try {
            file = new File(basePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            file = null;
        }

    }
}
