package net.brivaria.myuaevisa;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class AppHelper {

    /**
     * The same display-name test the screens use: the locale's name reads as Arabic in English or
     * in Arabic.
     */
    public static boolean isAr(Context ctx) {
        String displayName = ctx.getResources().getConfiguration().locale.getDisplayName();
        return displayName.contains("Arabic") || displayName.contains("العربية");
    }

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The bitmap as PNG bytes, for the "image/png" parts of a multipart upload.
     */
    public static byte[] getFileDataFromBitmap(Context ctx, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
