/*
 * Shows a list of distributors fetched over HTTP and cached in IManager, and lets the user open
 * one distributor's profile or switch to a map view. onActivityCreated wires up the list, side bar
 * and progress dialog. It then fills the list from any cached DistributorParse, or an empty list,
 * before calling requestData, which goes to the network only when nothing is cached. onHttpSuccess
 * stores the parsed result in IManager and rebuilds the adapter through setDataToListView, so the
 * list always reads from the cache. Both HTTP callbacks dismiss the dialog that requestData
 * showed.
 */
package uk.co.calreno.hackmeter.v2.about;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.DistributorAdapter;
import uk.co.calreno.hackmeter.model.Distributor;
import uk.co.calreno.hackmeter.model.DistributorParse;
import uk.co.calreno.hackmeter.util.SideBar;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

/**
 * The fragment is its own HTTP callback and list click listener, so finished requests and taps on
 * rows both come back into this class.
 */
public class DistributorListView extends NestedFragment implements HttpCallback, AdapterView.OnItemClickListener{
	private DistributorAdapter adapter;
	private TransparentProgressDialog dialog;
	private ListView lvDistributor;
	private SideBar sideBar;
	@Override
	public String getActionBarTitle() {
		return "Distributors";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UtilABTitle utilTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
		utilTitle.setTitle();
		lvDistributor = (ListView) findViewById(R.id.lvDistributor);
		lvDistributor.setOnItemClickListener(this);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
		dialog.setTitle("Loading...");
		dialog.setCancelable(false);
		// Filling the list before the request shows a cached result at once. With no cache, the
		// ListView still gets an empty adapter for the side bar to bind to.
		setDataToListView();
		requestData();
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by other fragments, so only this menu's entries remain.
		menu.clear();
		inflater.inflate(R.menu.menu_map, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The map action replaces this screen with DistributorMapView and reports the item
		// handled. Every other item is passed to the superclass and its answer is returned
		// unchanged.
		if(item.getItemId() == R.id.action_map) {
			showNext(new DistributorMapView(), AnimationType.Horizontal, false);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	/**
	 * Does nothing when a DistributorParse is already cached, so returning to the screen does not
	 * refetch. With no cache and no connection it only shows a toast, and the list keeps what
	 * setDataToListView gave it.
	 */
	public void requestData() {
		DistributorParse model = IManager.getInstance().get(DistributorParse.class);
		if(model == null) {
			if(!getMainActivity().isInternetConnected()) {
				Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
			} else {
				// Shown before the request and dismissed in both onHttpSuccess and onHttpError.
				// Because it cannot be cancelled, the screen waits for one of those callbacks.
				dialog.show();
				String strUrl = String.format(Const.buildAuthUrl("distributors"));
				RestClient restClient = new RestClient(getMainActivity(), strUrl, RequestMethod.GET, DistributorParse.class, this);
				restClient.addAuthen();
				restClient.setShowLog(true);
				restClient.runRequest();
			}
		}
	}

	@Override
	public void onHttpSuccess(BaseModel model) {
		dialog.dismiss();
		// A result of any other type is ignored apart from the dialog being dismissed.
		if(model != null && model instanceof DistributorParse) {
			IManager.getInstance().put(DistributorParse.class, model);
			setDataToListView();
		}
	}
	public void setDataToListView() {
		// Reads from the cache rather than a parameter, so onHttpSuccess must write the cache
		// before calling this. A null model or null data list gives an empty list, never a null
		// adapter.
		DistributorParse model = IManager.getInstance().get(DistributorParse.class);
		List<Distributor> listData = null;
		if(model != null && model.data != null) {
			listData = model.data;
		} else {
			listData = new ArrayList<Distributor>();
		}
			adapter = new DistributorAdapter(getMainActivity(), listData);
			lvDistributor.setAdapter(adapter);
			// Re-attached on every rebuild so the side bar works against the new adapter.
			sideBar.setListView(lvDistributor);
	}
	@Override
	public void onHttpError(Response response) {
		
		// Failure only logs: nothing is cached and the list keeps its contents, so the next
		// requestData call will try again.
		dialog.dismiss();
		Log.i("uk.co.calreno.hackmeter.main.woofwear.DistributorFragment", "onHttpError (line 60): ----------------> fail");
	}

	@Override
	public int getFrameContainer() {
		return R.layout.fragment_distributor;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped row's Distributor is taken from the adapter and passed serialized under
		// "key_item_distributor" to the profile view, which opens with a vertical animation.
		Distributor distributor = (Distributor) adapterView.getAdapter().getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_item_distributor", distributor);
		DistributerProfileView detailView = new DistributerProfileView();
		detailView.setArguments(bundle);
		showNext(detailView, AnimationType.Vertical, true);
		
	}
	@Override
	public boolean onBack() {
		// Back returns the current page to its main screen and reports the event handled.
		getMainActivity().getCurrentPageFragment().showMain();
		return true;
	}
}
