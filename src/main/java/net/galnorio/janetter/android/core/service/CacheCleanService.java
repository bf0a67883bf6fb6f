/*
 * Deletes old files from three image cache directories, and each directory has its own lifetime
 * setting. For each directory, onHandleIntent computes a cutoff time as now minus that lifetime.
 * cleanDirectory then passes each entry to removeFileIfExpired, which deletes the entry only if it
 * is a regular file last modified before the cutoff.
 */
package net.galnorio.janetter.android.core.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.util.Date;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.util.AppLog;

/**
 * アプリで使うキャッシュのクリーナー
 */
public class CacheCleanService extends IntentService
{
	/**
	 * TAG
	 */
	private static final String TAG = CacheCleanService.class.getSimpleName();

	/**
	 * デフォルトコンストラクタ
	 */
	public CacheCleanService()
	{
		this(TAG);
	}

	/**
	 * コンストラクタ
	 * @param name
	 */
	public CacheCleanService(String name)
	{
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AppLog.info(TAG, "onHandleIntent: start");
		// Each cache has its own lifetime. For example, a lifetime of 86,400,000 ms run at time T
		// gives a cutoff of T minus one day.
		cleanDirectory(AppConfig.getProfileImageCacheDir(), cutoffTime(AppConfig.getFirstCacheLifetime()));
		cleanDirectory(AppConfig.getThumbImageCacheDir(), cutoffTime(AppConfig.getSecondCacheLifetime()));
		cleanDirectory(AppConfig.getFullImageCacheDir(), cutoffTime(AppConfig.getThirdCacheLifetime()));
	}

	/**
	 * 現在時刻から指定ミリ秒前の時刻を取得する
	 * @param age
	 * @return
	 */
	private long cutoffTime(long age)
	{
		return new Date().getTime() - age;
	}

	/**
	 * ディレクトリの中のファイルを掃除する
	 * @param dirPath
	 * @param age
	 */
	private void cleanDirectory(String dirPath, long age)
	{
		AppLog.debug(TAG, "cleanDir: " + dirPath);
		File dir = new File(dirPath);
		// A missing path or a plain file is logged and skipped, so a cache directory that has not
		// been created yet is not an error.
		if (dir == null
			|| !dir.exists()
			|| dir.isFile())
		{
			AppLog.info(TAG, "Dirctory is invalid. " + dirPath);
			return;
		}
		
		for (String fileName : dir.list())
		{
			if (fileName == null) continue;
			
			// Only direct children are checked. A subdirectory fails the isFile test in
			// removeFileIfExpired and is logged as invalid, not deleted.
			removeFileIfExpired(dirPath + "/" + fileName, age);
		}
	}
	
	/**
	 * 指定ファイルが条件より古ければ消す
	 * @param filePath
	 * @param age
	 */
	private void removeFileIfExpired(String filePath, long age)
	{
		File file = new File(filePath);
		if (file == null
			|| !file.exists()
			|| !file.isFile())
		{
			AppLog.info(TAG, "File is invalid. " + filePath);
			return;			
		}
		
		// Here age is the cutoff timestamp, not a duration. For a cutoff of T minus one day, a
		// file written two days ago has an earlier lastModified and is deleted, while a file
		// written an hour ago stays.
		if (age > file.lastModified())
		{
			boolean ret = file.delete();
			AppLog.debug(TAG, "removeFile done. ret:" + ret + " file:" + filePath);
		}
	}
}
