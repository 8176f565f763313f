/*
 * Full-screen, frameless dialog base that inflates the upgrade layout and wires it to an
 * UpdateDialogFragment. onCreate sets the style before the dialog exists. onCreateView fills the
 * subclass's view fields through findView, attaches the listeners and then calls updateVisibility.
 * show adds the fragment with a state-loss-tolerant commit.
 */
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

import app.update.CheckedChangeListener;
import app.update.IgnoreCheckClickListener;
import app.update.IgnoreClickListener;
import app.update.UpdateDialogFragment;
import app.update.ViewIds;

import com.valvavia.rocket.R;

public abstract class BaseDialogFragment extends DialogFragment {
    public View rootView;

    @SuppressWarnings("unchecked")
    public <T> T findView(int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it has to run in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ARGB 0xe6000000 is black with alpha 230 of 255, about 90% opaque.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0xe6000000));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.maskDialogAnim;
        rootView = inflater.inflate(R.layout.dialogfragment_pan_upgrade_layout, container);
        final float scale = getResources().getDisplayMetrics().density;
        // Scales the camera distance with density: at density 2.0 the distance is 32000, which
        // keeps 3D view rotations from looking distorted on dense screens.
        final float distance = scale * 16000;
        rootView.setCameraDistance(distance);
        // bind the views of the upgrade dialog
        UpdateDialogFragment fragment = (UpdateDialogFragment) this;
        TextView versionNameView = fragment.findView(ViewIds.VersionNameDesc);
        versionNameView.setText(fragment.title);
        fragment.hintText = fragment.findView(ViewIds.upgradeDesc);
        fragment.actionButton = fragment.findView(ViewIds.btn_force_update);
        fragment.ignoreView = fragment.findView(ViewIds.btn_ignore);
        fragment.updateView = fragment.findView(ViewIds.btn_optional_to_update);
        fragment.normalLayout = fragment.findView(ViewIds.ll_update_optional);
        fragment.downloadLayout = fragment.findView(ViewIds.ll_update_progress);
        fragment.progressText = fragment.findView(ViewIds.tv_progress);
        fragment.ignoreCheckLayout = fragment.findView(ViewIds.checkbox_pannel);
        fragment.ignoreCheckBox = fragment.findView(ViewIds.checkbox_control);
        // Listeners are attached only after every field they use has been looked up above.
        fragment.ignoreCheckLayout.setOnClickListener(new IgnoreCheckClickListener(fragment));
        fragment.ignoreCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(fragment));
        fragment.hintText.setText(fragment.description);
        fragment.actionButton.setOnClickListener(fragment.downloadClickListener);
        fragment.updateView.setOnClickListener(fragment.downloadClickListener);
        fragment.ignoreView.setOnClickListener(new IgnoreClickListener(fragment));
        fragment.progressBar = fragment.findView(ViewIds.pbProgress);
        // This call needs the fragment to implement DialogInterface.OnKeyListener, so it can
        // intercept keys such as Back.
        fragment.getDialog().setOnKeyListener(fragment);
        // Runs last, once every view field is bound, so visibility can be set from the final
        // state.
        fragment.updateVisibility();
        return rootView;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // commitAllowingStateLoss avoids the exception thrown when showing after
        // onSaveInstanceState, but then the add is not kept if the state is restored.
        ft.commitAllowingStateLoss();
    }
}
