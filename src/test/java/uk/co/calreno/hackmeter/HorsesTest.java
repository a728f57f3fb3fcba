/*
 * Tests the My Horses page (page 2) against the test server: the horse list, adding and editing a
 * horse with a picked picture, deleting, and the notes and important dates on a horse's detail
 * screen. It also covers what these screens show when the server is stopped or the network is
 * gone. Horses are usually created straight through the API with horseOnServer and read back
 * through the app, while horsesOnServer checks what the server stored. detailOf combines both: it
 * creates a horse, opens the list and taps row 1, the newest horse. Tap and swipe gestures on note
 * rows are built by hand in touchFirstRow.
 */
package uk.co.calreno.hackmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorix.templateproject.extensions.IManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.calreno.hackmeter.model.HorseParser;
import uk.co.calreno.hackmeter.v2.base.MainActivityV2;
import uk.co.calreno.hackmeter.v2.myhorse.EditAddHorseView;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseDateView;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseDetail;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseMainView;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseNoteDetailView;
import uk.co.calreno.hackmeter.v2.myhorse.MyHorseNoteView;

public class HorsesTest extends AppTestCase {

    /**
     * Creates a horse for the signed-in user with breed Cob and height 15.2, and returns the id
     * the server assigns, which note and date posts need.
     */
    private int horseOnServer(String name, String birthday) throws Exception {
        return api("POST", "users/" + uid + "/horses", "{\"name\":\"" + name + "\",\"breed\":\"Cob\",\"height\":\"15.2\","
                + "\"birthday\":\"" + birthday + "\"}", token).getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * The server returns horses in the order they were added, the reverse of the app's list. After
     * adding Juniper then Bramble, index 1 is Bramble.
     */
    private JsonArray horsesOnServer() throws Exception {
        return api("GET", "users/" + uid + "/horses", null, token).getAsJsonArray("data");
    }

    private MainActivityV2 myHorses() throws Exception {
        return page(2);
    }

    private static ListView list(MainActivityV2 main, int id) {
        return (ListView) main.findViewById(id);
    }

    /** the names the list shows, in order (row 0 is the pull-to-refresh header) */
    private static String names(MainActivityV2 main) {
        ListView horses = list(main, R.id.lvMyHorse);
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < horses.getAdapter().getCount(); i++) {
            names.append(((uk.co.calreno.hackmeter.model.Horse) horses.getAdapter().getItem(i)).name).append(' ');
        }
        return names.toString().trim();
    }

    private static void setText(MainActivityV2 main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private MainActivityV2 detailOf(String name, String birthday) throws Exception {
        horseOnServer(name, birthday);
        MainActivityV2 main = myHorses();
        // Row 1 is the horse just added, because the list shows newest first after its header.
        shadowOf(list(main, R.id.lvMyHorse)).performItemClick(1);
        settle();
        assertTrue(screen(main) instanceof MyHorseDetail);
        return main;
    }

    @Test
    public void listShowsTheHorsesNewestFirstOrSaysThereAreNone() throws Exception {
        MainActivityV2 main = myHorses();
        // With no horses, the empty-state message shows; it hides once the refresh finds two.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMyHorseNoHorse).getVisibility());
        horseOnServer("Bramble", "2010/04/05");
        horseOnServer("Juniper", "2012/06/07");
        ((MyHorseMainView) screen(main)).onRefresh();
        settle();
        // Juniper was added last, so it comes first.
        assertEquals("Juniper Bramble", names(main));
        assertEquals(View.GONE, main.findViewById(R.id.tvMyHorseNoHorse).getVisibility());
    }

    @Test
    public void offlineTheListComesFromTheDeviceNewestFirst() throws Exception {
        horseOnServer("Bramble", "2010/04/05");
        horseOnServer("Juniper", "2012/06/07");
        // Page 0 opens first and the network is removed before switching to page 2. That page
        // shows the no-internet toast yet still lists both horses newest first.
        MainActivityV2 main = page(0);
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        pick(main, 2);
        assertEquals(main.getString(R.string.msg_sign_in_internet), latestToast());
        assertEquals("Juniper Bramble", names(main));
    }

    @Test
    public void addAHorseWithAPicture() throws Exception {
        MainActivityV2 main = myHorses();
        menu(main, R.id.action_plus);
        assertTrue(screen(main) instanceof EditAddHorseView);
        ((EditAddHorseView) screen(main)).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        setText(main, R.id.tvAddName, "Bramble the very patient hacking horse");
        // The 38-character name is cut to 30 characters by the field, giving 'Bramble the very
        // patient hacki', which is also what the server stores and the list shows.
        assertEquals(30, ((EditText) main.findViewById(R.id.tvAddName)).getText().length());
        setText(main, R.id.tvAddBreed, "Cob");
        setText(main, R.id.tvAddHeightInt, "15.2");
        click(main, R.id.tvAddBirth);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((net.simonvt.datepicker.DatePickerDialog) picker).getDatePicker().getYear() <= 2026);
        // Accepting the date picker keeps its preset date, which is enough to fill the birthday.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(main, R.id.btnAddSubmit);
        waitFor(() -> screen(main) instanceof MyHorseMainView);
        settle();
        assertEquals(main.getString(R.string.text_add_horse_success), latestToast());
        JsonObject stored = horsesOnServer().get(0).getAsJsonObject();
        assertEquals("Bramble the very patient hacki", stored.get("name").getAsString());
        // The picture is uploaded through the test server, so the stored image address starts with
        // that server's URL.
        assertTrue(stored.get("image").getAsString().startsWith(serverUrl + "s3.amazonaws.com/images/"));
        assertEquals("Bramble the very patient hacki", names(main));
    }

