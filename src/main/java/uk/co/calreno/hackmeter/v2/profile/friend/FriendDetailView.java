/*
 * Shows a friend's profile from a User passed in the fragment arguments: photo, overall distance
 * and average speed in the friend's chosen units, horse count, disciplines, about text and a list
 * of the friend's hacks fetched from the server. onActivityCreated builds the image options and
 * progress dialog, then calls setupView, setupData and setupImage in that order, because setupData
 * writes into the views setupView looks up and setupImage reads the discipline text setupData
 * fills in. setupData starts the hacks request, whose callback fills the list, and tapping a list
 * item opens a hack detail screen. The fragment is also the image loader's displayer, so each
 * loaded photo is rescaled to the square the photo view is given.
 */
package uk.co.calreno.hackmeter.v2.profile.friend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.adapter.FriendHackAdapter;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.DigiUtil;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.ViewUtil;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;
import uk.co.calreno.hackmeter.v2.profile.ProfileHackDetailView;

public class FriendDetailView extends NestedFragment implements BitmapDisplayer, View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback {
    /**
     * Fraction of screen width used for both sides of the square friend photo; on a 1080 px wide
     * screen it gives round(1080 * 0.4) = 432 px.
     */
    private final double rate = 0.4;
    private ImageView imvFriend;
    private TextView tvSpeed, tvSpeedText, tvKm, tvKmText, tvMeter, tvMeterText, tvHorse, tvFriendInfo, tvFriendDiscipline;
    private ImageView imvFriendDownUp;
    private View viewFriendDiscipline;
    private View viewHidenDiscipline;
    /**
     * Starts true, so the discipline section opens collapsed; each tap on viewFriendDiscipline
     * flips it and setupImage redraws from it.
     */
    private boolean expand = true;
    private ScrollView scvFriendDetail;
    private FriendHackAdapter hackAdapter;

    ListView lvFriendHacks;
    User user;
    private TransparentProgressDialog dialog;
    private DisplayImageOptions options;


    /**
     * Set in onActivityCreated before setupView runs; setupView and display() both multiply it by
     * rate, so a zero here would size the photo to 0 px.
     */
    private int widthDevice;


    public FriendDetailView() {
    }


    @Override
    public String getActionBarTitle() {
        return "Profile";
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_profile_friend;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Passing this as the displayer sends every loaded bitmap through display() below instead
        // of straight into the view; RGB_565 keeps 2 bytes per pixel.
        this.options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer((BitmapDisplayer) this)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // Must be read before setupView, which sizes imvFriend from it.
        widthDevice = getActivity().getResources().getDisplayMetrics().widthPixels;


        this.dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        this.dialog.setTitle(getString(R.string.loading));
        this.dialog.setCanceledOnTouchOutside(false);


        setupView();

        setupData();

        setupImage();


        this.viewFriendDiscipline.setOnClickListener((View.OnClickListener) this);
        this.lvFriendHacks.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        // The three scroll calls together bring the scroll view back to its top when the screen
        // opens.
        this.scvFriendDetail.fullScroll(View.FOCUS_UP);
        this.scvFriendDetail.scrollTo(0, 0);
        this.scvFriendDetail.pageScroll(ScrollView.FOCUS_UP);

    }

