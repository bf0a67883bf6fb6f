/*
 * Checks ModelRegistry's update bookkeeping through duplicate, the same check
 * TimelineUpdateService makes. An update counts as running only while it is begun, not ended and
 * not timed out, and each key is tracked on its own.
 */
package net.galnorio.janetter.android.core.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ModelRegistryTest {
	/** TimelineUpdateService.isUpdateDuplicate */
	private boolean duplicate(String key) {
		return ModelRegistry.isUpdating(key) && !ModelRegistry.isUpdateTimedOut(key);
	}

	@Test
	public void runningUpdateBlocksASecondUntilItTimesOut() {
		ModelRegistry.clear();
		assertFalse(duplicate("home.1"));
		ModelRegistry.beginUpdate("home.1");
		assertTrue(duplicate("home.1"));
		assertFalse(duplicate("mention.1"));
		// Moving the Robolectric clock on four minutes makes the begun update time out.
		ShadowSystemClock.advanceBy(4, TimeUnit.MINUTES);
		assertFalse(duplicate("home.1"));
		ModelRegistry.beginUpdate("home.1");
		// A freshly begun update stops counting as soon as endUpdate is called.
		ModelRegistry.endUpdate("home.1");
		assertFalse(duplicate("home.1"));
	}
}
