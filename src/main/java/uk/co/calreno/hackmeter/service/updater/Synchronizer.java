/*
 * Sends queued Transaction rows to the server, one per pass, choosing endpoint and HTTP method by
 * the transaction's type, and removes a row once the server's reply shows it was handled.
 * App.isFirstCallOver serves as the shared in-flight flag: it is cleared before a request goes out
 * and set again by every callback, and handleTransaction does nothing while it is false. Type 7
 * takes its own path: an optional image upload through S3Uploader, then a PUT of the hack details
 * whose success also updates the cached hack list, the user's distance total and the active-hack
 * preference. removeHackAndRelative separately marks a hack and its coordinates and events as
 * deleted in the local database.
 */
package uk.co.calreno.hackmeter.service.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calnorix.database.v2.Recorder;
import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.extensions.IManager;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.model.Hack;
import uk.co.calreno.hackmeter.model.HackGet;
import uk.co.calreno.hackmeter.model.HackParser;
import uk.co.calreno.hackmeter.model.HorseInfoParser;
import uk.co.calreno.hackmeter.model.HttpResponse;
import uk.co.calreno.hackmeter.model.Transaction;
import uk.co.calreno.hackmeter.model.User;
import uk.co.calreno.hackmeter.util.AppPreferences;
import uk.co.calreno.hackmeter.util.CheckInternetConnection;
import uk.co.calreno.hackmeter.util.GsonFactory;
import uk.co.calreno.hackmeter.util.S3Uploader;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;

public class Synchronizer {
    private List<Event> data;
    private Event currentEvent;
    private Hack currentHack;
    private boolean isContinue = false;

    /**
     * The one shared instance handed out by newInstance; it is created on the first call and
     * reused by every later call.
     */
    private static Synchronizer synchronizer;

    public static Synchronizer newInstance(){
        if (synchronizer == null){
            synchronizer = new Synchronizer();
        }
        return synchronizer;
    }

    private boolean isSynCoordinate = false;

