/*
 * Creates one file older and one younger than each of the three image caches' lifetimes, runs
 * CacheCleanService once, and checks that only the older file in each directory is gone.
 */
package net.galnorio.janetter.android.core.service;

import static org.junit.Assert.*;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.galnorio.janetter.android.core.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanServiceTest
{
	@Test
	public void deletesOnlyFilesOlderThanTheirCachesLifetime() throws Exception
	{
		String[] dirs = { AppConfig.getProfileImageCacheDir(), AppConfig.getThumbImageCacheDir(), AppConfig.getFullImageCacheDir() };
		long[] lifetimes = { AppConfig.getFirstCacheLifetime(), AppConfig.getSecondCacheLifetime(), AppConfig.getThirdCacheLifetime() };
		File[][] files = new File[3][];
		for (int i = 0; i < 3; i++)
		{
			files[i] = new File[] { new File(dirs[i], "old"), new File(dirs[i], "young") };
			for (int j = 0; j < 2; j++)
			{
				files[i][j].createNewFile();
				// The modification time is set one minute either side of now minus the lifetime,
				// so the result does not depend on how long the test takes.
				files[i][j].setLastModified(System.currentTimeMillis() - lifetimes[i] + (j == 0 ? -60000 : 60000));
			}
		}

		// onHandleIntent is called directly, so the cleaning runs on this thread and has finished
		// when the call returns.
		Robolectric.buildService(CacheCleanService.class).create().get().onHandleIntent(new Intent());

		for (int i = 0; i < 3; i++)
		{
			assertFalse(dirs[i], files[i][0].exists());
			assertTrue(dirs[i], files[i][1].exists());
		}
	}
}
