/*
 * Contract shared by PageFragment and NestedFragment so that back presses, key events, activity
 * results, view lookup and the container id are handled the same way for both.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

public interface NestedImp {

	public View findViewById(int viewId);

	public boolean onBack();

	public boolean onKeyDown(int keyCode, KeyEvent event);

	public BaseNestedActivity getMainActivity();

	public int getFrameContainer();
	
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();

}
