/*
 * Static helpers shared across the app: runtime permission checks and result dispatch, device ROM
 * detection through system properties, size and time formatting, reflection wrappers that turn
 * failures into ApiException, RxJava error routing, and preparing APK archives for installation.
 * prepareApkInstall is the main chain. It derives a folder name from the archive path, creates the
 * folder with ensureDir, unzips into it, counts .apk entries through endsWithDefault, and picks a
 * single or multi-APK installer. getRomName reads properties through getSystemProperty and caches
 * its answer in the static romName field; the remaining helpers keep no state.
 */
package app.core2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.installer.ApkInstallResult;
import app.installer.ApkUnzipCallback;
import app.installer.MultiApkInstaller;
import app.installer.ObbPathTarget;
import app.installer.SingleApkInstaller;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import okhttp3.HttpUrl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;
import io.reactivex.Scheduler;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;
import ziputil.ApiException;
import ziputil.ZipUtils;

public class CommonUtils {

    /**
     * Dispatches on the caller's type: an Activity goes through ActivityCompat, and a support
     * Fragment answers false while it has no host. A platform Fragment is supported only from API
     * 23, and any other object throws IllegalArgumentException.
     */
    public static boolean shouldShowRationale(Object object, String permission) {
        if (!(object instanceof Activity)) {
            if (object instanceof androidx.fragment.app.Fragment) {
                Object host = ((Fragment) object).getHost();
                if (host != null) {
                    return ((Fragment) object).shouldShowRequestPermissionRationale(permission);
                }
                return false;
            }
            if (object instanceof android.app.Fragment) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return ((android.app.Fragment) object).shouldShowRequestPermissionRationale(permission);
                }
                throw new IllegalArgumentException("Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            }
            throw new IllegalArgumentException("Object was neither an Activity nor a Fragment.");
        }
        return ActivityCompat.shouldShowRequestPermissionRationale((Activity) object, permission);
    }

    /**
     * Caches the result of getRomName; once it is set, later calls return it without reading any
     * property.
     */
    public static String romName;
    /**
     * Holds the last property or display string that getRomName read; each uncached call
     * overwrites it.
     */
    public static String value;

    /**
     * Probes vendor-specific system properties in a fixed order and takes the first non-empty one,
     * then falls back to the build display string and finally to "unknown". The first match wins,
     * so a device that exposes two of these properties is reported under the earlier one.
     */
    public static String getRomName() {
        if (romName != null) {
            return romName;
        }
        value = getSystemProperty("ro.miui.ui.version.name");
        value = getSystemProperty("ro.miui.ui.version.name");
        if (!value.isEmpty()) {
            romName = "XIAOMI";
        } else if (!(value = getSystemProperty("ro.build.version.emui")).isEmpty()) {
            romName = "HUAWEI";
        } else if ((value = getSystemProperty("ro.build.version.opporom")).isEmpty()) {
            if ((value = getSystemProperty("ro.vivo.os.version")).isEmpty()) {
                if ((value = getSystemProperty("ro.smartisan.version")).isEmpty()) {
                    // Upper-casing makes the display check case-insensitive, so a lowercase marker
                    // in Build.DISPLAY still matches.
                    String display = (value = Build.DISPLAY).toUpperCase();
                    if (display.contains("FLYME")) {
                        romName = "MEIZU";
                    } else {
                        romName = "unknown";
                    }
                } else {
                    romName = "CHUIZI";
                }
            } else {
                romName = "VIVO";
            }
        } else {
            romName = "OPPO";
        }
        return romName;
    }

    /**
     * A null argument becomes a NullPointerException. The listed exception types pass through
     * unchanged, and anything else is wrapped in UndeliverableException before it is printed and
     * handed to the current thread's uncaught-exception handler.
     */
    public static void reportError(Throwable throwable) {
        if (throwable == null) {
            throwable = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else if (!(throwable instanceof MissingBackpressureException) &&
                !(throwable instanceof IllegalStateException) &&
                !(throwable instanceof NullPointerException) &&
                !(throwable instanceof IllegalArgumentException) &&
                !(throwable instanceof CompositeException)) {
            throwable = new UndeliverableException(throwable);
        }
        throwable.printStackTrace();
        Thread thread = Thread.currentThread();
        // getUncaughtExceptionHandler falls back to the thread group when the thread has no
        // handler of its own.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, throwable);
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: at density 2.0,
     * 10.3dp gives 20.6 + 0.5 = 21.1, which becomes 21.
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Uses the system resources instead of a Context, and the cast truncates: at density 2.625,
     * 10dp gives 26.25, which becomes 26.
     */
    public static int dipToPxSystem(int dips) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dips,
                Resources.getSystem().getDisplayMetrics()
        );
    }

