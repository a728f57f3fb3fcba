/*
 * A page that hosts a stack of NestedFragment children in R.id.child_container. On first creation
 * it commits getMainChildFragment there. It forwards back and key presses, activity results and
 * options-menu work to whichever child currently fills the container. showMain clears the child
 * back stack and puts a fresh main child in place.
 */
package uk.co.calreno.hackmeter.v2.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.fragment.NestedFragApp;

import uk.co.calreno.hackmeter.R;

public abstract class PageFragment extends SherlockFragment implements
		NestedImp {

	public int getFrameContainer() {
		return R.id.child_container;
	}

	@Override
	public boolean onBack() {
		// Back goes to the child first. If the child does not handle it, the child back stack is
		// popped, and with nothing to pop a non-dashboard page shows the dashboard. It always
		// returns true. An empty container (before the first child commits) counts as unhandled.
		if (getCurrentFragment() == null || !getCurrentFragment().onBack()) {
			boolean result = this.getChildFragmentManager().popBackStackImmediate();
			if (!result) {
				boolean isDashBoardSelected = isDashBoard();
				if (!isDashBoardSelected) {
					getMainActivity().showDashBoard();
				}
			}
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false when the container is empty; otherwise the child's answer decides.
		return getCurrentFragment() != null && getCurrentFragment().onKeyDown(keyCode, event);
	}

	public View findViewById(int viewId) {
		return null;
	}

	public NestedFragment getCurrentFragment() {
		FragmentManager child = this.getChildFragmentManager();
		// Returns null while the container is empty. The cast throws if the container holds a
		// fragment that is not a NestedFragment.
		return (NestedFragment) child.findFragmentById(getFrameContainer());
	}

	@Override
	public void onPause() {
		super.onPause();

		((NestedFragApp) getActivity().getApplication())
				.setFragmentSavedState(this.getClass().getName(),
						getFragmentManager().saveFragmentInstanceState(this));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// add the main child only when there is no saved state
		if (savedInstanceState == null) {

			FragmentManager manager = this.getChildFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			transaction
					.replace(this.getFrameContainer(),
							getMainChildFragment(),
							manager.getClass().getName());
			transaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Assumes a child is present; the result is passed on to it after the page's own handling.
		this.getCurrentFragment().onActivityResult(requestCode, resultCode,
				data);
	}

	public boolean isDashBoard() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_page_v2, container, false);
		
		return v;
	}

	public BaseNestedActivity getMainActivity() {
		return (BaseNestedActivity) getActivity();
	}
	
	protected boolean useCustomMenu() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(this.useCustomMenu());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (this.useCustomMenu()) {
			NestedFragment childFragment = this.getCurrentFragment();
			if (childFragment != null && childFragment.isAdded()) {
				childFragment.onCreateOptionsMenu(menu, inflater);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (this.useCustomMenu())
			return getCurrentFragment().onOptionsItemSelected(item);
		else
			return super.onOptionsItemSelected(item);
	}
	
	

	public void showMain() {
		FragmentManager child = getChildFragmentManager();
		child.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The pending pop is carried out before the replace, so the fresh main child is not undone
        // by a queued pop.
        child.executePendingTransactions();
        
        child.beginTransaction().replace(getFrameContainer(),getMainChildFragment(),child.getClass().getName()).commit();
	};

	public abstract Fragment getMainChildFragment();

}
