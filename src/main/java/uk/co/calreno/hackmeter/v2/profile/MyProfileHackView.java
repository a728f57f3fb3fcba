/*
 * Lists the signed-in user's hacks in a pull-to-refresh list, in the reverse of the order the
 * server returns them. requestData shows the HackParser cached in IManager when there is one and
 * otherwise sends a GET; onHttpSuccess reverses, caches and renders the result. Pull-to-refresh
 * skips the cache and sends the GET directly. Tapping a row opens a detail screen for that hack.
 */
package uk.co.calreno.hackmeter.v2.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.PullToRefreshListView.PullToRefreshListView;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.Collections;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.MyHackAdapter;
import uk.co.calreno.hackmeter.model.AuthenticateLogin;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyProfileHackView extends NestedFragment implements AdapterView.OnItemClickListener, HttpCallback, PullToRefreshListView.OnRefreshListener {
    private MyHackAdapter hackAdapter;
    private PullToRefreshListView lvHackHorse;
    private TextView tv_no_hack;
    private View viewHackMain;
    private View viewHackPG;

    @Override
    public String getActionBarTitle() {
        return "My Hacks";
    }

    // Overrides
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        lvHackHorse = (PullToRefreshListView) findViewById(R.id.lvHackHorse);
        lvHackHorse.setOnItemClickListener(this);
        lvHackHorse.setOnRefreshListener(this);
        tv_no_hack = (TextView) findViewById(R.id.tv_no_hack);
        viewHackMain = findViewById(R.id.viewHackMain);
        viewHackPG = findViewById(R.id.viewHackPG);

        // Only the progress view shows until setupData or onHttpError reveals the main content.
        viewHackMain.setVisibility(View.GONE);
        viewHackPG.setVisibility(View.VISIBLE);
        App.fontManager.setTypefaceByView(tv_no_hack);

        requestData();
    }

    public void setupData(HackParser model) {
        viewHackMain.setVisibility(View.VISIBLE);
        viewHackPG.setVisibility(View.GONE);

        // model.data must not be null; an empty list shows the message and leaves the previous
        // adapter in place.
        if (model.data.size() == 0) {
            lvHackHorse.setVisibility(View.GONE);
            tv_no_hack.setVisibility(View.VISIBLE);
        } else {
            hackAdapter = new MyHackAdapter(getMainActivity(), model.data, 1);
            lvHackHorse.setAdapter(hackAdapter);
            lvHackHorse.setVisibility(View.VISIBLE);
            tv_no_hack.setVisibility(View.GONE);

            hackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cache is checked first, so once a list is stored, every call renders it with no network
     * call.
     */
    public void requestData() {

        HackParser model = IManager.getInstance().get(HackParser.class);
        if (model != null) {
            setupData(model);
        } else if (!getMainActivity().isInternetConnected()) {
            // Offline, the spinner is hidden, but the empty message is not shown.
            Toast.makeText(getMainActivity(), getString(R.string.internet_fail), Toast.LENGTH_LONG).show();
            viewHackMain.setVisibility(View.VISIBLE);
            viewHackPG.setVisibility(View.GONE);
        } else {
            // The user id comes from the cached AuthenticateLogin; for example, id 42 gives a path
            // ending in users/42/hacks.
            String url = String.format(Const.buildAuthUrl("users/%1$s/hacks"), IManager.getInstance().get(AuthenticateLogin.class).data.user.id);
            RestClient rclient = new RestClient(getMainActivity(), url, RequestMethod.GET, HackParser.class, this);
            rclient.addAuthen();
            rclient.setShowLog(true);
            rclient.runRequest();
        }
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_yours_hack;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on the adapter returning Hack items.
        Hack hackHorseModel = (Hack) parent.getAdapter().getItem(position);
        Bundle b = new Bundle();
        b.putSerializable("key_item_user_hack", hackHorseModel);

        ProfileHackDetailView dayHackFragment = new ProfileHackDetailView();
        dayHackFragment.setArguments(b);
        // The detail screen is pushed with no animation, and the true flag is passed to showNext
        // as given.
        showNext(dayHackFragment, AnimationType.NONE, true);
    }


    @Override
    public void onHttpSuccess(BaseModel response) {
        // Responses of any other type are ignored.
        if (response != null && response instanceof HackParser) {
            HackParser parsemodel = (HackParser) response;
            // The list is reversed in place before caching, so the cached copy is already reversed
            // and is not reversed again when read back; for example, [A, B, C] is stored as [C, B,
            // A].
            Collections.reverse(parsemodel.data);
            IManager.getInstance().put(HackParser.class, response);
            setupData(parsemodel);
            // The refresh indicator is cleared after a fixed 2-second delay.
            lvHackHorse.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lvHackHorse.onRefreshComplete();
                }
            }, 2000);
        }
    }

    @Override
    public void onHttpError(HttpCallback.Response response) {
        // Any error hides the list and shows the empty message.
        lvHackHorse.setVisibility(View.GONE);
        tv_no_hack.setVisibility(View.VISIBLE);
        viewHackMain.setVisibility(View.VISIBLE);
        viewHackPG.setVisibility(View.GONE);
        lvHackHorse.onRefreshComplete();
    }

    @Override
    public void onRefresh() {
        // Unlike requestData, a refresh skips both the cache and the connectivity check, and its
        // result replaces the cached list through onHttpSuccess.
        String url = String.format(Const.buildAuthUrl("users/%1$s/hacks"), IManager.getInstance().get(AuthenticateLogin.class).data.user.id);
        RestClient rclient = new RestClient(getMainActivity(), url, RequestMethod.GET, HackParser.class, this);
        rclient.addAuthen();
        rclient.setShowLog(true);
        rclient.runRequest();
    }
}