    /**
     * Soft delete: rows stay in the database with their deleted flags set. Coordinates and events
     * are touched only when saving the hack reports at least one affected row; any exception is
     * printed and the remaining steps are skipped.
     */
    public static void removeHackAndRelative(String hack_id){
        try {
            Recorder hackRecorder = new Recorder(Hack.class);
            Hack hack = hackRecorder.where("hack_id like '?'", hack_id).getRow();
            if (hack != null){
                hack.is_live=false;
                hack.live=0;
                hack.is_deleted=true;
                int effect = hackRecorder.save(hack);
                if (effect > 0) {
                    Recorder coordinateRecorder = new Recorder(Hack.Coordinate.class);
                    List<Hack.Coordinate> coordinate = coordinateRecorder.where("hack_id like '?'", hack_id).getData();
                    if (coordinate != null) {
                        for (int i = 0; i < coordinate.size(); i++) {
                            Hack.Coordinate cor = coordinate.get(i);
                            // Each row is flagged as not new before the batch save, as the events
                            // are below.
                            cor.isNewObject = false;
                            cor.is_deleted = 1;
                        }
                        coordinateRecorder.save(coordinate);
                    }
                    Recorder eventRecorder = new Recorder(Event.class);
                    List<Event> listEvent = eventRecorder.where("hack_id like '?'", hack_id).getData();
                    if (listEvent != null && listEvent.size() > 0) {
                        for (int i = 0; i < listEvent.size(); i++) {
                            Event cor = listEvent.get(i);
                            cor.is_deleted = true;
                            cor.isNewObject = false;
                        }
                        eventRecorder.save(listEvent);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void execute() {
        handleTransaction();
    }

	/**
	 * One pass: check connectivity and the in-flight flag, pick one transaction, then either start
	 * a request for it or discard it when it lacks json or a hack id.
	 */
	public void handleTransaction() {
        final Context context = App.getInstance().getApplicationContext();
		if (!new CheckInternetConnection(context).isConnectInternet()) {
			return;
		}
		// isFirstCallOver false means a request from an earlier pass is still awaiting its
		// callback, so this pass must not start another. Nothing is sent until user data exists,
		// since several URLs embed the user id.
		if(!App.isFirstCallOver || User.getUserData() == null) {
			return;
		}
        SharedPreferences mAppPreferences = AppPreferences.getSingleInstance(context).getAppPrefs();
        String active_Hack_Id = mAppPreferences.getString(Const.ACTIVE_HACK, "");
        Transaction transaction = null;
        // The active hack's transaction takes priority. If its json is empty, the active hack is
        // cleared, that transaction is removed and the latest one is sent instead; while nothing
        // of it is queued, the active hack is kept and the latest transaction is sent.
        if (active_Hack_Id.length() > 0) {
            transaction = Transaction.getTransactionbyHackID(context, active_Hack_Id);
            if (transaction != null && (transaction.json == null || transaction.json.length() == 0)) {
                mAppPreferences.edit().putString(Const.ACTIVE_HACK, "").commit();
                Transaction.deleteTransactionByTransactionId(context, transaction.id);
                transaction = null;
            }
        }
        if (transaction == null) {
            transaction = Transaction.getLatestTransaction(context);
        }
        // A transaction that cannot be sent is removed so it does not block the queue; one with id
        // 0 is skipped by the delete.
        if (transaction == null || transaction.json == null || transaction.hack_id == null) {
            if (transaction != null && transaction.id != 0)
                Transaction.deleteTransactionByTransactionId(context, transaction.id);
            return;
        }

        String url="";
        RestClient client = null;
        RequestMethod method = RequestMethod.POST;
        // Copied into finals so the callbacks, which run later, can use them.
        final int transactionId = transaction.id;
        // queue_id must hold a decimal number; Long.parseLong throws NumberFormatException
        // otherwise, and it is not caught here.
        final long q_id = Long.parseLong(transaction.queue_id);
        final int transactionType = transaction.type;

        // Used by types 2, 3, 5, 8 and any unknown type: success removes the row, while any error
        // other than the case below leaves it queued for a later pass.
        HttpCallback<BaseModel> callback = new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                Transaction.deleteTransactionByTransactionId(context, transactionId);
                App.isFirstCallOver = true;
            }
            @Override
            public void onHttpError(HttpCallback.Response response) {
                // a delete of a hack the server no longer has is done
                if (response.code == 404 && transactionType == 5) {
                    Transaction.deleteTransactionByTransactionId(context, transactionId);
                }
                App.isFirstCallOver = true;
            }
        };

        // Used by types 1, 4 and 6: the row is removed only when the reply echoes the same queue
        // id. Example: q_id 42 and a reply with queue_id 42 deletes the row; a reply with 41
        // leaves it to be sent again next pass. Errors always keep it.
        HttpCallback<BaseModel> callbackwithQueueId = new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                // The cast holds because every client given this callback parses replies as
                // HttpResponse.
                HttpResponse r = (HttpResponse)response;
                if (r.queue_id == q_id) {
                    Transaction.deleteTransactionByTransactionId(context, transactionId);
                }
                App.isFirstCallOver = true;
            }
            @Override
            public void onHttpError(HttpCallback.Response response) {
                App.isFirstCallOver = true;
            }
        };

        // Types 1, 4 and 6 build their client here with the queue-id callback, 8 builds one that
        // parses HorseInfoParser, and 2, 3, 5 and unknown types leave client null so the plain
        // client below is made; 7 returns from inside the switch.
        switch (transaction.type) {
            case 1: {
                url = String.format(Const.buildAuthUrl("users/%1$s/hacks"), User.getUserData().id);
                method = RequestMethod.POST;
                client = new RestClient(App.getInstance(), url, method, HttpResponse.class, callbackwithQueueId);
                break;
            }
            case 2: {
                url = String.format(Const.buildAuthUrl("hacks/%1$s/pause"), transaction.hack_id);
                method = RequestMethod.POST;
                break;
            }
            case 3: {
                url = String.format(Const.buildAuthUrl("hacks/%1$s/unpause"), transaction.hack_id);
                method = RequestMethod.POST;
                break;
            }
            case 4: {
                url = String.format(Const.buildAuthUrl("hacks/%1$s/end"), transaction.hack_id);
                method = RequestMethod.POST;
                client = new RestClient(App.getInstance(), url, method, HttpResponse.class, callbackwithQueueId);
                Log.d("Stop Request Url for Transaction Id:" + transaction.id, "----------->" + url);
                break;
            }
            case 5: {
                url = String.format(Const.buildAuthUrl("users/%1$s/hacks/%2$s"), User.getUserData().id, transaction.hack_id);
                method = RequestMethod.DELETE;
                break;
            }
            case 6: {
                url = String.format(Const.buildAuthUrl("hacks/%1$s/coordinates"), transaction.hack_id);
                method = RequestMethod.POST;
                client = new RestClient(App.getInstance(), url, method, HttpResponse.class, callbackwithQueueId);
                break;
            }
            case 7: {
                final Hack hack = new Gson().fromJson(transaction.json, Hack.class);
                // Marked in flight before the upload, since the image upload and the details PUT
                // bypass the request code at the end of this method.
                App.isFirstCallOver = false;
                hack.hack_id = transaction.hack_id;

                // A non-empty image field is a local file path here; it is uploaded first and
                // replaced by the returned URL.
                if (hack.image != null && hack.image.length() > 0) {
                    uploadHackImage(hack, transactionId, transaction.type);
                    return;
                }
                // A null image becomes an empty string before the details are sent.
                hack.image = "";
                uploadHackDetails(hack, transactionId, transaction.type, null);
                return;
            }
            case 8: {
                url = String.format(Const.buildAuthUrl("hacks/%1$s/horse"), transaction.hack_id);
                client = new RestClient(App.getInstance(), url, RequestMethod.POST, HorseInfoParser.class, callback);
                break;
            }
            default: {
                break;
            }
        }
        if (client == null) {
            client = new RestClient(App.getInstance(), url, method, BaseModel.class, callback);
        }
        // Set just before the request so no later pass overlaps it; whichever callback runs sets
        // it back.
        App.isFirstCallOver = false;
        client.addAuthen();
        client.addJsonContentType();
        // The stored json is sent unchanged as the body, whatever the method, DELETE included.
        client.setJSONString(transaction.json);
        client.setShowLog(true);
        client.runRequest();
    }

    /**
     * On success the local path is replaced with the uploaded URL and the details are sent; the
     * local file goes once they leave the queue. On failure the transaction is kept and only the
     * in-flight flag is cleared.
     */
    private void uploadHackImage(final Hack hack, final int transaction_Id, final int transaction_type) {
        final Context context = App.getInstance().getApplicationContext();
        // Kept so the local file can be deleted once the details transaction leaves the queue.
        final File localImage = new File(hack.image);
        S3Uploader s3Uploader = new S3Uploader(context, new S3Uploader.S3UploaderListener() {
            @Override
            public void onUploadComplete(String url) {
                hack.image = url;
                uploadHackDetails(hack, transaction_Id, transaction_type, localImage);
            }

            @Override
            public void onUploadFail() {
                App.isFirstCallOver = true;
            }
        });
        s3Uploader.execute(hack.image);
    }

    /**
     * Success counts only when the response parses as HackGet. In that case the transaction is
     * removed, the hack is appended to the cached HackParser list, its distance is added to the
     * user's total, and the active hack is cleared. The uploaded local image, if any, is deleted
     * whenever the transaction is removed; while it stays queued, a retry uploads the image again.
     */
    public void uploadHackDetails(final Hack hack, final int transaction_Id, final int transaction_type, final File localImage){
        final Context context = App.getInstance().getApplicationContext();
        // The details go as a PUT to the hack's own resource, using the hack_id the caller copied
        // from the transaction.
        String url = String.format(Const.buildAuthUrl("hacks/%1$s"), hack.hack_id);
        HttpCallback<BaseModel> callback = new HttpCallback<BaseModel>() {
            @Override
            public void onHttpSuccess(BaseModel response) {
                // Any other reply type, or null, leaves the transaction queued for a later pass
                // while still clearing the in-flight flag.
                if (response != null && response instanceof HackGet){
                    Transaction.deleteTransactionByTransactionId(context, transaction_Id);
                    if (App.localFileExists(localImage)) {
                        localImage.delete();
                    }
                    Hack currentHack = ((HackGet)response).data;
                    // The hack is appended only when a HackParser is already cached; none is
                    // created otherwise.
                    if(IManager.getInstance().get(HackParser.class) != null)  {
                        HackParser parser = IManager.getInstance().get(HackParser.class);
                        parser.data.add(currentHack);
                        IManager.getInstance().put(HackParser.class, parser);
                    }
                    User user = User.getUserData();
                    if (user != null) {
                        // Example: an overall_distance of 12 and a hack distance of 3 are saved
                        // back as 15.
                        user.overall_distance += currentHack.distance;
                        User.putUserData(user);
                    }

                    SharedPreferences mAppPreferences = AppPreferences.getSingleInstance(context).getAppPrefs();
                    String active_Hack_Id = mAppPreferences.getString(Const.ACTIVE_HACK, "");
                    // The dialog appears only when an active hack was set and a main activity
                    // context is available.
                    if (active_Hack_Id.length() > 0) {
                        SharedPreferences _prefs = AppPreferences.getSingleInstance(context).getAppPrefs();
                        _prefs.edit().putString(Const.ACTIVE_HACK, "").commit();

                        //show message, hack upload complete
                        if (MainActivityV2.mainActivityContext != null) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivityV2.mainActivityContext);
                            dialog.setTitle("Track My Hack");
                            dialog.setMessage("Your hack has been saved to your profile.");
                            dialog.setPositiveButton("OK", null);
                            dialog.show();
                        }
                    }
                }
                App.isFirstCallOver = true;
            }
            @Override
            public void onHttpError(HttpCallback.Response response) {
                // A 500, or a 200 arriving here, also ends the hack: the row is removed, the image
                // deleted and the active hack cleared, but the cache, distance and dialog steps
                // are skipped. Any other code keeps the row.
                if (response.code == 500 || response.code == 200) {
                    Transaction.deleteTransactionByTransactionId(context, transaction_Id);
                    if (App.localFileExists(localImage)) {
                        localImage.delete();
                    }
                    SharedPreferences mAppPreferences = AppPreferences.getSingleInstance(context).getAppPrefs();
                    String active_Hack_Id = mAppPreferences.getString(Const.ACTIVE_HACK, "");
                    if (active_Hack_Id.length() > 0) {
                        SharedPreferences _prefs = AppPreferences.getSingleInstance(context).getAppPrefs();
                        _prefs.edit().putString(Const.ACTIVE_HACK, "").commit();
                    }
                }
                App.isFirstCallOver = true;
            }
        };
        RestClient client = new RestClient(context, url, RequestMethod.PUT, HackGet.class, callback);
        client.addAuthen();
        client.setShowLog(true);
        client.setJSONString(hack.toJsonObject(GsonFactory.build(false, "title", "image")));
        client.runRequest();
    }

    private boolean isEmpty(List<Event> list){
        return list == null || list.size() <= 0;
	}

    public List<Event> getData(){
        return data;
    }

    /**
     * Copies the given items into this object's own list, which is reused across calls; a null
     * argument throws from addAll after the old items are cleared.
     */
    public void setData(List<Event> data) {
        if (this.data == null) this.data = new ArrayList<Event>();
        this.data.clear();
        this.data.addAll(data);
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }
}
