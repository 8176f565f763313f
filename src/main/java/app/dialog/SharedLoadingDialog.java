/*
 * Keeps one dialog of this type in a public static field.
 */
package app.dialog;

public class SharedLoadingDialog extends BaseDialog {
    public static SharedLoadingDialog instance;
}
