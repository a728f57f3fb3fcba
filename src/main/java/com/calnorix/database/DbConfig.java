/*
 * Subclasses supply the file name and schema version that DatabaseManager hands to its open
 * helper.
 */
package com.calnorix.database;

/**
 * Name and version of the application's database.
 */
public abstract class DbConfig {

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();
}
