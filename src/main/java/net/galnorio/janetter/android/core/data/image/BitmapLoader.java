/*
 * Decodes bitmaps for display. loadBitmap reads a Uri twice: first for its size, then decoded at a
 * power-of-two sample size. A Matrix then finishes the exact scale and rotation, and getRotation
 * supplies the rotation from EXIF. The account-image helpers and toCircleBitmap work independently
 * of these.
 */
package net.galnorio.janetter.android.core.data.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.galnorio.janetter.android.core.util.AppLog;

/**
 * Decodes images: scaled within a size and rotated, account images, circle crops.
 */
public final class BitmapLoader {
    private static final String tag = BitmapLoader.class.getSimpleName();

    private BitmapLoader() {
    }

    /**
     * Decodes a content or file Uri, rotated by rotation degrees and scaled down to fit within maxWidth x maxHeight
     * (0 = not limited). Null when it can't be read.
     */
    public static Bitmap loadBitmap(Context ctx, Uri uri, int maxWidth, int maxHeight, float rotation) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size.
            opts.inJustDecodeBounds = true;
            decode(ctx, uri, opts);
            // A stream that isn't an image leaves the size unset, so null is returned.
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            // The limits apply to the rotated image.
            boolean sideways = Math.round(rotation) % 180 != 0;
            // Example: a 4000x3000 image at 90 degrees, limited to 1000x1000, gives fit(1000,
            // 3000) = 0.333 and fit(1000, 4000) = 0.25, so scale is 0.25.
            float scale = Math.min(fit(maxWidth, sideways ? opts.outHeight : opts.outWidth),
                    fit(maxHeight, sideways ? opts.outWidth : opts.outHeight));
            int sample = 1;
            // The sample doubles while the next value still keeps the image at or above the
            // target. For scale 0.25, 2 and then 4 pass and 8 stops, so sample is 4.
            while (sample * 2 * scale <= 1) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            Bitmap bitmap = decode(ctx, uri, opts);
            if (bitmap == null) {
                return null;
            }
            // This is the scale the sample left over; in the example 0.25 * 4 = 1.0, so only the
            // rotation remains to apply.
            float rest = scale * opts.inSampleSize;
            // The 0.999 tolerance skips the copy when scale times sample falls just below 1
            // through float rounding.
            if (rest >= 0.999f && rotation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(rest, rest);
            matrix.postRotate(rotation);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the same object when nothing changes, so the source is
            // recycled only when a new bitmap was made.
            if (result != bitmap) {
                bitmap.recycle();
            }
            return result;
        } catch (IOException e) {
            // Unreadable Uris, such as a missing file, are logged and give null.
            AppLog.warn(tag, "loadBitmap: " + uri + " " + e);
            return null;
        }
    }

    private static float fit(int max, int size) {
        // A limit of 0 or less means no limit. Otherwise the factor never exceeds 1, so images are
        // only ever shrunk: fit(2000, 1000) = 1.
        return max > 0 ? Math.min(1f, (float) max / size) : 1f;
    }

    private static Bitmap decode(Context ctx, Uri uri, BitmapFactory.Options opts) throws IOException {
        InputStream in = ctx.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            // The stream is closed after each of the two decodes.
            in.close();
        }
    }

    /**
     * The rotation in degrees that a file's EXIF orientation asks for; 0 when it has none.
     */
    public static float getRotation(String filePath) {
        if (filePath == null) {
            return 0;
        }
        if (filePath.startsWith("file://")) {
            filePath = Uri.parse(filePath).getPath();
        }
        try {
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as unrotated.
            return 0;
        }
    }

    /**
     * Where an account's profile image is kept.
     */
    public static File getAccountImageFile(Context ctx, long userId) {
        // The image is kept in the cache directory under account_images, named by user id.
        return new File(ctx.getCacheDir(), "account_images/" + userId + ".png");
    }

    /**
     * The account's profile image, or null when none is kept.
     */
    public static Bitmap loadAccountBitmap(Context ctx, long userId) {
        File file = getAccountImageFile(ctx, userId);
        // Null when no file exists or when decodeFile can't read it.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * The centre square of a bitmap cut to a circle, inset by padding (a fraction of the side) on each side.
     */
    public static Bitmap toCircleBitmap(Bitmap bitmap, float padding) {
        // Example: a 200x100 bitmap gives a 100-pixel square.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting by (100 - 200) / 2 = -50 and 0 centres the source under the square.
        matrix.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        // The radius shrinks by padding times the side: padding 0.1 on a 100-pixel square gives 50
        // * 0.8 = 40.
        new Canvas(result).drawCircle(radius, radius, radius * (1 - 2 * padding), paint);
        return result;
    }
}
