/*
 * Base activity for screens that show page fragments in one container beside a menu drawer. Back
 * and other key events go first to the drawer, which is closed if open. Next they go to the
 * current PageFragment, found by the id from getFrameContainer. Default handling runs only when
 * the fragment does not consume them. Activity results and onResult strings are passed down to the
 * current fragment. On re-creation it restores IManager's saved objects, and it builds and caches
 * one ShareOptions for sharing the app.
 */
package com.calnorix.templateproject.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calnorix.templateproject.R;
import com.calnorix.templateproject.extensions.IManager;
import com.calnorix.templateproject.manager.ShareOptions;
import com.calnorix.templateproject.utils.FileSerializeUtil;
import com.google.gson.Gson;

import net.simonvt.menudrawer.MenuDrawer;

import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.PageFragment;

public abstract class BaseNestedActivity extends SherlockFragmentActivity implements ResultListener {

	protected ShareOptions shareOptions;

	protected ShareOptions initShareOption(String logo_app_url, String app_market_url) {

	    // The icon download runs on every call, even when options are already cached.
	    if(!TextUtils.isEmpty(logo_app_url)){
	        //download image for Share
	        downloadIcon(logo_app_url);
	    }
        // initial ShareOptions
        if(shareOptions != null){
            // The first options built are reused, so URLs passed to later calls are ignored apart
            // from the download.
            return shareOptions;
        }
        //get url of app
        String appUrl = getString(R.string.share_url, getPackageName());
        if(!TextUtils.isEmpty(app_market_url)){
            appUrl = app_market_url;
        }
        //get subject
        String subject = getString(R.string.share_title_without_link, getString(R.string.app_name));
        shareOptions = new ShareOptions.Builder(this)
                .buildIcon(logo_app_url)
                .buildAppUrl(subject, appUrl).buildSubject("SBA: App Download")
                .build();
        return shareOptions;
    }

	private void downloadIcon(String logo_app_url) {
		try {
		    // Any exception is printed and ignored, so building the share options goes on even if
		    // the icon fails.
		    FileSerializeUtil.loadIconFileToSDCard(logo_app_url,
		            getBaseContext().getPackageName(), getAssets());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public ShareOptions getShareOptions() {
		return shareOptions;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore runs only when the activity is re-created with saved state, reading from
		// NestedFragApp.configManager.
		if (savedInstanceState != null) {
            IManager.getInstance().restore(NestedFragApp.configManager, new Gson());
		}
	}
	
	public boolean hasConfig() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the drawer open, back only closes it and counts as handled.
			if (getMenuDrawer().getDrawerState() == MenuDrawer.STATE_OPEN) {
				getMenuDrawer().closeMenu();
				isFlag = true;
			} else {
				PageFragment pageFragment = getCurrentPageFragment();
				// A true result from the fragment consumes the key; otherwise the activity's
				// default handling decides.
				if (!pageFragment.onKeyDown(keyCode, event)) {
					isFlag = super.onKeyDown(keyCode, event);
				} else {
					isFlag = true;
				}
			}
		} else {
			// Other keys skip the drawer check and go straight to the page fragment.
			PageFragment pageFragment = getCurrentPageFragment();
			if (!pageFragment.onKeyDown(keyCode, event)) {
				isFlag = super.onKeyDown(keyCode, event);
			} else {
				isFlag = true;
			}
		}
		return isFlag;
	}

	@Override
    public void onBackPressed() {
        // Same order as the back-key path in onKeyDown: drawer first, then the fragment's onBack,
        // then default behaviour.
        if(getMenuDrawer().getDrawerState() == MenuDrawer.STATE_OPEN){
            getMenuDrawer().closeMenu();
        }else{
			PageFragment pageFragment = getCurrentPageFragment();
			if(!pageFragment.onBack()){
				super.onBackPressed();
			}
		}
    }

	abstract public int getFrameContainer();

	abstract public MenuDrawer getMenuDrawer();
	
	abstract public int getCurrentPageId();
	
	abstract protected void changeFragment(int fragmentId, AnimationType animationType);
	
	public PageFragment getCurrentPageFragment() {
		// The fragment in the container must be a PageFragment, or this cast throws
		// ClassCastException.
		return (PageFragment) getSupportFragmentManager().findFragmentById(getFrameContainer());
	}
	
	abstract public void showDashBoard();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The default handling runs first, then the result is passed to the current page fragment
		// as well.
		getCurrentPageFragment().onActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onBackImidiate() {
		// Pops the current page's child back stack and returns false when there is nothing to pop.
		return getCurrentPageFragment().getChildFragmentManager().popBackStackImmediate();
	}
	
	
	@Override
	public void onResult(String result) {
		// The result is passed two levels down, to the page fragment's current child fragment.
		getCurrentPageFragment().getCurrentFragment().onResult(result);
	}

	public void onUpdateActionBar() {

	}
}
