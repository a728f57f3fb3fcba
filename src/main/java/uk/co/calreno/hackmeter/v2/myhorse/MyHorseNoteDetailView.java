/*
 * Shows one horse note read-only, with the note's title as the action-bar title and its body as
 * text. The edit menu item passes the same note to MyHorseNoteView.
 */
package uk.co.calreno.hackmeter.v2.myhorse;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import uk.co.calreno.hackmeter.R;
import uk.co.calreno.hackmeter.model.Horse;
import uk.co.calreno.hackmeter.util.UtilABTitle;
import uk.co.calreno.hackmeter.v2.base.AnimationType;
import uk.co.calreno.hackmeter.v2.base.NestedFragment;

public class MyHorseNoteDetailView extends NestedFragment {
    public static final String KEY_ITEM_NOTE = "key_item_note";
    /**
     * This default is replaced in onActivityCreated before getActionBarTitle is first used there.
     */
    private Horse.Note note = new Horse.Note();
    private TextView tvDetailNote;

    @Override
    public String getActionBarTitle() {
        return note.title;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must carry a note under KEY_ITEM_NOTE, and the title is read after this so
        // that it shows that note.
        note = (Horse.Note) getArguments().getSerializable(KEY_ITEM_NOTE);

        UtilABTitle utilABTitle = new UtilABTitle(getMainActivity(), getActionBarTitle());
        utilABTitle.setTitle();
        tvDetailNote = (TextView) findViewById(R.id.tvDetailNote);
        tvDetailNote.setText(note.note);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first leaves only the edit item in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_edit, menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                Bundle params = new Bundle();
                // MyHorseNoteView.KEY_ITEM_NOTE holds the same string as this class's key, so the
                // editor reads the note back under it.
                params.putSerializable(MyHorseNoteView.KEY_ITEM_NOTE, note);

                MyHorseNoteView myHorseNoteView = new MyHorseNoteView();
                myHorseNoteView.setArguments(params);
                showNext(myHorseNoteView, AnimationType.Horizontal, true);

                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public int getFrameContainer() {
        // The layout must contain tvDetailNote, which onActivityCreated fills.
        return R.layout.fragment_injury_report;
    }
}