    public void setupView() {
        this.scvFriendDetail = (ScrollView) findViewById(R.id.scvFriendDetail);
        this.imvFriend = (ImageView) findViewById(R.id.imvFriend);
        // Width and height use the same product, so the view is square and matches the size
        // display() scales each bitmap to.
        this.imvFriend.getLayoutParams().width = (int) Math.round(this.widthDevice * this.rate);
        this.imvFriend.getLayoutParams().height = (int) Math.round(this.widthDevice * this.rate);

        this.imvFriendDownUp = (ImageView) findViewById(R.id.imvFriendDownUp);
        this.tvSpeed = (TextView) findViewById(R.id.tvSpeed);
        this.tvKm = (TextView) findViewById(R.id.tvKm);
        this.tvSpeedText = (TextView) findViewById(R.id.tvSpeedText);
        this.tvKmText = (TextView) findViewById(R.id.tvKmText);
        this.tvMeter = (TextView) findViewById(R.id.tvMeter);
        this.tvMeterText = (TextView) findViewById(R.id.tvMeterText);
        this.tvHorse = (TextView) findViewById(R.id.tvHorse);
        this.tvFriendInfo = (TextView) findViewById(R.id.tvFriendInfo);
        this.tvFriendDiscipline = (TextView) findViewById(R.id.tvFriendDiscipline);
        this.viewFriendDiscipline = findViewById(R.id.viewFriendDiscipline);
        this.lvFriendHacks = (ListView) findViewById(R.id.lvFriendHacks);


        App.fontManager.setTypefaceByView(tvSpeed, tvKm, tvHorse, tvFriendInfo, tvFriendDiscipline);

        // This view is shown or hidden only by setupImage, depending on expand and the discipline
        // text.
        this.viewHidenDiscipline = findViewById(R.id.viewUserHidenDiscipline);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    public void setupData() {

        // The User must be in the arguments under this key; without it user is null and the next
        // line throws.
        user = (User) getArguments().getSerializable("key_item_friend_detail");

        if (!TextUtils.isEmpty(user.profile.profile_image)
                ) {
            ImageLoader.getInstance().displayImage(user.profile.profile_image, imvFriend, options);
        }


        // overall_distance is converted from miles to km, and DigiUtil's iPart and dPart fill the
        // km and m text views in the metric branch.
        DigiUtil digi = new DigiUtil(DigiUtil.convertMileToKM(user.overall_distance));

        // Imperial shows the stored distance and speed as they are with miles and mph labels and
        // an empty meter label; metric converts both to km; with no settings or another value the
        // unit views keep their layout text.
        if (user.settings != null && user.settings.measurement.equals("imperial")) {
            tvKmText.setText("miles");
            tvMeterText.setText("");
            tvSpeedText.setText("mph");
            tvKm.setText(DigiUtil.roundDouble(user.overall_distance));
            tvSpeed.setText(DigiUtil.roundDouble(user.average_speed));

        } else if (user.settings != null && user.settings.measurement.equals("metric")) {
            tvKm.setText(Const.radianNumber(digi.iPart));
            tvMeter.setText(Const.radianNumber(digi.dPart));
            tvKmText.setText("km");
            tvMeterText.setText("m");
            tvSpeedText.setText("kmph");
            tvSpeed.setText(DigiUtil.roundDouble(DigiUtil.convertMileToKM(user.average_speed)));
        }
        tvHorse.setText("" + user.horse_count);


        // Joins disciplines one per line with no trailing newline, so ["A", "B"] becomes "A\nB";
        // an empty list leaves "", which setupImage uses to keep the hidden section gone.
        String discipline = "";
        for (int i = 0; i < user.disciplines.size(); i++) {
            discipline += user.disciplines.get(i);
            if (i < user.disciplines.size() - 1) {
                discipline += "\n";
            }
        }

        tvFriendDiscipline.setText(discipline);
        tvFriendInfo.setText(user.profile.about_me);


        lvFriendHacks.setOnItemClickListener((AdapterView.OnItemClickListener) this);


        // For a "just me" visibility the hacks list is hidden, but the request below still runs.
        if (user.settings != null && user.settings.visibility.toString().trim().equals("just me")) {
            lvFriendHacks.setVisibility(View.GONE);
        }
        requestHack(user);


    }

    /**
     * Without a connection only a toast is shown; otherwise the dialog opens and is dismissed by
     * onHttpSuccess or onHttpError, and the user id is formatted into the path of an authenticated
     * GET whose response is parsed as HackParser and delivered to this fragment.
     */
    public void requestHack(User user) {
        if (!getMainActivity().isInternetConnected()) {
            Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT).show();
        } else {
            dialog.show();
            String url = String.format(Const.buildAuthUrl("users/%1$s/hacks"), user.id);
            RestClient rq = new RestClient(getMainActivity(),
                    url, RequestMethod.GET, HackParser.class, this);
            rq.addAuthen();
            rq.setShowLog(true);
            rq.runRequest();
        }
    }

    public void setupImage() {
        // Collapsed (expand true) shows the down icon and hides the extra view; expanded shows the
        // up icon and reveals it only when there is discipline text.
        if (!expand) {
            this.imvFriendDownUp.setBackgroundResource(R.drawable.up_icon);
            if (tvFriendDiscipline.getText().toString().equals("")) {
                viewHidenDiscipline.setVisibility(View.GONE);
            } else
                viewHidenDiscipline.setVisibility(View.VISIBLE);
        } else {
            this.imvFriendDownUp.setBackgroundResource(R.drawable.down_icon);
            viewHidenDiscipline.setVisibility(View.GONE);
        }
    }


    /**
     * Called by the image loader with each loaded bitmap; createScaledBitmap stretches it to the
     * same square as imvFriend regardless of its aspect ratio, with filtering off, and a null
     * bitmap leaves the view unchanged.
     */
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (bitmap != null) {
            int width = (int) Math.round(this.widthDevice * this.rate);
            int height = (int) Math.round(this.widthDevice * this.rate);
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
            imageAware.setImageBitmap(bmp);

        }
    }

    @Override
    public void onClick(View v) {
        // Flips expand and redraws the icon and hidden section from it.
        if (v.getId() == R.id.viewFriendDiscipline) {
            if (!expand) {
                expand = true;
            } else {
                expand = false;
            }
            setupImage();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are Hack objects; the chosen hack and this friend's id are handed to
        // ProfileHackDetailView.
        Hack result = (Hack) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_item_friend_hack", result);
        bundle.putInt("key_item_friend_id", user.id);
        ProfileHackDetailView view2 = new ProfileHackDetailView();
        view2.setArguments(bundle);
        showNext(view2, AnimationType.NONE, true);
    }

    @Override
    public void onHttpSuccess(BaseModel response) {
        // Dismissed first so the dialog closes even when the response is null or of another type.
        this.dialog.dismiss();
        if (response != null) {
            if (response instanceof HackParser) {
                HackParser result = (HackParser) response;
                List<Hack> list = result.data;
                // Drops hacks marked JUSTME from the list in place; the adapter is built from the
                // filtered list, so positions in onItemClick refer to the remaining hacks.
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i).visibility.equals(Const.JUSTME)) {
                        list.remove(i);
                        // stay on this index, the next item has moved into it
                        i--;
                    }
                hackAdapter = new FriendHackAdapter(getMainActivity(), list, 1);
                lvFriendHacks.setAdapter(hackAdapter);
                ViewUtil.setListViewHeightBasedOnChildren(this.lvFriendHacks);

            }
        }

    }

    /**
     * On error the dialog is closed and the list keeps whatever it showed.
     */
    @Override
    public void onHttpError(Response response) {
        this.dialog.dismiss();
    }

}
