/*
 * Base class for login screens shown inside the current login page's child fragment container. It
 * inflates the layout id a subclass supplies and keeps the root view so later lookups search only
 * this fragment's views. Back-key presses reach onBack only if the host forwards them to
 * onKeyDown. showNext swaps screens through the page's child fragment manager. The remaining
 * helpers wire click listeners, clear fields and mark required hints with a red asterisk.
 * getMainActivity casts the host to LoginActivity.
 */
package uk.co.calreno.hackmeter.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.v2.base.AnimationType;

abstract public class LoginNestedFragment extends SherlockFragment {

	public LoginNestedFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after the fragment is attached, so getActivity() is available to rebuild the host's
		// options menu.
		getMainActivity().supportInvalidateOptionsMenu();

	}

	/**
	 * Set only in onCreateView; anything using findViewById before then dereferences null.
	 */
	protected View _root;

	protected void showToast(String msg) {
		// Null or empty messages are dropped; the application context lets the toast show even if
		// this fragment has been detached.
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		_root = inflater.inflate(getContentViewId(), container, false);
		return _root;
	}

	/**
	 * Fragments get no key callbacks of their own, so this runs only if the host forwards key
	 * events; only the back key is handled, and true means it was consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onBack();
		}
		return false;
	}

	/**
	 * Default leaves the back press to the caller; subclasses return true to keep it.
	 */
	public boolean onBack() {
		return false;
	}

	public abstract int getContentViewId();

	public abstract String getActionBarTitle();

	public boolean showFilter() {
		return false;
	}

	public boolean showActionOverFlow() {
		return false;
	}

	public boolean showUpAction() {
		return false;
	}

	/**
	 * Searches this fragment's layout, not the whole activity, and throws NullPointerException
	 * before onCreateView has run.
	 */
	public View findViewById(int id) {
		return _root.findViewById(id);
	}

	public LoginActivity getMainActivity() {
		return (LoginActivity) getActivity();
	}

	/**
	 * Replaces the fragment in the current page's frame container using the page's child manager,
	 * so navigation stays nested inside that page. Horizontal enters from the right and exits
	 * left, with the reverse pair used on pop. Vertical slides bottom to top. Any other value,
	 * including null, uses no custom animation.
	 */
	public void showNext(LoginNestedFragment f, AnimationType animationType,
			boolean addStack) {
		LoginPageFragment page = getMainActivity().getCurrentPageFragment();
		FragmentManager fragmentManager = page.getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (animationType == AnimationType.Horizontal) {
			transaction.setCustomAnimations(R.anim.enter_from_right,
					R.anim.exit_to_left, R.anim.enter_from_left,
					R.anim.exit_to_right);
		} else if (animationType == AnimationType.Vertical) {
			transaction.setCustomAnimations(R.anim.slide_in_from_bottom,
					R.anim.slide_out_to_top, R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
		}
		// The class name serves as both fragment tag and back-stack name, so two instances of one
		// class share a tag.
		String TAG = f.getClass().getName();
		transaction.replace(page.getFrameContainer(), f, TAG);

		// Without a back-stack entry the system back press cannot return to the replaced screen.
		if (addStack) {
			transaction.addToBackStack(TAG);

		}

		transaction.commit();

	}

	protected void setFont(View... views) {
		for (View view : views) {
			if (view == null)
				continue;
			if (view instanceof TextView) {
			}
		}
	}

	protected void resetTextView(int... viewIds) {
		for (int i = 0; i < viewIds.length; i++) {
			View view = findViewById(viewIds[i]);
			if (view != null && view instanceof TextView) {
				((TextView) view).append("  ");
				((TextView) view).setText("");
			}
		}
	}

	protected void onHideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// check if no view has focus:
		if (getActivity().getCurrentFocus() != null)
			inputManager.hideSoftInputFromWindow(getActivity()
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onHideKeyboard();
		if (getActivity() != null && !getActivity().isFinishing()) {
			onRemoveMap();
		}
	}

	protected void onRemoveMap() {

	}

	/**
	 * Each view must have a hint set. Example: hint "Email" becomes "Email*", and appendSpan turns
	 * it into "Email* " with the star in red. An existing trailing star is not doubled.
	 */
	protected void updateHint(TextView... edts) {
		for (TextView textView : edts) {
			String hint = textView.getHint().toString().trim();
			if (!TextUtils.isEmpty(hint)) {
				if (!hint.endsWith("*")) {
					hint += "*";
				}
				textView.setHint(appendSpan(hint));
			}
		}
	}

	/**
	 * Every element must be non-null.
	 */
	protected void clearForm(TextView... edts) {
		for (int i = 0; i < edts.length; i++) {
			edts[i].setText("");
		}
	}

	protected void setUpViewClickListener(View.OnClickListener clickListener,
			View... views) {
		for (View view : views) {
			if (view == null)
				continue;
			view.setOnClickListener(clickListener);
		}
	}

	/**
	 * Ids with no matching view yield null, which the View overload skips.
	 */
	protected void setUpViewClickListener(View.OnClickListener clickListener,
			int... viewIds) {
		for (int i = 0; i < viewIds.length; i++) {
			View view = findViewById(viewIds[i]);
			setUpViewClickListener(clickListener, view);
		}
	}

	/**
	 * A space is appended so the two-character span fits even after a trailing star. Example:
	 * "Email*" becomes "Email* " (length 7). The star at 5 sets index to 6 and colours 5 to 7. The
	 * next search from 6 gives -1+1 = 0 and ends the loop. Null or empty input returns an empty
	 * SpannableString.
	 */
	public static SpannableString appendSpan(String str) {
		SpannableString wordtoSpan = new SpannableString("");
		if (!TextUtils.isEmpty(str)) {
			str += " ";
			wordtoSpan = new SpannableString(str);
			int index = 0;
			while ((index = wordtoSpan.toString().indexOf("*", index) + 1) > 0) {
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED),
						index - 1, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return wordtoSpan;
	}
}
