/*
 * Shows the signed-in user's horses in a pull-to-refresh list, and loads them again from the
 * server when the screen is created and on each pull. onActivityCreated draws any HorseParser that
 * IManager already holds, or shows a blocking spinner when it holds none, and then calls
 * requestData. Offline, requestData redraws from that cached parser and shows a toast. Online, it
 * sends an authenticated GET, shows the horses in reversed order and stores the parser back in
 * IManager. Tapping a row opens MyHorseDetail only when online, and the plus menu item opens
 * EditAddHorseView.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.PullToRefreshListView.PullToRefreshListView;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.MyHorseAdapter;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyHorseMainView extends NestedFragment implements AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    private PullToRefreshListView lvMyHorse;
    /**
     * Set only from the cached HorseParser in onActivityCreated, so the adapter built there gets
     * the same list object the cache holds.
     */
    private List<Horse> data;
    private MyHorseAdapter myHorseAdapter;
    /**
     * Cannot be cancelled, and is shown only on a first load with nothing cached. Each branch of
     * requestData dismisses it if it is showing.
     */
    private TransparentProgressDialog dialog;
    private TextView tvMyHorseNoHorse;

    @Override
    public String getActionBarTitle() {
        return "My Horses";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lvMyHorse = (PullToRefreshListView) findViewById(R.id.lvMyHorse);
        tvMyHorseNoHorse = (TextView) findViewById(R.id.tvMyHorseNoHorse);
        lvMyHorse.setOnItemClickListener(this);
        lvMyHorse.setOnRefreshListener(this);


        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTilteMain();
        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Loading Horses...");
        dialog.setCancelable(false);

        // A missing parser leaves data null, which takes the spinner branch below.
        if (IManager.getInstance().get(HorseParser.class) != null) {
            data = IManager.getInstance().get(HorseParser.class).data;
        }
        if (data != null) {
            myHorseAdapter = new MyHorseAdapter(getMainActivity(), data, 1, true);
            lvMyHorse.setAdapter(myHorseAdapter);
            myHorseAdapter.notifyDataSetChanged();
            lvMyHorse.invalidate();
        } else {
            dialog.show();
        }

        // Runs even when cached horses were just drawn, so on success the server's list replaces
        // them.
        requestData();
    }

    private void requestData() {
        // Offline branch: nothing is fetched, and the list is rebuilt from the cache instead.
        if (!getMainActivity().isInternetConnected()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            HorseParser horseParser = IManager.getInstance().get(HorseParser.class);
            if (horseParser != null) {
                List<Horse> horses = new ArrayList<Horse>();
                // The horses are copied before reversing, so the cached parser keeps its order;
                // cached [A, B, C] is shown as C, B, A.
                for (Horse horse : horseParser.data) {
                    horses.add(horse);
                }
                Collections.reverse(horses);
                lvMyHorse.setVisibility(View.VISIBLE);
                tvMyHorseNoHorse.setVisibility(View.GONE);
                myHorseAdapter = new MyHorseAdapter(getMainActivity(), horses, 1, true);
                lvMyHorse.setAdapter(myHorseAdapter);
                myHorseAdapter.notifyDataSetChanged();
                lvMyHorse.invalidate();

            } else {
                // Offline with nothing cached, the list is hidden and the no-horse message takes
                // its place.
                lvMyHorse.setVisibility(View.GONE);
                tvMyHorseNoHorse.setVisibility(View.VISIBLE);
            }

            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();

            // Closing the pull header is delayed by 2000 ms, so it collapses two seconds after a
            // pull even though nothing was fetched.
            lvMyHorse.postDelayed(new Runnable() {

                @Override
                public void run() {
                    lvMyHorse.onRefreshComplete();

                }

            }, 2000);
            // Returning here skips the network request below.
            return;
        }

        String urlApi = "users/%1$s/horses";
        // String.format fills %1$s with the user id from the cached AuthenticateLogin, so a user
        // id of 42 gives users/42/horses within the built URL.
        String link = String.format(Const.buildAuthUrl(urlApi), IManager.getInstance().get(AuthenticateLogin.class).data.user.id);
        RestClient request = new RestClient(getMainActivity(), link, RequestMethod.GET,
                HorseParser.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel data) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Anything other than a HorseParser is ignored, and the refresh header is not
                // closed in that case; so is an answer that comes after the screen was taken off.
                if (data != null && data instanceof HorseParser && getMainActivity() != null) {
                    HorseParser horseParser = (HorseParser) data;
                    // A null or empty list shows the no-horse message and does not touch the
                    // cache, so a list cached earlier still serves the offline branch.
                    if (horseParser.data != null && horseParser.data.size() != 0) {
                        if (horseParser.data != null && horseParser.data.size() > 0) {
                            // A reversed copy is shown, so the cached HorseParser keeps the
                            // server's order, as the offline list expects.
                            List<Horse> horses = new ArrayList<Horse>(horseParser.data);
                            Collections.reverse(horses);
                            lvMyHorse.setVisibility(View.VISIBLE);
                            tvMyHorseNoHorse.setVisibility(View.GONE);
                            myHorseAdapter = new MyHorseAdapter(getMainActivity(), horses, 1, true);
                            lvMyHorse.setAdapter(myHorseAdapter);
                            myHorseAdapter.notifyDataSetChanged();
                            lvMyHorse.invalidate();
                            // The parser is stored whole, in the server's order, for the next
                            // onActivityCreated or offline load.
                            IManager.getInstance().put(HorseParser.class, data);
                        }
                    } else {
                        lvMyHorse.setVisibility(View.GONE);
                        tvMyHorseNoHorse.setVisibility(View.VISIBLE);
                    }
                    // The header also closes after two seconds when the server returned no horses.
                    lvMyHorse.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            lvMyHorse.onRefreshComplete();

                        }

                    }, 2000);
                }
            }

            // The spinner is dismissed and the refresh header closed. The list is left as it is.
            @Override
            public void onHttpError(HttpCallback.Response error) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                lvMyHorse.onRefreshComplete();
            }
        });
        // Authentication and logging are set up before runRequest sends the request.
        request.addAuthen();
        request.setShowLog(true);
        request.runRequest();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that other fragments added, so only the plus item shows.
        menu.clear();
        inflater.inflate(R.menu.menu_plus, menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_plus:

                Bundle params = new Bundle();
                // EditAddHorseView is given a key_item_add argument and no horse.
                params.putString("key_item_add", "KEY_ITEM_ADD");

                EditAddHorseView fragment = new EditAddHorseView();
                fragment.setArguments(params);
                showNext(fragment, AnimationType.Vertical, true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the plus item as handled.
        return true;
    }

    @Override
    protected boolean showActionBack() {
        // No back arrow is shown, since MyHorsePage uses this screen as its first child.
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (getMainActivity().isInternetConnected()) {
            // The horse is read from the parent's adapter, so it is the one in the tapped row of
            // the list as shown.
            Horse horse = (Horse) parent.getAdapter().getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_horse_item", horse);

            MyHorseDetail fragment = new MyHorseDetail();
            fragment.setArguments(bundle);
            showNext(fragment, AnimationType.NONE, true);
        } else {
            // Offline, a tap only shows the sign-in toast and opens nothing.
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_myhorses;
    }


    @Override
    public void onRefresh() {
        // A pull runs the same path as the first load, including the offline fallback.
        requestData();
    }
}
