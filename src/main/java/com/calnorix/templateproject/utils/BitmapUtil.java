/*
 * Three static helpers, each taking a source bitmap and returning a transformed one: a
 * rounded-corner copy, a center crop to a frame, and a proportional resize.
 */
package com.calnorix.templateproject.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut corners come out transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; only the alpha of its paint matters.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask is opaque, which cuts the corners away.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Scales the bitmap to cover width x height and cuts the middle out.
     */
    public static Bitmap cropToFrame(Bitmap bitmap, int width, int height) {
        // Example: fitting 400x300 into 100x100 takes scale max(0.25, 0.333) = 0.333, scales to
        // 133x100 and crops at x 16, y 0.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Math.max keeps rounding from shrinking a side below the frame, which would push the crop
        // out of bounds.
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }

    /**
     * Scales the bitmap so that the chosen side is size pixels, keeping its proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int size, SizeScaleType type) {
        // Any type other than WIDTH scales by height. Example: 400x300 with size 200 by WIDTH
        // gives scale 0.5 and 200x150.
        float scale = type == SizeScaleType.WIDTH ? (float) size / bitmap.getWidth() : (float) size / bitmap.getHeight();
        // Each side is kept at least 1, since a zero-sized bitmap cannot be created.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
