/*
 * Upload chooser dialog that sends the import button to PhotoUtility's gallery intent and the take
 * button to its camera intent.
 */
package uk.co.calreno.hackmeter.dialog;

import android.app.Activity;
import android.view.View;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.base.BaseDialog;
import uk.co.calreno.hackmeter.util.PhotoUtility;

public class DialogCameraV2 extends BaseDialog {
	public DialogCameraV2(Activity context) {
		super(context);
		findViewById(R.id.btnImport).setOnClickListener(this);
		findViewById(R.id.btnTake).setOnClickListener(this);
		findViewById(R.id.btnUploadCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnImport:
                // This class never calls dismiss itself. The cancel button has no case here, so
                // only the superclass handler runs for it.
                PhotoUtility.getInstance(getActivity()).dispatchTakeGalleryIntent();
                break;
			case R.id.btnTake:
                PhotoUtility.getInstance(getActivity()).dispatchTakePictureIntent();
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
