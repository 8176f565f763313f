/*
 * Starts another app's activity from a component name and reports whether the start call went
 * through. One method parses a flattened name and the other builds the name from a package and a
 * class; both then send the same explicit intent through the stored context. A false result means
 * the name did not parse or startActivity threw.
 */
package app.core2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {

    public Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    public final boolean startActivityByName(String name) {
        boolean result = true;
        // unflattenFromString takes the form "package/class", where a class that begins with "."
        // is resolved against the package; a string with no "/" gives null, so false comes back
        // before any intent is built.
        ComponentName cn = ComponentName.unflattenFromString(name);
        if (cn == null)
            return false;
        try {
            Intent launchIntent = new Intent();
            launchIntent.setComponent(cn);
            // FLAG_ACTIVITY_NEW_TASK is needed when the stored context is not an Activity, because
            // Android refuses a start from such a context without it.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public final boolean startActivityByComponent(String packageName, String className) {
        boolean result = true;
        // The ComponentName is built outside the try, so anything its constructor throws reaches
        // the caller instead of turning into false.
        ComponentName cn = new ComponentName(packageName, className);
        try {
            Intent launchIntent = new Intent();
            launchIntent.setComponent(cn);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            result = false;
        }
        return result;
    }


}