    /**
     * Rethrows only throwables that the JVM treats as unrecoverable; any other throwable,
     * including null, lets this return normally so the caller can handle it.
     */
    public static void rethrowFatal(Throwable throwable) {
        if (throwable instanceof VirtualMachineError) {
            throw (VirtualMachineError) throwable;
        } else if (throwable instanceof ThreadDeath) {
            throw (ThreadDeath) throwable;
        } else if (throwable instanceof LinkageError) {
            throw (LinkageError) throwable;
        }
    }

    /**
     * Switches units at 1000 of the current unit but divides by 1024, so 1536 bytes gives 1536 /
     * 1024 = 1.5KB. Digits and separators follow the default locale's NumberFormat, and sizes of
     * 1000 TB or more give an empty string.
     */
    public static String formatFileSize(long sizeInBytes) {
        if (sizeInBytes < 1000) {
            // Negative sizes also land here, so -5 gives "-5B".
            return String.format("%dB", sizeInBytes);
        } else if (sizeInBytes < 1000 * 1024) {
            NumberFormat number = NumberFormat.getNumberInstance();
            number.setMaximumFractionDigits(1);
            return number.format((double) sizeInBytes / 1024) + "KB";
        } else if (sizeInBytes < 1000 * 1024 * 1024) {
            NumberFormat number = NumberFormat.getNumberInstance();
            number.setMaximumFractionDigits(1);
            return number.format(sizeInBytes / 1024. / 1024) + "MB";
        } else if (sizeInBytes < 1000L * 1024 * 1024 * 1024) {
            NumberFormat number = NumberFormat.getNumberInstance();
            number.setMaximumFractionDigits(2);
            return number.format(sizeInBytes / 1024. / 1024 / 1024) + "GB";
        } else if (sizeInBytes < 1000L * 1024 * 1024 * 1024 * 1024) {
            NumberFormat number = NumberFormat.getNumberInstance();
            number.setMaximumFractionDigits(2);
            return number.format(sizeInBytes / 1024. / 1024 / 1024 / 1024) + "TB";
        }
        return "";
    }

    /**
     * The catch-all also captures the NullPointerException from the null check and any checked
     * exception from call. Both reach the caller through ExceptionHelper.wrapOrThrow.
     */
    public static Scheduler callNonNull(Callable<Scheduler> callable) {
        try {
            Scheduler result = callable.call();
            ObjectHelper.requireNonNull(result, "Scheduler Callable result can't be null");
            return result;
        } catch (Throwable ex) {
            throw ExceptionHelper.wrapOrThrow(ex);
        }
    }

