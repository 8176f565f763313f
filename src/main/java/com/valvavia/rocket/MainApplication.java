package com.valvavia.rocket;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.valvavia.analytics.android.sdk.ValvaviaDataAPI;
import com.valvavia.rocket.System.SystemPackage;
import com.valvavia.rocket.alipay.AlipayPackage;
import com.valvavia.rocket.util.AsyncLogger;
import com.valvavia.rocket.util.BuildConfig;
import com.valvavia.rocket.util.MLog;
import com.valvavia.rocket.wxapi.WxpayPackage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // Packages that cannot be autolinked yet can be added manually here, for example:
          packages.add(new SpeedPackage());
          packages.add(new AlipayPackage());
          packages.add(new WxpayPackage());
          packages.add(new SystemPackage());
          return packages;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  /**
   * Reads /proc/<pid>/cmdline; trim also drops the trailing NUL bytes, since it strips every char
   * up to U+0020. Returns null on any failure.
   */
  public static String getProcessName(){
    try {
      File file = new File("/proc/"+ android.os.Process.myPid()+"/cmdline");
      try (BufferedReader mBufferedReader = new BufferedReader(new FileReader(file))) {
        return mBufferedReader.readLine().trim();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    String processName = getProcessName();
    String packageName = this.getPackageName();
    // A name that can't be read is taken as the main process's.
    if (processName == null) {
      processName = packageName;
    }
    // React Native, Flipper and analytics start only in the main process, whose name equals the
    // package name; other processes skip them.
    if (processName.equals(packageName) ) {
      super.onCreate();
      SoLoader.init(this, /* native exopackage */ false);
      // initializeFlipper reads BuildConfig.DEBUG before isDebugMode below assigns it from the
      // debuggable flag.
      initializeFlipper(this); // Remove this line if you don't want Flipper enabled
      isDebugMode(this);
      initSensorsDataAPI();
    }
    // The crash handler and logger run in every process, not only the main one.
    CrashApphandler crashHandle = CrashApphandler.getInstance();
    crashHandle.init(this);

    // Log name is the text after the last dot, e.g. "com.valvavia.rocket" gives "rocket"; with no dot
    // pos is -1 and the whole name is used.
    int pos = processName.lastIndexOf('.');
    String appName = processName.substring(pos + 1, processName.length());
    AsyncLogger.Init(getApplicationContext(), appName);
    AsyncLogger.I("Application Start");
  }

  private static boolean isDebugMode(Context context) {
    if (context == null) {
      MLog.e("context is null");
      return false;
    }
    BuildConfig.DEBUG = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    return BuildConfig.DEBUG;
  }

  /**
   * Loads Flipper in React Native templates. Call this in the onCreate method with something like
   * initializeFlipper(this);
   *
   */
  private static void initializeFlipper(Context context) {
    if (BuildConfig.DEBUG) {
      try {
        /*
         We use reflection here to pick up the class that initializes Flipper,
        since Flipper library is not available in release mode
        */
        Class<?> aClass = Class.forName("com.facebook.flipper.ReactNativeFlipper");
        aClass.getMethod("initializeFlipper", Context.class).invoke(null, context);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }

  // 数据上报初始化
  private void initSensorsDataAPI() {
    try {
      ValvaviaDataAPI.init(this);
      // Analytics debug follows DomainConfig.isDebug, not BuildConfig.DEBUG.
      ValvaviaDataAPI.sharedInstance().setDebug(DomainConfig.isDebug);
      ValvaviaDataAPI.sharedInstance().setChannel(UserConfig.strQd);
    } catch (Exception e) {
      MLog.e("数据上报初始化失败" + e.getMessage());
      e.printStackTrace();
    }
  }
}
