/*
 * Starts ApiServer, resolves the manifest's launcher activity and builds it through Robolectric,
 * then follows the first activity it starts, if any, once. The resulting window is laid out at 480
 * by 800 pixels and drawn into a bitmap. The bitmap is saved as a PNG named after the activity
 * under target/screenshots. Native graphics mode makes the drawing produce real pixels.
 */
package net.galnorio.janetter.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/**
 * The start command (README): runs the app in its host, Robolectric, against the replacement API server, launches
 * the manifest's launcher activity as the platform does, follows the screen it opens and writes a PNG of it.
 * No test: the default test run leaves it out (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		System.out.println("API server: " + ApiServer.start());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Intent intent = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
		// Idling the main looper runs posted work, so an activity the launcher starts after setup
		// is recorded before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// Only one hop is followed, and an intent with no explicit component is not opened.
		if (opened != null && opened.getComponent() != null)
		{
			activity = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
		}

		View root = activity.getWindow().getDecorView();
		// Exact measure specs fix the picture's size regardless of the emulated screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + png);
	}
}
