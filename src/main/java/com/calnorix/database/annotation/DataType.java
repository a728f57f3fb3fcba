/*
 * DatabaseAccessor turns STRING and TEXT into TEXT columns, FLOAT and DOUBLE into REAL, BYTE_ARRAY
 * into BLOB, and every other type into INTEGER.
 */
package com.calnorix.database.annotation;

/**
 * How a model field is stored in its column. INT/INTEGER hold Java ints, STRING/TEXT Strings,
 * BOOLEAN 0/1, DATE epoch milliseconds (0 = null), BYTE_ARRAY a blob.
 */
public enum DataType {
    INT, INTEGER, LONG, FLOAT, DOUBLE, STRING, TEXT, BOOLEAN, DATE, BYTE_ARRAY
}
