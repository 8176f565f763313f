package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import app.core.BaseApplication;

import java.io.File;

/**
 * Application package metadata helpers.
 */
 public class AppUtils {

     public static int checkPackage() {
         String packageName = BaseApplication.instance.getApplicationInfo().packageName;
         // The comparison result is not used; always returns 1.
         packageName.equals("com.exampleapp.pan");
         return 1;
     }

	/**
	 * Return the app version name.
	 *
	 * @return app version name, or "unknown" when the package cannot be found
	 */
	public static String getVersionName() {
		try {
			PackageInfo packageInfo = BaseApplication.instance.getPackageManager()
					.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "unknown";
		}
	}
	
	/**
	 * Determines whether one dotted version is newer than another.
	 *
	 * @param version version to test, for example {@code 1.2.0}
	 * @param localVersion version to compare against, for example {@code 1.1.9}
	 * @return {@code true} when {@code version} is newer, otherwise {@code false}
	 */
	public static boolean isVersionNewer(String version, String localVersion) {
		// Either version being null counts as "not newer".
		if (version == null || localVersion == null) {
			return false;
		}

		try {
			Log.i("kcc", "compare version :s->" + version);
			Log.i("kcc", "compare version :L->" + localVersion);
			// The split uses an escaped dot because split takes a regular expression.
			String[]  versionNumbers = version.split("\\.");
			String[]  localVersionNumbers = localVersion.split("\\.");

			// The shorter version is padded with zeros, so "1.2" and "1.2.0" compare equal and the
			// result is false.
			int length = versionNumbers.length>localVersionNumbers.length? versionNumbers.length: localVersionNumbers.length;
			int[] itVersionNumbers = new int[length];
			int[] itlocalVersionNumbers = new int[length];
			for(int i=0; i<length; i++) {
				itlocalVersionNumbers[i] = itVersionNumbers[i] = 0;
			}

			int j = 0;
			// Parsing stops at the first non-numeric segment, and the remaining slots stay 0. For
			// example, "1.2.beta" becomes 1, 2, 0.
			for(j = 0; j<versionNumbers.length; j++) {
				try {
					itVersionNumbers[j] = Integer.valueOf(versionNumbers[j]);
				} catch(Exception e){
					break;
				}
			}

			j = 0;
			for(j = 0; j<localVersionNumbers.length; j++) {
				try {
					itlocalVersionNumbers[j] = Integer.valueOf(localVersionNumbers[j]);
				} catch(Exception e){
					break;
				}
			}

			// Segments compare as numbers, not text, so "1.10" is newer than "1.9".
			for(int k=0; k<length; k++) {
				if(itVersionNumbers[k]>itlocalVersionNumbers[k]) {
					return true;
				}

				if(itVersionNumbers[k]<itlocalVersionNumbers[k]) {
					return false;
				}
			}

			// Equal versions are not newer.
			return false;
		} catch (Exception e) {
			Log.i("kcc", "compare version exception:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns the app files directory, or its "1" subpath when {@code flags} is 1.
	 *
	 * @param context context used to resolve the files directory
	 * @param flags path selector
	 * @return absolute path
	 */
	public static String getFilesPath(Context context, int flags) {
		String userFilePath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		if (flags == 1) {
			// With flags 1 the result is files dir + "/1". Any other value returns the files dir
			// unchanged.
			userFilePath = userFilePath + File.separator + 1;
		}
		return userFilePath;
	}

	public static String getApkPath(Context context, int flags) {
		// This gives ".../files.apk" or ".../files/1.apk", depending on flags.
		return getFilesPath(context, flags) + ".apk";
	}

	public static String getTmpDir(Context context) {
		return context.getExternalCacheDir().getPath() + File.separator
				+ "tmp";
	}
}
