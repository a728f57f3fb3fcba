/*
 * Turns the rider_type string array resource into Alphabet entries, one per string, kept in
 * resource order; init stores that list on an instance.
 */
package uk.co.calreno.hackmeter.model;

import android.content.Context;

import com.calnorix.templateproject.extensions.BaseModel;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import uk.co.calreno.hackmeter.R;

public class Alphabet extends BaseModel {
    @Expose
    public String name;

    @Expose
    public List<Alphabet> list;

    /**
     * An empty resource array gives an empty list; the nested list of each entry built here stays
     * null.
     */
    public static List<Alphabet> getAlphabet(Context context) {
        String[] alphabet = context.getResources().getStringArray(R.array.rider_type);
        List<Alphabet> alphas = new ArrayList<>();

        for (int i = 0 ; i < alphabet.length; i ++) {
            Alphabet temp = new Alphabet();
            temp.name = alphabet[i];
            alphas.add(temp);
        }

        return alphas;
    }

    /**
     * Replaces any earlier list and returns this, so the call can be chained right after
     * construction.
     */
    public Alphabet init(Context context) {
        list = getAlphabet(context);
        return this;
    }
}
