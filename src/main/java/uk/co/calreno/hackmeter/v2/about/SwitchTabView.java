/*
 * Shows the about screen: a swipeable pager with one AboutView page per cached advert, plus links
 * to a website and to the distributor list. onActivityCreated wires up the views and progress
 * dialog, builds the pager from any cached AdvertParse, then calls requestData, which fetches
 * adverts only when none are cached. onHttpSuccess caches the result and rebuilds the pager.
 * initViewPager clears pages and tabs and refills both through setupTab, so the page and tab title
 * at each position stay paired.
 */
package uk.co.calreno.hackmeter.v2.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.astuetz.viewpager.extensions.SwipeyTabsView;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.SwipeyTabAdapter;
import uk.co.calreno.hackmeter.adapter.ViewPagerAdapter;
import uk.co.calreno.hackmeter.model.AdvertParse;
import uk.co.calreno.hackmeter.model.Adverts;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class SwitchTabView extends NestedFragment implements View.OnClickListener, HttpCallback{
	private ViewPager mPager;
	private ViewPagerAdapter mPagerAdapter;
	private SwipeyTabsView swipey_tabs;
	private SwipeyTabAdapter swipeyTabAdapter;
	/**
	 * Keyed by position 0 to n-1 and handed to ViewPagerAdapter; tabs holds the title for the same
	 * position.
	 */
	private SparseArray<NestedFragment> pages = new SparseArray<NestedFragment>();
	private TextView tvDistributor, tvWebSite;
	private TransparentProgressDialog dialog;
	/**
	 * The tabs of this fragment
	 */
	private SparseArray<String> tabs = new SparseArray<String>();

	@Override
	public String getActionBarTitle() {
		return "About PawGear";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
		utilABTitle.setTilteMain();
		mPager = (ViewPager) findViewById(R.id.pager);
		tvDistributor = (TextView) findViewById(R.id.tvDistributor);
		tvWebSite = (TextView) findViewById(R.id.tvWebSite);
		tvWebSite.setOnClickListener(this);
		tvDistributor.setOnClickListener(this);
		dialog = new TransparentProgressDialog(getActivity(), R.drawable.loading_spinner_icon);
		dialog.setTitle("Loading...");
		dialog.setCancelable(false);

		// Shows cached adverts at once. With no cache, initViewPager leaves the pager untouched
		// until the request succeeds.
		initViewPager();
		requestData();

	}
	/**
	 * Requests adverts only when none are cached. With no connection it shows a toast instead, and
	 * the pager stays empty.
	 */
	public void requestData() {
		AdvertParse model = IManager.getInstance().get(AdvertParse.class);
		if(model == null) {
			if(!getMainActivity().isInternetConnected()) {
				Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			} else {
				dialog.show();
				String strUrl = String.format(Const.buildAuthUrl("adverts"));
				RestClient restClient = new RestClient(getMainActivity(), strUrl, RequestMethod.GET, AdvertParse.class, this);
				restClient.addAuthen();
				restClient.setShowLog(true);
				restClient.runRequest();
			}
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing without inflating leaves this screen with no menu items of its own.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected boolean showActionBack() {
		return false;
	}

	@Override
	public int getFrameContainer() {
		return R.layout.fragment_woof_main;
	}
	@Override
	public void onHttpSuccess(BaseModel model) {
		dialog.dismiss();
		// Any other result type is ignored apart from the dialog being dismissed.
		if(model != null && model instanceof AdvertParse) {
			IManager.getInstance().put(AdvertParse.class, model);
			String json = model.toString();
			initViewPager();
		}
	}
	@Override
	public void onHttpError(Response response) {
		// Failure only dismisses the dialog: nothing is cached and the pager keeps what it showed,
		// so a later requestData call will try again.
		dialog.dismiss();

	}
	/**
	 * @param position The position of the tab
	 * @param pageView The pageView of this position
	 * @param item The advert shown on this page
	 */
	public void setupTab(final int position, final NestedFragment pageView, Adverts item){
		// The advert is passed serialized under "key_item_adverts". The tab label is the page's
		// own getActionBarTitle, stored at the same position as the page.
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_item_adverts", item);
		pageView.setArguments(bundle);
		pages.put(position, pageView);
		tabs.put(position, pageView.getActionBarTitle());
	}

	private void initViewPager(){
		// Clearing first stops a rebuild from keeping stale positions. For example, if three
		// adverts were shown and the new list has two, page 2 and its tab would otherwise remain.
		pages.clear();
		tabs.clear();
		AdvertParse model = IManager.getInstance().get(AdvertParse.class);
		// With no cached adverts, or a null data list, neither adapter is replaced.
		if(model != null && model.data != null) {
			for(int i = 0; i < model.data.size(); i++) {
				setupTab(i, new AboutView(), model.data.get(i));
			}
			// A new adapter is built on each rebuild, using the child fragment manager so the
			// pages belong to this fragment.
			mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), pages);
			mPager.setAdapter(mPagerAdapter);
			swipey_tabs = (SwipeyTabsView) findViewById(R.id.swipey_tabs);
			swipeyTabAdapter = new SwipeyTabAdapter(getMainActivity(), tabs, R.layout.tab_swipey);
			swipey_tabs.setAdapter(swipeyTabAdapter);
			// Binding the tab strip to the pager keeps the selected tab and page in step when the
			// user swipes.
			swipey_tabs.setViewPager(mPager);
			swipey_tabs.invalidate();
			mPager.invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		// tvWebSite opens the site in a browser through an ACTION_VIEW intent. tvDistributor
		// pushes DistributorListView with no animation. Any other view is ignored.
		switch (v.getId()) {
		case R.id.tvWebSite:
			Log.i("uk.co.calreno.hackmeter.v2.about.SwitchTabView", "onClick (line 120): ---------------->111111");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://www.pawgear.example"));
			startActivity(browserIntent);
			break;
		case R.id.tvDistributor:
			showNext(new DistributorListView(), AnimationType.NONE, true);
			break;

		default:
			break;
		}

	}
}
