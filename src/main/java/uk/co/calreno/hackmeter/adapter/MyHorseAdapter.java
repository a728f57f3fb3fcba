/*
 * Reuses the assign list's row building unchanged; the constructor passes the activity, horses and
 * list type on to AssignAdapter.
 */
package uk.co.calreno.hackmeter.adapter;

import android.app.Activity;

import java.util.List;

import uk.co.calreno.hackmeter.model.Horse;

/**
 * Horse rows, as in the assign list: picture, name, breed, height and birthday, for the user's
 * own horses (ownHorses) and a friend's alike.
 */
public class MyHorseAdapter extends AssignAdapter {

    public MyHorseAdapter(Activity activity, List<Horse> horses, int listViewType, boolean ownHorses) {
        super(activity, horses, listViewType);
    }
}
