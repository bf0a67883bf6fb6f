/*
 * Checks that BitmapLoader reads the EXIF orientation of a JPEG file, and that loadBitmap scales
 * the image to fit the requested bounds and applies that rotation. The test writes a two-colour
 * image, tags it as rotated, then checks both the size and which colour ends up on top.
 */
package net.galnorio.janetter.android.core.data.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    @Test
    public void scalesAndRotatesAJpegAsItsExifSays() throws Exception {
        // 400x200: left half red, right half blue; EXIF says "turn 90 degrees clockwise".
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        canvas.drawColor(Color.BLUE);
        // Clipping to the left 200x200 square makes the red fill cover only the left half, over
        // the blue background.
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        Context ctx = RuntimeEnvironment.getApplication();
        File file = new File(ctx.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        float rotation = BitmapLoader.getRotation("file://" + file.getPath());
        assertEquals(90f, rotation, 0);
        Bitmap bitmap = BitmapLoader.loadBitmap(ctx, Uri.fromFile(file), 100, 100, rotation);
        // Fitting 400x200 into 100x100 scales by a quarter to 100x50; the 90-degree turn swaps
        // that to 50 wide and 100 tall.
        assertEquals(50, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        // The red left half is now on top.
        int top = bitmap.getPixel(25, 20);
        int bottom = bitmap.getPixel(25, 80);
        // The thresholds leave room for JPEG colour error. The rows at y 20 and y 80 sit well away
        // from the red/blue boundary at y 50.
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
