/*
 * Form for adding or editing a horse note. An id of 0 means a new note, POSTed to
 * horses/{horse_id}/note; any other id PUTs to horses/{horse_id}/note/{id}. The fragment acts as
 * its own click listener and HTTP callback, and the request body is the note serialized by Gson.
 * onActivityCreated must set note before setupView and the title read it. On back it asks for
 * confirmation whenever the fields differ from the note's saved text.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calnorix.templateproject.extensions.BaseModel;
import com.calnorix.templateproject.validation.RequiredVerifier;
import com.google.gson.Gson;
import com.tylersmith.net.HttpCallback;
import com.tylersmith.net.RequestMethod;
import com.tylersmith.net.RestClient;

import uk.co.calreno.hackmeter.App;
import uk.co.calreno.hackmeter.Const;
import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.dialog.DialogError;
import uk.co.calreno.hackmeter.dialog.DialogWith2Buttons;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.util.TransparentProgressDialog;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.util.VerifierBuilder;
import uk.co.calreno.hackmeter.util.ViewUtil;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyHorseNoteView extends NestedFragment implements View.OnClickListener,
        HttpCallback<BaseModel> {
    /**
     * Holds the same string as MyHorseNoteDetailView's key, which is what lets that screen hand
     * its note over.
     */
    public static final String KEY_ITEM_NOTE = "key_item_note";
    private EditText tvTitle;
    private EditText tvNote;
    private Button btnNoteSave;

    private Horse.Note note;
    private TransparentProgressDialog dialog;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getActionBarTitle() {
        // A note with id 0 has not been saved yet, so it gets the "Add a Note" title.
        return note.id != 0 ? "Edit Note" : "Add a Note";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            note = (Horse.Note) getArguments().getSerializable(KEY_ITEM_NOTE);
        } else {
            // With no arguments, a blank note is used, which has id 0 and so takes the add path.
            note = new Horse.Note();
        }

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();


        setupView();

        btnNoteSave.setOnClickListener(this);

        dialog = new TransparentProgressDialog(getMainActivity(), R.drawable.loading_spinner_icon);
        dialog.setTitle("Requesting...");
    }

    private void setupView() {
        tvTitle = (EditText) findViewById(R.id.tvTitle);
        tvNote = (EditText) findViewById(R.id.tvNote);
        btnNoteSave = (Button) findViewById(R.id.btnNoteSave);

        App.fontManager.setTypefaceByView(tvNote, tvTitle);
        // Fills both fields from the note, so an edited note starts with its saved text.
        ViewUtil.setTexNull(tvNote, note.note);
        ViewUtil.setTexNull(tvTitle, note.title);
    }

    private boolean validate() {
        VerifierBuilder verifierBuilder = new VerifierBuilder();
        // Both fields are required, and the strings are only labels for the verifiers.
        verifierBuilder.registerVerifier(new RequiredVerifier(tvTitle, "tvTitle"));
        verifierBuilder.registerVerifier(new RequiredVerifier(tvNote, "tvNote"));
        return verifierBuilder.verify();
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // The keyboard is hidden on every click, before any check is made.
        onHideKeyboard();

        if (id == R.id.btnNoteSave) {
            if (!validate()) {
                DialogError dialogError = new DialogError(getActivity());
                dialogError.setTile("Error");
                dialogError.setContent(getString(R.string.miss_infomation));
                dialogError.show();
                return;
            }

            if (!getMainActivity().isInternetConnected()) {
                Toast.makeText(getMainActivity(), getString(R.string.msg_sign_in_internet), Toast.LENGTH_SHORT)
                        .show();
                return;
            }


            // The spinner is dismissed before show, so it is never shown twice over.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();


            // The trimmed text is written into note before it is serialized, so a title typed as "
            // Vet " is sent as "Vet".
            note.title = tvTitle.getText().toString().trim();
            note.note = tvNote.getText().toString().trim();

            String urlApi;
            RestClient restClient;
            String link;
            // The note's id chooses between a PUT on the existing note and a POST of a new one.
            if (note.id != 0) {
                urlApi = "horses/%1$s/note/%2$s";
                link = String.format(Const.buildAuthUrl(urlApi), note.horse_id, note.id);
                restClient = new RestClient(getMainActivity(), link, RequestMethod.PUT, Horse.Note.class, this);
            } else {
                urlApi = "horses/%1$s/note";
                link = String.format(Const.buildAuthUrl(urlApi), note.horse_id);
                restClient = new RestClient(getMainActivity(), link, RequestMethod.POST, Horse.Note.class, this);
            }

            Log.i("uk.co.calreno.hackmeter.main.horse.NoteFragment", "onClick (line 119): ----------> " + link);
            restClient.addAuthen();
            restClient.setShowLog(true);
            restClient.setJSONString(new Gson().toJson(note));
            restClient.runRequest();
        }
    }

    @Override
    public boolean onBack() {

        // This listener handles only btn_ok, which leaves the screen without saving.
        DialogWith2Buttons dialog = new DialogWith2Buttons(getMainActivity(),
                this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_ok:
                        getMainActivity().onBackImidiate();
                        break;
                }
            }
        });
        dialog.setTitle(getResources().getString(R.string.text_track_my_hack));
        dialog.setContent(getResources().getString(R.string.text_exit_no_save));
        dialog.setButtonLeft(R.id.btn_ok, "Yes");
        dialog.setButtonRight(R.id.btn_no, "No");

        // A new note with both fields empty leaves at once; any typed text asks first.
        if (note.id == 0) {
            if (TextUtils.isEmpty(tvTitle.getText()) && TextUtils.isEmpty(tvNote.getText())) {
                getMainActivity().onBackImidiate();
                return true;
            } else {
                dialog.show();
            }
        } else {
            // The trimmed fields are compared with note's fields. A failed save has already copied
            // the text into note, so the next back leaves without asking.
            if (note.title.equals(tvTitle.getText().toString().trim())
                    && note.note.equals(tvNote.getText().toString().trim())) {
                getMainActivity().onBackImidiate();
            } else {
                dialog.show();
            }
        }
        // Always true, so this fragment handles the back press itself.
        return true;
    }

    @Override
    public int getFrameContainer() {
        return R.layout.fragment_add_note;
    }


    @Override
    public void onHttpSuccess(BaseModel data) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A reply that is a Note replaces an edited note, while a new note has its form cleared.
        if (data != null && data instanceof Horse.Note) {
            if (note.id != 0) {
                note = (Horse.Note) data;
            } else {
                clearForm(tvNote, tvTitle);
            }
        }

        // The toast and leaving the screen happen even when the reply is not a Note.
        showToast("Note Saved");
        getMainActivity().onBackImidiate();
    }

    @Override
    public void onHttpError(HttpCallback.Response error) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // A failed save keeps the screen and its text, so the user can save again.
        showToast("Note not saved");
    }
}
