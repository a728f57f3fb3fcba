/*
 * Writes a string to a file as UTF-8 bytes, replacing any earlier contents; the finally block
 * closes the stream even when the write fails.
 */
package com.calnorix.templateproject.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IOUtil {

    public static void writeFile(File file, String content) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
