/*
 * Kept at runtime so DatabaseAccessor can read it by reflection. Only public fields are seen, and
 * of two fields with the same column name the first one found is used.
 */
package com.calnorix.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A public model field stored in the column of the given name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {

    String name();

    DataType dataType();

    boolean primaryKey() default false;

    /**
     * Takes effect only together with primaryKey: such a key is left out of the written values
     * while its int value is 0 or less.
     */
    boolean autoIncrement() default false;
}
