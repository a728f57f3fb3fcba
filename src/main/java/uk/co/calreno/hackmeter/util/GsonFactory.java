/*
 * Builds Gson instances that write only fields marked @Expose and additionally drop fields by name
 * during serialization. The first overload skips listed field names and classes; the second either
 * skips the listed names or keeps only them.
 */
package uk.co.calreno.hackmeter.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.List;

public class GsonFactory {
    public static Gson build(
            final List<String> fieldExclusions,
            final List<Class<?>> classExclusions) {

        GsonBuilder b = new GsonBuilder();

        b.addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (fieldExclusions == null) ? false : fieldExclusions.contains(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return (classExclusions == null) ? false : classExclusions.contains(clazz);
            }
        });

        // This applies to both serialization and deserialization, so a field must carry @Expose
        // and also pass the strategy above to be written.
        b.excludeFieldsWithoutExposeAnnotation();

        return b.create();
    }

    // isExclusive: skip the listed fields; otherwise serialize only the listed fields
    public static Gson build(final boolean isExclusive, final String... fieldsContain) {

        GsonBuilder b = new GsonBuilder();

        final List<String> list = Arrays.asList(fieldsContain);

        b.addSerializationExclusionStrategy(new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Names are Java field names. Example with an @Expose field called name:
                // build(true, "name") omits it, while build(false, "name") writes only it.
                return ((fieldsContain == null))
                        ? false
                        : isExclusive ? list.contains(f.getName()) : !list.contains(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });

        b.excludeFieldsWithoutExposeAnnotation();


        return b.create();
    }
}
