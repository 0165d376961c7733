package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class DrawableUtils {



    /**
     * drawableToBitmap() extracts a bitmap from a drawable, drawing non-bitmap drawables onto a new bitmap
     *
     * @param drawable The Drawable we are trying to extract the Bitmap from
     * @return A Bitmap that represents the data in the passed in Drawable
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns its own bitmap, not a copy. Other drawables are drawn at
        // intrinsic size, and a size of -1 makes createBitmap throw.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * MD5 of the raw pixel bytes. Returns "" if the conversion or the hashing fails.
     */
    public static String computeDrawableHash(Drawable drawable){
        String hash ="";
        try {
            Bitmap bitmap = drawableToBitmap(drawable);

            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes()); bitmap.copyPixelsToBuffer(buffer);
            // Rewind after the copy so the digest reads from the first byte.
            buffer.position(0);

            MessageDigest digester = MessageDigest.getInstance("MD5"); digester.update(buffer); byte[] digest = digester.digest();
            StringBuffer hexString = new StringBuffer();
            // Bytes are not zero-padded: 0x0A adds "a" and 0xAB adds "ab", so the hash length
            // varies from 16 to 32 characters.
            for (int i = 0; i < digest.length; i++) hexString.append(Integer.toHexString(0xFF & digest[i]));
            hash = hexString.toString();
        }catch (Exception e){}
        return hash;
    }

}