    /**
     * getDeclaredMethod sees only methods declared on clazz itself, not inherited ones; a missing
     * method surfaces as the unchecked ApiException.
     */
    public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            return clazz.getDeclaredMethod(name, parameterTypes);
        } catch (NoSuchMethodException ex) {
            throw new ApiException(ex);
        }
    }

    // Bit 2 of the mask means ignoreCase takes its default (false)
    public static boolean endsWithDefault(String self, String suffix, boolean ignoreCase, int mask) {
        // When case is ignored, this compares the last suffix.length() characters. A suffix longer
        // than self gives a negative offset, for which String.regionMatches returns false.
        return ((mask & 2) != 0 || !ignoreCase) ? self.endsWith(suffix) : regionMatches(self, self.length() - suffix.length(), suffix, 0, suffix.length(), true);
    }

    /**
     * Returns true only when the path ends up as a directory, either one that already exists or
     * one that mkdirs creates here with its parents. A blank path or an existing plain file gives
     * false, and a null path throws from the Kotlin null check.
     */
    public static final boolean ensureDir(String dirPath) {
        if (dirPath != null) {
            File dir = toFileIfNotBlank(dirPath);
            boolean result;
            if (dir != null) {
                boolean isDir;
                if (dir.exists()) {
                    isDir = dir.isDirectory();
                } else {
                    isDir = dir.mkdirs();
                }
                result = isDir;
            } else {
                result = false;
            }
            return result;
        } else {
            Intrinsics.checkNotNullParameter(dirPath, "dirPath");
            // Not reached, because checkNotNullParameter has already thrown for the null argument.
            throw null;
        }
    }

    /**
     * Picks the case-sensitive or the case-insensitive String.regionMatches overload; a null in
     * either string is rejected by the Kotlin null check before any comparison.
     */
    public static final boolean regionMatches(String self, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (self != null) {
            if (other != null) {
                return !ignoreCase ? self.regionMatches(thisOffset, other, otherOffset, length) : self.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
            } else {
                Intrinsics.checkNotNullParameter(other, "other");
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(self, "$this$regionMatches");
            throw null;
        }
    }

    /**
     * Returns null when the path is empty, the folder cannot be made, or an unzip fails. For
     * /sdcard/x/game.xapk the folder is /sdcard/x/game. When forceUnzip is false, the archive is
     * unzipped into that folder and toward the obb area; when it is true, both unzips are skipped
     * and only the files already in the folder are counted.
     */
    public static final ApkInstallResult prepareApkInstall(final String apkPath, final boolean forceUnzip) {
        if (apkPath == null || apkPath.isEmpty()) {
            return null;
        }
        File apkFile = new File(apkPath);
        StringBuilder unzipDirBuilder = new StringBuilder(apkFile.getParent() + File.separator);
        String zipFileName = apkFile.getPath();
        if (isBlank(zipFileName)) {
            zipFileName = "";
        } else {
            // Cuts the extension only when the last dot comes after the last separator. So
            // /a/game.xapk gives game, /a.b/game gives game with nothing cut, and a name with no
            // separator starts at index 0 because slashPos is -1.
            int dotPos = zipFileName.lastIndexOf('.', StringsKt.getLastIndex(zipFileName));
            String separator = File.separator;
            int slashPos = StringsKt.lastIndexOf(zipFileName, separator, StringsKt.getLastIndex(zipFileName), false);
            if (slashPos == -1 ? dotPos != -1 : dotPos != -1 && slashPos <= dotPos) {
                zipFileName = zipFileName.substring(slashPos + 1, dotPos);
            } else {
                zipFileName = zipFileName.substring(slashPos + 1);
            }
        }
        String unzipDir = unzipDirBuilder.append(zipFileName).toString();
        // A failed ensureDir leaves unzipDir null, and the check below turns that into a null
        // result.
        if (!ensureDir(unzipDir)) {
            unzipDir = null;
        }
        if (unzipDir != null && !unzipDir.isEmpty()) {
            File unzipDirFile = new File(unzipDir);
            if (!forceUnzip) {
                try {
                    ZipUtils.unzip(apkFile, unzipDirFile, ApkUnzipCallback.INSTANCE);
                } catch (ApiException ignore) {
                    return null;
                }
            }
            int apkCount = 0;
            // Counts regular files directly inside the folder whose names end in ".apk";
            // subfolders are not searched.
            File[] files = unzipDirFile.listFiles();
            for (File file : files) {
                boolean isApk;
                check:
                {
                    File candidate = file;
                    boolean endsWithApk;
                    if (!file.isFile()) {
                        endsWithApk = false;
                    } else {
                        String fileName = candidate.getName();

                        // A mask of 2 makes this match case-sensitive, so "BASE.APK" is not
                        // counted.
                        endsWithApk = endsWithDefault(fileName, ".apk", false, 2);
                    }

                    if (endsWithApk) {
                        isApk = true;
                        break check;
                    }

                    isApk = false;
                }

                if (isApk) {
                    ++apkCount;
                }
            }

            if (!forceUnzip) {
                String obbDirPath;
                // The obb root is primary external storage when its state is "mounted", and
                // otherwise the parent of the data directory; Android/obb is appended in both
                // cases.
                if ("mounted".equals(Environment.getExternalStorageState())) {
                    File externalDir = Environment.getExternalStorageDirectory();
                    obbDirPath = (new StringBuilder()).append(externalDir.getPath()).append(File.separator).append("Android").append(File.separator).append("obb").toString();
                } else {
                    File dataDir = Environment.getDataDirectory();
                    obbDirPath = (new StringBuilder()).append(dataDir.getParentFile().toString()).append(File.separator).append("Android").append(File.separator).append("obb").toString();
                }

                boolean unzipSuccess;
                // Only the unzip outcome below decides failure here; the result of ensureDir is
                // not checked on its own.
                ensureDir(obbDirPath);
                File obbPath = new File(obbDirPath);
                try {
                    ZipUtils.unzip(apkFile, obbPath, new ObbPathTarget("Android/obb"));
                    unzipSuccess = true;
                    Log.d("install_open_apk_tag", "unzip obb to Android/obb succeed");
                } catch (ApiException ignore) {
                    unzipSuccess = false;
                }

                if (!unzipSuccess) {
                    return null;
                }
            }

            // More than one .apk selects MultiApkInstaller, and one or none selects
            // SingleApkInstaller; both receive the original path and the extraction folder.
            return apkCount > 1 ? new MultiApkInstaller(apkPath, unzipDirFile) : new SingleApkInstaller(apkPath, unzipDirFile);
        } else {
            return null;
        }
    }

    /**
     * A missing class and a class that is not a subtype of type both surface as ApiException.
     * Class.forName also initializes the class it loads.
     */
    public static <T> Class<? extends T> loadSubclass(String name, Class<T> type) {
        try {
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException ex) {
            throw new ApiException(ex);
        } catch (ClassCastException ex) {
            throw new ApiException(ex);
        }
    }

    /**
     * The comparison is case-sensitive, so only upper-case GET and HEAD count as having no body.
     */
    public static boolean hasRequestBody(String requestMethod) {
        return !requestMethod.equals("GET") && !requestMethod.equals("HEAD");
    }

    public static String getPathWithQuery(HttpUrl self) {
        String path = self.encodedPath();
        String query = self.encodedQuery();
        return query != null ? path + "?" + query : path;
    }

    /**
     * Scans until the first non-whitespace character; an empty string has nothing to scan and
     * counts as blank.
     */
    public static final boolean isBlank(String self) {
        char[] chars = self.toCharArray();
        int index = 0;

        char element;
        do {
            if (index >= chars.length) {
                return true;
            }

            element = chars[index];
            ++index;
        } while (Character.isWhitespace(element));

        return false;
    }

    /**
     * Trims before UTF-8 form encoding, so " a b " gives "a+b", and null is returned unchanged.
     * Anything thrown is rethrown as it is through sneakyThrow.
     */
    public static String urlEncode(String value) throws java.io.UnsupportedEncodingException {
        try {
            return value != null ? URLEncoder.encode(value.trim(), "UTF-8") : value;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }


    /**
     * A blank or whitespace-only path gives null instead of a File, and ensureDir treats that as
     * failure.
     */
    public static final File toFileIfNotBlank(String self) {
        return isBlank(self) ? null : new File(self);
    }

    /**
     * The result takes the sign of n. For example, floorMod(-7, 3) gives -1 + 3, which is 2, and
     * floorMod(-7, -3) gives -1. An n of zero throws ArithmeticException.
     */
    public static final int floorMod(int m, int n) {
        int s = m % n;
        // Java's % takes the sign of m. The adjustment is skipped for a zero remainder, so exact
        // multiples stay 0.
        if (s != 0 && (s < 0) != (n < 0)) {
            s += n;
        }

        return s;
    }

    /**
     * Runs the getprop shell command and returns only the first line of its output. It returns
     * null when the command cannot be started or read, and readLine also gives null when the
     * command prints nothing.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("getprop " + propName).getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            AppLogger.logInfo("Unable to read prop " + propName + ex);
            return null;
        } finally {
            // Closes the reader even when readLine throws; closing it again after the normal close
            // has no further effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * From one hour on, this gives the minutes left within the hour: 3725s gives 2, and 3600s
     * gives 0. Otherwise it gives whole minutes: 125s gives 2.
     */
    public static long getMinutesPart(long inSeconds) {
        long firstMod = inSeconds % (60 * 60); //Seconds
        long returnItem = 0;
        // This threshold is >= while getSecondsPart uses >, but both give 0 at exactly 3600
        // seconds.
        if (inSeconds >= (60 * 60)) {
            //Time with Hours
            if (firstMod != 0) {
                //divide any remaining seconds
                if (firstMod >= 60) {
                    returnItem = (firstMod / 60);
                }
            }
        } else {
            //Time has no hours
            returnItem = (inSeconds / 60);
        }

        return returnItem;
    }

    /**
     * Gives the seconds left within the current minute. 3725s gives 125 within the hour, which
     * becomes 5; 3630s gives 30 directly; 125s gives 5; whole minutes such as 3720s give 0.
     */
    public static long getSecondsPart(long inSeconds) {
        long firstMod = inSeconds % (60 * 60); //Seconds
        long returnItem = 0;
        if (inSeconds > (60 * 60)) {
            //Time with Hours
            if (firstMod != 0) {
                //divide any remaining seconds
                if (firstMod >= 60) {
                    returnItem = (firstMod % 60);
                    if (returnItem != 0) {
                        return returnItem;
                    }
                } else {
                    return firstMod;
                }
            }
        } else {
            //Time has no hours
            if (firstMod != 0) {
                //divide any remaining seconds
                returnItem = (inSeconds % 60);
                if (returnItem != 0) {
                    return returnItem;
                }
            }
        }

        return 0;
    }

    /**
     * Below API 23 permissions are granted at install time, so this answers true without checking.
     * Otherwise it stops at the first permission that is not granted, and an empty list gives
     * true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w("EasyPermissions", "hasPermissions: API version < M, returning true by default");

            return true;
        } else {
            String[] permissionList = perms;
            int count = perms.length;

            for (int index = 0; index < count; ++index) {
                String perm = permissionList[index];
                boolean hasPerm = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
                if (!hasPerm) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Splits the results into granted and denied lists by matching each permission to the
     * grantResults entry at the same index. Both lists go to every receiver that implements
     * PermissionCallbacks, and an empty list is skipped. Only when every permission was granted
     * does it find AfterPermissionGranted methods whose value equals requestCode and invoke them
     * without arguments.
     */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        ArrayList<String> onGranted = new ArrayList<>();
        ArrayList<String> onDenied = new ArrayList<>();

        for (int permissionIndex = 0; permissionIndex < permissions.length; permissionIndex++) {
            String permissionName = permissions[permissionIndex];
            // grantResults must be at least as long as permissions, or this indexing fails.
            if (grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED)
                onGranted.add(permissionName);
            else
                onDenied.add(permissionName);
        }

        for (Object receiver : receivers) {
            if (!onGranted.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, onGranted);
            }
            if (!onDenied.isEmpty() && receiver instanceof PermissionCallbacks) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, onDenied);
            }

            if (!onGranted.isEmpty() && onDenied.isEmpty()) {
                Class targetClass;

                // A class name ending in "_" that also implements HasViews is treated as a
                // generated subclass, so the annotated methods are looked up on its superclass,
                // since getDeclaredMethods sees no inherited methods.
                if (receiver.getClass().getSimpleName().endsWith("_")) {
                    boolean isGenerated = false;
                    try {
                        Class hasViews = Class.forName("org.androidannotations.api.view.HasViews");
                        if (hasViews.isInstance(receiver))
                            isGenerated = true;
                    } catch (ClassNotFoundException ex) {
                        // AndroidAnnotations is not on the classpath
                    }

                    if (isGenerated) {
                        targetClass = receiver.getClass().getSuperclass();
                    } else {
                        targetClass = receiver.getClass();
                    }
                } else {
                    targetClass = receiver.getClass();
                }


                Method[] methods = targetClass.getDeclaredMethods();
                int methodCount = methods.length;

                for (int index = 0; index < methodCount; ++index) {
                    Method method = methods[index];
                    if (method.isAnnotationPresent(AfterPermissionGranted.class)) {
                        AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                        int value = annotation.value();
                        if (value == requestCode) {
                            // A matching method that takes parameters throws RuntimeException
                            // instead of being called.
                            if (method.getParameterTypes().length > 0) {
                                throw new RuntimeException("Cannot execute method " + method.getName()
                                        + " because it is non-void method and/or has input parameters.");
                            }
                            try {
                                // setAccessible lets private annotated methods be invoked.
                                // Failures inside the invoked method are only logged and do not
                                // propagate.
                                if (!method.isAccessible()) {
                                    method.setAccessible(true);
                                }
                                method.invoke(receiver);
                            } catch (IllegalAccessException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:IllegalAccessException", e);
                            } catch (InvocationTargetException e) {
                                Log.e("EasyPermissions", "runDefaultMethod:InvocationTargetException", e);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Flags of 0 ask only for basic package data. When the package name is not found, the stack
     * trace is printed and null is returned.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * All three reflection failures become ApiException; the invoked method's own exception stays
     * inside the wrapped InvocationTargetException.
     */
    public static Object invokeMethod(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException ex) {
            throw new ApiException(ex);
        } catch (InvocationTargetException ex) {
            throw new ApiException(ex);
        } catch (IllegalArgumentException ex) {
            throw new ApiException(ex);
        }
    }

    public static final Intent createInstallIntent(File apkPath, boolean useNewTaskFlag, Context context) {
        Intent intentPkg = new Intent(Intent.ACTION_VIEW);
        Uri uriPkg;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uriPkg = Uri.fromFile(apkPath);
        } else {
            uriPkg = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkPath); //上下文，匹配Manifest中的文件，安装包的路径
            // setFlags replaces any existing flags, which is why it runs before NEW_TASK is added
            // with addFlags; the reverse order would drop NEW_TASK.
            intentPkg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.grantUriPermission(context.getPackageName(), uriPkg, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentPkg.setDataAndType(uriPkg, "application/vnd.android.package-archive");
        if (useNewTaskFlag) {
            // NEW_TASK is needed when the intent is started from a context that is not an
            // Activity.
            intentPkg = intentPkg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intentPkg;
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable leaves unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(ex) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