    @Test
    public void aPictureTheStorageCannotTakeSaysSo() throws Exception {
        MainActivityV2 main = myHorses();
        menu(main, R.id.action_plus);
        ((EditAddHorseView) screen(main)).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Gallery.picture()));
        setText(main, R.id.tvAddName, "Bramble");
        setText(main, R.id.tvAddBreed, "Cob");
        click(main, R.id.tvAddBirth);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stopping the server before submitting makes the picture upload fail. The test expects
        // the upload toast, no dialog still showing, and the add screen kept.
        server.stop();
        click(main, R.id.btnAddSubmit);
        waitFor(() -> "Unable to upload picture".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(screen(main) instanceof EditAddHorseView);
    }

    @Test
    public void aFailedRefreshClosesItsHeader() throws Exception {
        MainActivityV2 main = myHorses();
        server.stop();
        // With the server stopped, pull() gives back the header text, which is expected to read
        // 'Pull to refresh' again after the failed refresh.
        assertEquals("Pull to refresh", pull(list(main, R.id.lvMyHorse)));
    }

    @Test
    public void addNeedsNameBreedAndBirthday() throws Exception {
        MainActivityV2 main = myHorses();
        menu(main, R.id.action_plus);
        // Only a name is filled in, so submitting shows the missing-information dialog and nothing
        // reaches the server.
        setText(main, R.id.tvAddName, "Bramble");
        click(main, R.id.btnAddSubmit);
        assertEquals(main.getString(R.string.miss_infomation), dialogText());
        assertEquals(0, horsesOnServer().size());
    }

    @Test
    public void editAHorse() throws Exception {
        // Juniper is added first, so detailOf opens Bramble, and Bramble is index 1 on the server.
        horseOnServer("Juniper", "2012/06/07");
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        menu(main, R.id.action_edit);
        assertTrue(screen(main) instanceof EditAddHorseView);
        setText(main, R.id.tvAddBreed, "Welsh Cob");
        click(main, R.id.btnEditSave);
        waitFor(() -> screen(main) instanceof MyHorseDetail);
        assertEquals(main.getString(R.string.text_save_horse_success), latestToast());
        // Exactly one toast is shown for the save.
        assertEquals(1, org.robolectric.shadows.ShadowToast.shownToastCount());
        settle();
        assertEquals("Welsh Cob", text(main, R.id.tvDetailBreed));
        assertEquals("Welsh Cob", horsesOnServer().get(1).getAsJsonObject().get("breed").getAsString());
    }

    @Test
    public void deleteAHorseAfterConfirming() throws Exception {
        horseOnServer("Juniper", "2012/06/07");
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        menu(main, R.id.action_edit);
        click(main, R.id.btnEditDelete);
        // Declining the confirmation leaves the detail screen in place.
        answer(false);
        assertTrue(screen(main) instanceof MyHorseDetail);
        menu(main, R.id.action_edit);
        click(main, R.id.btnEditDelete);
        // Confirms with the dialog's OK button, then waits until the list screen is back.
        answerBeforeTheRest(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(),
                () -> screen(main) instanceof MyHorseMainView);
        assertEquals("Juniper", names(main));
        assertEquals(1, horsesOnServer().size());
        // The cached horse list held by HorseParser also drops to one horse.
        assertEquals(1, IManager.getInstance().get(HorseParser.class).data.size());
    }

    @Test
    public void aDeleteTheServerCannotTakeLeavesTheHorse() throws Exception {
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        menu(main, R.id.action_edit);
        click(main, R.id.btnEditDelete);
        // The server stops only after the delete dialog is open, so the confirmed delete fails.
        // The screen still returns to the list, and the cached list keeps its one horse.
        server.stop();
        answer(true);
        waitFor(() -> screen(main) instanceof MyHorseMainView);
        assertEquals(1, IManager.getInstance().get(HorseParser.class).data.size());
    }

    @Test
    public void detailShowsTheHorseWithItsNotesAndDates() throws Exception {
        int hid = horseOnServer("Bramble", "2010/04/05");
        api("POST", "horses/" + hid + "/note", "{\"title\":\"Shoes\",\"note\":\"New shoes\"}", token);
        api("POST", "horses/" + hid + "/date", "{\"title\":\"Vet\",\"date\":\"2030/01/02\"}", token);
        MainActivityV2 main = myHorses();
        shadowOf(list(main, R.id.lvMyHorse)).performItemClick(1);
        settle();
        assertEquals("Cob", text(main, R.id.tvDetailBreed));
        assertEquals("15.2", text(main, R.id.tvDetailHeight));
        // The stored birthday 2010/04/05 shows as '05 April 2010', and the stored date 2030/01/02
        // as '02.01.2030'.
        assertEquals("05 April 2010", text(main, R.id.tvDetailBirth));
        assertEquals("Shoes", text(main, R.id.tvDetailNote));
        assertEquals("Vet", text(main, R.id.tvDetailDate));
        assertEquals("02.01.2030", text(main, R.id.tvDetailDateTime));
    }

    /** a finger on the first row, moved by dx before it lifts */
    private static void touchFirstRow(ListView rows, float dx) {
        View row = rows.getChildAt(0);
        // The touch lands at the row's vertical middle, 10 pixels in from its right edge. It moves
        // by dx/2 at 50 ms and lifts at x + dx at 100 ms, so dx 0 is a tap and -200 is a leftward
        // swipe.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void notesAreAddedEditedViewedAndDeletedBySwiping() throws Exception {
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        click(main, R.id.btnDetailNote);
        assertTrue(screen(main) instanceof MyHorseNoteView);
        setText(main, R.id.tvTitle, "Shoes");
        setText(main, R.id.tvNote, "Farrier on Monday");
        click(main, R.id.btnNoteSave);
        waitFor(() -> screen(main) instanceof MyHorseDetail);
        settle();
        assertEquals("Shoes", text(main, R.id.tvDetailNote));

        // A tap with no movement opens the note's detail screen.
        touchFirstRow(list(main, R.id.lvDetailNote), 0);
        settle();
        assertTrue(screen(main) instanceof MyHorseNoteDetailView);
        assertEquals("Farrier on Monday", text(main, R.id.tvDetailNote));
        menu(main, R.id.action_edit);
        setText(main, R.id.tvNote, "Farrier on Tuesday");
        click(main, R.id.btnNoteSave);
        waitFor(() -> screen(main) instanceof MyHorseNoteDetailView);
        assertEquals("Farrier on Tuesday", horsesOnServer().get(0).getAsJsonObject().getAsJsonArray("notes")
                .get(0).getAsJsonObject().get("note").getAsString());
        main.onBackPressed();
        settle();

        ListView notes = list(main, R.id.lvDetailNote);
        // A 200-pixel swipe left reveals the row's back layer with its delete button.
        touchFirstRow(notes, -200);
        assertEquals(View.VISIBLE, notes.getChildAt(0).findViewById(R.id.back).getVisibility());
        notes.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        answer(true);
        // Polls until the server holds no notes; after that, the note list is hidden.
        waitFor(() -> horsesOnServer().get(0).getAsJsonObject().getAsJsonArray("notes").size() == 0);
        settle();
        assertEquals(View.GONE, list(main, R.id.lvDetailNote).getVisibility());
    }

    @Test
    public void aNoteTheServerCannotTakeStaysOnTheScreen() throws Exception {
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        click(main, R.id.btnDetailNote);
        setText(main, R.id.tvTitle, "Shoes");
        setText(main, R.id.tvNote, "Farrier on Monday");
        // With the server stopped, saving fails and the note screen keeps the typed text.
        server.stop();
        click(main, R.id.btnNoteSave);
        waitFor(() -> "Note not saved".equals(latestToast()));
        assertTrue(screen(main) instanceof MyHorseNoteView);
        assertEquals("Farrier on Monday", text(main, R.id.tvNote));
    }

    @Test
    public void importantDatesAreAddedAndARefusedDateSaysWhy() throws Exception {
        MainActivityV2 main = detailOf("Bramble", "2010/04/05");
        click(main, R.id.btnDetailDate);
        assertTrue(screen(main) instanceof MyHorseDateView);
        setText(main, R.id.tvTitle, "Vet");
        // A past date is refused with a toast and the date screen stays. A later date then saves.
        setText(main, R.id.tvDate, "01 January 2001");
        click(main, R.id.btnDateSave);
        waitFor(() -> "The date must be after the current date.".equals(latestToast()));
        assertTrue(screen(main) instanceof MyHorseDateView);
        setText(main, R.id.tvDate, "02 January 2030");
        click(main, R.id.btnDateSave);
        waitFor(() -> screen(main) instanceof MyHorseDetail);
        settle();
        assertEquals("Vet", text(main, R.id.tvDetailDate));
        // The entered '02 January 2030' is stored by the server as '2030-01-02'.
        assertEquals("2030-01-02", horsesOnServer().get(0).getAsJsonObject().getAsJsonArray("dates")
                .get(0).getAsJsonObject().get("date").getAsString());
    }
}
