/*
 * Upload chooser dialog that closes itself on any of its three buttons. For import or take, it
 * then asks a CameraManager, built from the given fragment, to open the gallery or camera. The
 * method it calls depends on whether the SDK level is at least 14.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;
import uk.co.calreno.hackmeter.main.CameraManager;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class DialogCamera extends BaseDialog {

	private NestedFragment fragment;
    private CameraManager cameraManager;

	public DialogCamera(Activity context, NestedFragment fragment) {
		super(context);
		this.fragment = fragment;
		findViewById(R.id.btnImport).setOnClickListener(this);
		findViewById(R.id.btnTake).setOnClickListener(this);
		findViewById(R.id.btnUploadCancel).setOnClickListener(this);
        // The manager is tied to the fragment passed in, not to the dialog's activity.
        cameraManager = new CameraManager(fragment);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnImport:
				// The dialog is dismissed before the gallery or camera request, so it is already
				// closed when that request starts.
				dismiss();

                // Check OS for display gallery
                if (Build.VERSION.SDK_INT >= 14) {
                    cameraManager.openGallery40();
                } else {
                    cameraManager.openGallery23();
                }

                break;
			case R.id.btnTake:
				dismiss();

                // Check OS for bring camera
                if (Build.VERSION.SDK_INT >= 14) {
                    cameraManager.takePicture40();
                } else {
                    cameraManager.takePicture23();
                }
				break;
			case R.id.btnUploadCancel:
				dismiss();
                break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_upload;
	}
}
