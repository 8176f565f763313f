package app.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resource.StyleIds;
import app.update.CheckedChangeListener;
import app.update.IgnoreCheckClickListener;
import app.update.IgnoreClickListener;
import app.update.UpdateDialogFragment;
import app.update.UpgradeLayoutIds;
import app.update.ViewIds;

/**
 * onCreateView casts this to UpdateDialogFragment. Any other subclass fails there with a
 * ClassCastException.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public View rootView;

    /**
     * Valid only after onCreateView has set rootView. A wrong T fails at the caller's assignment,
     * not here.
     */
    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ARGB black with alpha 0xE6, which is 230 of 255, or about 90% opaque.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xe6000000));
        getDialog().getWindow().getAttributes().windowAnimations = StyleIds.maskDialogAnim;
        // The two-argument inflate attaches to container when container is non-null, and then
        // returns container rather than the layout root.
        rootView = inflater.inflate(UpgradeLayoutIds.dialogfragment_pan_upgrade_layout, container);
        final float scale = getResources().getDisplayMetrics().density;
        // Scaled by density so the perspective looks the same on every screen. For example, a
        // density of 2.0 gives 32000.
        final float distance = scale * 16000;
        rootView.setCameraDistance(distance);
        // bind the views of the upgrade dialog
        UpdateDialogFragment fragment = (UpdateDialogFragment) this;
        TextView versionNameView = fragment.findView(ViewIds.VersionNameDesc);
        fragment.upgradeDescView = fragment.findView(ViewIds.upgradeDesc);
        fragment.forceUpdateButton = fragment.findView(ViewIds.btn_force_update);
        fragment.ignoreButton = fragment.findView(ViewIds.btn_ignore);
        fragment.optionalUpdateButton = fragment.findView(ViewIds.btn_optional_to_update);
        fragment.optionalUpdateLayout = fragment.findView(ViewIds.ll_update_optional);
        fragment.progressLayout = fragment.findView(ViewIds.ll_update_progress);
        fragment.progressTextView = fragment.findView(ViewIds.tv_progress);
        fragment.checkboxPanel = fragment.findView(ViewIds.checkbox_pannel);
        fragment.checkboxControl = fragment.findView(ViewIds.checkbox_control);
        fragment.checkboxPanel.setOnClickListener(new IgnoreCheckClickListener(fragment));
        fragment.checkboxControl.setOnCheckedChangeListener(new CheckedChangeListener(fragment));
        fragment.upgradeDescView.setText(fragment.upgradeDesc);
        fragment.forceUpdateButton.setOnClickListener(fragment.updateClickListener);
        fragment.optionalUpdateButton.setOnClickListener(fragment.updateClickListener);
        fragment.ignoreButton.setOnClickListener(new IgnoreClickListener(fragment));
        fragment.progressBar = fragment.findView(ViewIds.pbProgress);
        // UpdateDialogFragment must itself implement the dialog key listener.
        fragment.getDialog().setOnKeyListener(fragment);
        // Runs last, once every field it may touch is bound.
        fragment.refreshViews();
        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allows showing after state is saved without an IllegalStateException. The add can then
        // be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
