/*
 * Gives DbConfig its settings: the database file woof.db at schema version 2.
 */
package uk.co.calreno.hackmeter.model;

import com.calnorix.database.DbConfig;

public class WoofWearDBConfig extends DbConfig {

    @Override
    public int getDatabaseVersion() {
        return 2;
    }

    @Override
    public String getDatabaseName() {
        return "woof.db";
    }
}
