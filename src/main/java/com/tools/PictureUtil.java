/*
 * Decodes a resource's raw bytes into a Bitmap without density scaling and closes the stream
 * afterwards.
 */
package com.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class PictureUtil {

    /**
     * 读取图片资源（原图，不按屏幕密度缩放）
     */
    public static Bitmap readBitMap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            // decodeStream gives null when the bytes cannot be decoded; the finally block still
            // closes the stream and ignores close errors.
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
