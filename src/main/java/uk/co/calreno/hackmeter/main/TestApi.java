/*
 * Builds and sends REST requests through RestClient, and dumps locally stored records to the log,
 * as helpers for manual checks. An instance is set up with the fluent setters, each of which
 * returns the same object so calls can chain, and then run() sends one request with the instance
 * itself as the callback. run() reads the fields at the moment it is called, so every setter it
 * needs must be called first. The static helpers need no instance: one draws the shared coordinate
 * list as a polyline, one posts a fixed email parameter, and one reads three tables through
 * Recorder and logs each as JSON.
 */
package uk.co.calreno.hackmeter.main;

import android.app.Activity;
import android.util.Log;

import com.calnorix.database.v2.Recorder;
import com.calnorix.templateproject.extensions.BaseModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.service.updater.Event;
import uk.co.calreno.hackmeter.util.MapUtil;

/**
 * Test API utils
 */
public class TestApi implements HttpCallback<BaseModel> {

    // region FIELDS
    private Hack        currentHack = new Hack();

    private Activity    activity;
    /**
     * Payload for run(); when it is null the request goes out with no JSON body.
     */
    private Object      object;
    private String      url;
    /**
     * Passed unchanged to RestClient by run(), so it must be set before run() is called.
     */
    private RequestMethod requestMethod;

    /**
     * Static, so every call to testDrawCoordinate draws from the same list, whichever map it is
     * given.
     */
    private static  final List<LatLng>  lngList = new ArrayList<>();
    // endregion FIELDS

    // region CONSTRUCTOR
    public TestApi(Activity activity) {
        this.activity  = activity;
    }

    // endregion CONSTRUCTOR

    //region METHOD
    public TestApi setUrl(String mUrl) {
        this.url = mUrl;
        return this;
    }

    public TestApi setData(Object data) {
        this.object = data;
        return this;
    }

    public TestApi setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public void run() {
        // BaseModel.class and this object are handed to the client, so the outcome of the request
        // comes back to this class's onHttpSuccess or onHttpError.
        RestClient client = new RestClient(activity, url, requestMethod, BaseModel.class, this);
        // Any object Gson can serialize may be set as data; the body is built here, at send time,
        // not when setData was called.
        if (object != null) {
            client.setJSONString(new Gson().toJson(object));
        }
        client.addAuthen();
        client.setShowLog(true);
        client.runRequest();
    }

    @Override
    public void onHttpSuccess(BaseModel baseModel) {
    }

    @Override
    public void onHttpError(HttpCallback.Response responseStatus) {
    }

    public static void testDrawCoordinate(GoogleMap mMap, int color) {
        Hack hack =  new Hack();
        MapUtil.drawerPolyline(mMap, lngList, color);

        for ( int i = 0 ; i < hack.getLatLngs().size(); i ++ ) {

        }
    }

    /**
     * Posts to the recover endpoint with a single email parameter. It uses the application
     * instance as context, so it needs no Activity, and its anonymous callback ignores both
     * success and error.
     */
    public static void checkEmail() {
        String url = "http://test.example/api/users/recover.json";
        RestClient client = new RestClient(App.getInstance(), url, RequestMethod.POST, BaseModel.class, new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
            }

            @Override
            public void onHttpError(HttpCallback.Response response) {
            }
        });
        client.setShowLog(true);
        client.addParam("email", "user@mail.example");
        client.runRequest();
    }

    /**
     * Fetches the lists for Hack, Hack.Coordinate and Event in that order and logs each one as
     * JSON under the same tag.
     */
    public static void testNewDatabase() {
        // A single catch covers all three fetches, so an exception on the Hack fetch also skips
        // the Coordinate and Event fetches; it is only printed.
        try {
            //Hack
            Recorder recorder = new Recorder(Hack.class);
            List<Hack> hacks = recorder.fetchList();
            Log.i("uk.co.calreno.hackmeter.main.TestApi", "testNewDatabase (line 129): ----------> " + new Gson().toJson(hacks));

            //Coordinate
            recorder = new Recorder(Hack.Coordinate.class);
            List<Hack.Coordinate> coordinates = recorder.fetchList();
            Log.i("uk.co.calreno.hackmeter.main.TestApi", "testNewDatabase (line 129): ----------> " + new Gson().toJson(coordinates));

            //Event
            recorder = new Recorder(Event.class);
            List<Event> events = recorder.fetchList();
            Log.i("uk.co.calreno.hackmeter.main.TestApi", "testNewDatabase (line 129): ----------> " + new Gson().toJson(events));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion METHOD
}
