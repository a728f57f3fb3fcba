/*
 * Shows the cached distributors as pins on a Google map and opens a distributor's profile when its
 * pin is tapped. onActivityCreated sets up a child SupportMapFragment, hides it and checks Play
 * services. onResume then gets the GoogleMap, configures it and shows the fragment. Markers are
 * added only after the map reports it has loaded, and mapMarkers links each Marker to its
 * Distributor so the click listener can look it up. This view never requests data itself: it reads
 * the DistributorParse from IManager, so with nothing cached the map has no pins.
 */
package uk.co.calreno.hackmeter.v2.about;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.IManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Distributor;
import uk.co.calreno.hackmeter.model.DistributorParse;
import uk.co.calreno.hackmeter.util.MapUtil;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class DistributorMapView extends NestedFragment{
	private SupportMapFragment fragment;
	private GoogleMap mMap;
	final int RQS_GooglePlayServices = 1;
	/**
	 * Filled in onMarkerTracking and read by the marker click listener, keyed by the Marker object
	 * that addMarker returns.
	 */
	private Map<Marker, Distributor> mapMarkers = new HashMap<Marker, Distributor>();
	@Override
	public String getActionBarTitle() {
		return "Distributors";
	}

	@Override
	public int getFrameContainer() {
		return R.layout.fragment_distributor_detail;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks for a map fragment the child manager restored. On a fresh start (no saved state) a
		// new one is created and placed in the mapProfile container instead.
		fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapProfile);
		if (savedInstanceState == null) {
			fragment = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().replace(R.id.mapProfile, fragment).commit();
		}

		// Kept hidden until onResume has tried to configure the map and shows it.
		getChildFragmentManager().beginTransaction().hide(fragment).commit();

		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getMainActivity());

		// For any result other than SUCCESS, checkMapAvailable runs and the action bar title is
		// not set.
		if (result != ConnectionResult.SUCCESS) {
			// shows the error dialog Play services offer
			checkMapAvailable();
		} else {
			UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
			utilABTitle.setTitle();
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_list) {
			showNext(new DistributorListView(), AnimationType.Horizontal, false);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// getMap can return null while the map is not ready. Configuration is then skipped, but
		// the fragment is still shown.
		mMap = fragment.getMap();
		if (mMap != null) {
			configMap();
		}
		getChildFragmentManager().beginTransaction().show(fragment).commit();
	}
	public void configMap() {
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// Markers and the zoom to cover them are run from the loaded callback, so they happen only
		// once the map has finished loading.
		mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				onMarkerTracking();

			}
		});
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes every marker click, so the map's default marker handling
				// never runs. A marker with no mapped distributor does nothing.
				if(mapMarkers.get(marker) != null) {
					Distributor item = mapMarkers.get(marker);
					showPopupLive(item);
				}
				return true;
			}
		});
	}
	/**
	 * Each distributor's postcode goes through MapUtil.convertPostCode twice, once for latitude
	 * and once for longitude. Every resulting position gets a pin and is collected so the camera
	 * can be fitted to all of them, using the screen's pixel height and width.
	 */
	private void onMarkerTracking() {
		DistributorParse model = IManager.getInstance().get(DistributorParse.class);
		if(model != null && model.data != null) {
			ArrayList<LatLng> listMarkers = new ArrayList<LatLng>();
			for(int i = 0; i < model.data.size(); i++) {
				Distributor distributor = model.data.get(i);
				double la = MapUtil.convertPostCode(getMainActivity(), distributor.postcode).latitude;
				double lo = MapUtil.convertPostCode(getMainActivity(), distributor.postcode).longitude;
				LatLng llLatLng = new LatLng(la, lo);
				listMarkers.add(llLatLng);
				MarkerOptions markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_icon)).position(llLatLng);

				Marker maker = mMap.addMarker(markerOptions);
				mapMarkers.put(maker, distributor);
			}
			// With no positions the zoom is skipped and the camera stays where it was.
			if(listMarkers.size() > 0) {
				int height = getResources().getDisplayMetrics().heightPixels;  
				int width = getResources().getDisplayMetrics().widthPixels; 
				MapUtil.zoomToCoverAllMarkers(listMarkers, mMap, height, width);  
			}
			
		}
	}
	private void showPopupLive(Distributor item) {
		Bundle bundle = new Bundle();
		// Uses the same argument key as the list view, so the profile opens the same way from a
		// pin as from a list row.
		bundle.putSerializable("key_item_distributor", item);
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
