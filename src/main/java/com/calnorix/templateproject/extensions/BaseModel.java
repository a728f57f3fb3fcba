/*
 * Shared base whose public flags mark storage state, list position and selection. Its save and
 * toJsonObject write the whole object as JSON, and setDataToProperty copies one field by
 * reflection.
 */
package com.calnorix.templateproject.extensions;

import com.calnorix.templateproject.common.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Base of every model: kept in Bundles (Serializable), written to JSON with Gson, stored in the
 * ConfigManager by IManager and in the database by DatabaseAccessor.
 */
public class BaseModel implements Serializable {

    /**
     * A fixed value lets serialized objects deserialize after compatible class changes such as
     * added fields.
     */
    private static final long serialVersionUID = 1L;

    /** true until the object is stored: save inserts it; rows read from the database are false. */
    public boolean isNewObject = true;

    /** the row is shown with the adapter's bottom view */
    public boolean isLastView;

    /**
     * Not annotated, so it is never stored as a column; it is read and written through isChecked
     * and setChecked.
     */
    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Stores this object under its class name, where IManager.restore reads it back.
     */
    public void save(ConfigManager configManager, Gson gson) {
        // Keeps one object per class: the key is the class name, so a later save of the same class
        // replaces the earlier one.
        configManager.putString(getClass().getName(), gson.toJson(this));
    }

    /**
     * JSON text of this object; without a Gson only the @Expose fields are written.
     */
    public String toJsonObject(Gson gson) {
        if (gson == null) {
            // A model with no @Expose field becomes {} under this Gson.
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson.toJson(this);
    }

    /**
     * Copies one property from one object to another; subclasses convert values on the way.
     */
    public void setDataToProperty(Object from, Object to, Field fieldFrom, Field fieldTo) throws Exception {
        // Both fields must be accessible and have assignable types, or set throws.
        fieldTo.set(to, fieldFrom.get(from));
    }
}
