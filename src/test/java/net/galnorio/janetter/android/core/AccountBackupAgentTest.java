/*
 * Round-trips the account preferences through AccountBackupAgent under Robolectric. One account is
 * saved and onBackup writes the entities, of which the first is kept. The preferences are cleared,
 * that entity is fed back through onRestore, and after shared preferences are reloaded the account
 * must read back. A shadow supplies the file copy that the platform's file backup helper does
 * natively.
 */
package net.galnorio.janetter.android.core;

import static org.junit.Assert.assertEquals;

import android.app.backup.BackupDataInputStream;
import android.app.backup.BackupDataOutput;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.file.Files;

import net.galnorio.janetter.android.core.data.pref.AccountBackup;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.db.AccountCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountBackupAgentTest.ShadowFileBackupHelperBase.class)
public class AccountBackupAgentTest {
	/** The file helpers' native file copy, done in Java (Robolectric has none). */
	@Implements(className = "android.app.backup.FileBackupHelperBase", isInAndroidSdk = false)
	public static class ShadowFileBackupHelperBase {
		/**
		 * Writes every file whole as one entity under the key at the same index; the old state is
		 * ignored, so each call backs up every file.
		 */
		@Implementation
		protected static void performBackup_checked(ParcelFileDescriptor oldState, BackupDataOutput data,
				ParcelFileDescriptor newState, String[] files, String[] keys) throws Exception {
			for (int i = 0; i < files.length; i++) {
				byte[] b = Files.readAllBytes(new File(files[i]).toPath());
				data.writeEntityHeader(keys[i], b.length);
				data.writeEntityData(b, b.length);
			}
		}

		/**
		 * Restores an entity by reading exactly its announced size and overwriting the target
		 * file.
		 */
		@Implementation
		protected boolean writeFile(File f, BackupDataInputStream in) throws Exception {
			byte[] b = new byte[in.size()];
			in.read(b);
			Files.write(f.toPath(), b);
			return true;
		}
	}

	@Test
	public void backsUpAndRestoresTheAccountPreferences() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		new AccountBackup(c).add(new Account(new AccountCredentials(7, "alice", "t", "s"), "Alice", null));
		AccountBackupAgent agent = BackupAgentController.of(new AccountBackupAgent()).create().get();
		// The agent needs a real descriptor for the new state, so an empty cache file backs it;
		// the same descriptor is reused for the restore.
		File state = new File(c.getCacheDir(), "state");
		state.createNewFile();
		ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);

		BackupDataOutput out = BackupDataOutputFactory.newInstance();
		// A null old state marks a first backup.
		agent.onBackup(null, out, newState);
		BackupDataEntity entity = ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities().get(0);
		assertEquals("janetter_account_pref:backup_account_pref", entity.key());

		// Clearing first ensures the account read below can only come from the restore.
		new AccountBackup(c).clear();
		agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entity).build(), 1, newState);
		// as the platform does after a restore
		ReflectionHelpers.callInstanceMethod(((ContextWrapper) c).getBaseContext(), "reloadSharedPreferences");
		assertEquals("alice", new AccountBackup(c).loadAccounts().get(0).screenName);
	}
}
