/*
 * Robolectric tests of MainActivityV2's about pages, driven through AppTestCase helpers such as
 * page, click, settle, menu, screen, text and onMap. A Geocoder shadow installed by @Config
 * resolves a fixed set of postcodes, so the distributor list and map can place each distributor
 * without a network lookup. The tests cover the advert tabs and their downloaded images, the
 * letter-grouped distributor list with its side bar, and the map pins with the profile actions.
 * They check what each screen shows and the intents the activity starts.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import uk.co.calreno.hackmeter.util.SideBar;
import uk.co.calreno.hackmeter.v2.about.AboutView;
import uk.co.calreno.hackmeter.v2.about.DistributerProfileView;
import uk.co.calreno.hackmeter.v2.about.DistributorListView;
import uk.co.calreno.hackmeter.v2.about.DistributorMapView;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

@Config(shadows = AboutTest.Postcodes.class)
public class AboutTest extends AppTestCase {

    /** Android's Geocoder answers from the host; here the host knows the stand-in's postcodes. */
    @Implements(Geocoder.class)
    public static class Postcodes {
        /**
         * Lookup is a plain map hit, so a name must match a key exactly, spacing included; each
         * value holds latitude then longitude.
         */
        static final Map<String, double[]> PLACES = new HashMap<String, double[]>();
        static {
            PLACES.put("TN24 8AA", new double[] {51.14, 0.87});
            PLACES.put("BS1 4DJ", new double[] {51.45, -2.59});
            PLACES.put("CH1 2AB", new double[] {53.19, -2.89});
            PLACES.put("EX1 1AA", new double[] {50.72, -3.53});
            PLACES.put("PE9 2AA", new double[] {52.65, -0.48});
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            if (PLACES.containsKey(name)) {
                Address address = new Address(Locale.UK);
                address.setLatitude(PLACES.get(name)[0]);
                address.setLongitude(PLACES.get(name)[1]);
                found.add(address);
            }
            return found;
        }
    }

    private MainActivityV2 main;

    @Before
    public void about() throws Exception {
        // Every test starts from the activity that AppTestCase.page returns for 4.
        main = page(4);
    }

    /**
     * settle() runs after the click so the list screen it opened is in place before lvDistributor
     * is looked up.
     */
    private ListView distributors() throws Exception {
        click(main, R.id.tvDistributor);
        settle();
        return (ListView) main.findViewById(R.id.lvDistributor);
    }

    private String row(ListView list, int position) {
        // The adapter builds each row fresh, so this reads what it would show rather than a
        // laid-out child.
        View view = list.getAdapter().getView(position, null, list);
        ViewGroup header = (ViewGroup) view.findViewById(R.id.sort_key_layout);
        // Gives "A:name" when the row shows its section letter and just the name when that header
        // is hidden, which tells a group's first row from the rest.
        String letter = header.getVisibility() == View.VISIBLE && header.getChildCount() > 0
                ? ((TextView) header.getChildAt(0)).getText() + ":" : "";
        return letter + ((TextView) view.findViewById(R.id.tvName)).getText();
    }

    @Test
    public void aboutShowsOneTabPerAdvertWithItsImageFromTheServer() throws Exception {
        // Two advert tabs are expected, and clicking the second must move the pager to position 1.
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.swipey_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Partner Brand", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        AboutView second = (AboutView) pager.getAdapter().instantiateItem(pager, 1);
        final ImageView image = (ImageView) second.getView().findViewById(R.id.imvWoofMain);
        // The image arrives asynchronously, so the test waits until the view holds a
        // BitmapDrawable before measuring it.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // a centred square of the picture, as wide as the screen
        int screen = main.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screen, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(screen, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // its own click started.
        image.performClick();
        assertEquals("http://www.brand.example", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.tvWebSite);
        assertEquals("http://www.pawgear.example", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void distributorsAreGroupedByInitialAndTheLetterBarJumps() throws Exception {
        ListView list = distributors();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("A:Ashford Saddlery", row(list, 0));
        assertEquals("B:Bridle & Bit", row(list, 1));
        // substring(2) drops a two-character prefix, so this row must carry a one-letter header.
        assertEquals("Country Tack", row(list, 2).substring(2));
        assertEquals("S:Stable Supplies", row(list, 4));

        SideBar bar = (SideBar) main.findViewById(R.id.sideBar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // The touch position assumes the bar splits its 600-pixel height into 28 rows of
        // rowHeight, centred: with rowHeight 20, top is (600 - 560) / 2 = 20.
        int rowHeight = main.getResources().getInteger(R.integer.side_bar_width);
        int top = (600 - 28 * rowHeight) / 2;
        // The y of top + 4 * rowHeight + 1 lands one pixel into the row at index 4, for example 20
        // + 80 + 1 = 101, while x 15 is the middle of the 30-pixel bar.
        long now = SystemClock.uptimeMillis();
        // 'E' is drawn in the row above index 5, so a touch there asks for 'E'
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, top + 4 * rowHeight + 1, 0));
        // ListView applies a requested selection during layout, so the list is measured and laid
        // out before its first visible position is read; the low 60-pixel height leaves it room to
        // scroll that far.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 60);
        assertEquals(3, list.getFirstVisiblePosition());

        // Clicking position 2 opens that distributor's profile, whose address fields and action
        // visibility are then checked.
        shadowOf(list).performItemClick(2);
        settle();
        assertTrue(screen(main) instanceof DistributerProfileView);
        assertEquals("Unit 5 Farm Road", text(main, R.id.tvAddressNo));
        assertEquals("Chester", text(main, R.id.tvAddressCity));
        assertEquals("England", text(main, R.id.tvAddressCountry));
        assertEquals("CH1 2AB", text(main, R.id.tvAddressZipcode));
        assertEquals(View.GONE, main.findViewById(R.id.tvClicktoCall).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvClicktoEmail).getVisibility());
    }

    @Test
    public void theMapPinsEachDistributorAndAPinOpensItsProfileWithItsActions() throws Exception {
        distributors();
        // The map is reached through the action-bar item once the list screen is open.
        menu(main, R.id.action_map);
        DistributorMapView map = (DistributorMapView) screen(main);
        List<Marker> pins = new ArrayList<Marker>();
        Marker ashford = null;
        // Only visible markers count as pins; onMap fetches the map view's member named "markers".
        for (Marker pin : AppTestCase.<List<Marker>>onMap(map, "markers")) {
            if (pin.isVisible()) {
                pins.add(pin);
                // The pin is picked by its exact coordinates, the pair the Geocoder shadow returns
                // for its first postcode.
                ashford = pin.getPosition().latitude == 51.14 && pin.getPosition().longitude == 0.87 ? pin : ashford;
            }
        }
        assertEquals(5, pins.size());
        // The map's marker listener is called directly with the chosen pin rather than through a
        // tap on the map.
        GoogleMap.OnMarkerClickListener tap = onMap(map, "markerClickListener");
        tap.onMarkerClick(ashford);
        settle();
        assertTrue(screen(main) instanceof DistributerProfileView);
        assertEquals("TN24 8AA", text(main, R.id.tvAddressZipcode));

        click(main, R.id.tvGetDirection);
        // The directions intent uses a geo: address centred at 0,0 whose query is the pin's
        // coordinates followed by the distributor's name.
        assertEquals("geo:0,0?q=51.14,0.87(Ashford Saddlery)", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.tvClicktoCall);
        Intent call = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:01233 000001", call.getDataString());
        click(main, R.id.tvClicktoEmail);
        assertEquals("mailto:shop@ashford.example", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
