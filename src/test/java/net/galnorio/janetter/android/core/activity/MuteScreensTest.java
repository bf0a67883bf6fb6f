/*
 * Drives the mute detail and mute setting screens under Robolectric and checks their effect
 * through MuteRepository, which every assertion re-reads per type, so results come from storage
 * and not from screen state. Helpers open a detail screen in add or edit mode from intent extras,
 * type a keyword, press the header's right button to save, and pull the stored expireAt digits out
 * of an item's JSON. The tests treat type 0 as user mutes and type 1 as word mutes, and the
 * setting test counts rows in the fragment whose arguments carry type 1.
 */
package net.galnorio.janetter.android.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.mute.MuteListFragment;
import net.galnorio.janetter.android.core.model.mute.MuteItem;
import net.galnorio.janetter.android.core.model.mute.MuteRepository;
import net.galnorio.janetter.android.core.util.JsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MuteScreensTest
{
	/**
	 * A null item opens the screen in add mode; otherwise the item travels as JSON and the add
	 * flag is false.
	 */
	private MuteDetailActivity detail(int type, MuteItem editing)
	{
		Intent intent = new Intent().putExtra("JN_EX_I_MUTE_TYPE", type)
			.putExtra("JN_EX_B_IS_ADD_MUTE", editing == null);
		if (editing != null) intent.putExtra("JN_EX_S_MUTE_ITEM_JSON", JsonMapper.toJson(editing));
		return Robolectric.buildActivity(MuteDetailActivity.class, intent).setup().get();
	}

	private void type(Activity a, String text)
	{
		((EditText) a.findViewById(R.id.mute_detail_keyword)).setText(text);
	}

	private void save(Activity a)
	{
		a.findViewById(R.id.setting_header_right_btn).performClick();
	}

	private List<MuteItem> stored(int type)
	{
		return MuteRepository.forType(RuntimeEnvironment.getApplication(), type).list();
	}

	/**
	 * Returns the digits after "expireAt" in the serialized item; if the JSON has no such field
	 * the pattern does not match and the whole JSON comes back unchanged.
	 */
	private static String expireAt(MuteItem item)
	{
		return JsonMapper.toJson(item).replaceAll(".*\"expireAt\":(\\d+).*", "$1");
	}

	@Test
	public void addsAUserMuteWithoutItsAtAndAWordMuteWithAnExpiry()
	{
		MuteDetailActivity user = detail(0, null);
		assertFalse(user.findViewById(R.id.setting_header_right_btn).isEnabled());
		type(user, "@alice");
		assertTrue(user.findViewById(R.id.setting_header_right_btn).isEnabled());
		save(user);
		assertTrue(user.isFinishing());
		// Saving finishes with the default cancelled code, so a caller cannot use RESULT_OK to
		// learn that something was stored.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(user).getResultCode());
		// The leading @ is dropped before the user mute is stored.
		assertEquals("alice", stored(0).get(0).keyword);

		MuteDetailActivity word = detail(1, null);
		type(word, "spam");
		word.findViewById(R.id.mute_detail_expire_block).performClick();
		// Item 1 of the expiry choices is the one labelled "1 hour" and stored with key "60".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("1 hour", ((TextView) word.findViewById(R.id.mute_detail_expire_label)).getText().toString());
		save(word);
		MuteItem saved = stored(1).get(0);
		assertEquals("60", saved.expireKey);
		assertFalse(saved.isExpired());
		// A non-zero expireAt shows the key was turned into a stored time and not only kept as
		// text.
		assertFalse("0".equals(expireAt(saved)));
	}

	@Test
	public void editingKeepsTheExpiryWhileItsKeyIsUnchangedAndRemoveDeletes() throws Exception
	{
		MuteItem item = new MuteItem("spam", 60);
		item.expireKey = "60";
		MuteRepository.forType(RuntimeEnvironment.getApplication(), 1).add(item);
		String before = expireAt(stored(1).get(0));
		// The pause makes any freshly computed expiry differ from before, so the equality below
		// proves editing kept the original time.
		Thread.sleep(5);

		MuteDetailActivity edit = detail(1, stored(1).get(0));
		assertEquals("spam", ((EditText) edit.findViewById(R.id.mute_detail_keyword)).getText().toString());
		type(edit, "eggs");
		save(edit);
		assertEquals("eggs", stored(1).get(0).keyword);
		assertEquals(before, expireAt(stored(1).get(0)));

		MuteDetailActivity remove = detail(1, stored(1).get(0));
		remove.findViewById(R.id.mute_detail_remove_btn).performClick();
		assertTrue(stored(1).isEmpty());
	}

	@Test
	public void anInvalidRegexpIsRefused()
	{
		MuteDetailActivity word = detail(1, null);
		type(word, "(unclosed");
		((CheckBox) word.findViewById(R.id.mute_detail_regexp_checkbox)).setChecked(true);
		save(word);
		assertFalse(word.isFinishing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(stored(1).isEmpty());
	}

	@Test
	public void theWordTabListsSavedMutesAndAddOpensTheDetailForIt()
	{
		MuteItem item = new MuteItem("noise", -1);
		item.expireKey = "-1";
		MuteRepository.forType(RuntimeEnvironment.getApplication(), 1).add(item);

		org.robolectric.android.controller.ActivityController<MuteSettingActivity> c = Robolectric.buildActivity(MuteSettingActivity.class).setup();
		MuteSettingActivity setting = c.get();
		assertEquals(1, shownWords(setting));

		setting.findViewById(R.id.setting_header_right_btn).performClick();
		Intent started = shadowOf(setting).getNextStartedActivity();
		assertEquals(MuteDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("JN_EX_I_MUTE_TYPE", -1));
		assertTrue(started.getBooleanExtra("JN_EX_B_IS_ADD_MUTE", false));

		// after a recreation the detail's result reloads the restored, shown tab
		setting = c.recreate().get();
		// The item is removed directly in storage, so the empty count below can only come from a
		// reload.
		MuteRepository.forType(RuntimeEnvironment.getApplication(), 1).delete(item);
		// Request code 1 with a cancelled result still triggers the reload, matching the cancelled
		// code the detail screen finishes with.
		setting.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(0, shownWords(setting));
	}

	private static int shownWords(MuteSettingActivity setting)
	{
		// Idling runs pending fragment transactions and list loads before the adapters are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Stays -1 when no fragment carries type 1, so a missing tab fails the count assertions
		// instead of reading as empty.
		int shown = -1;
		for (Fragment f : setting.getSupportFragmentManager().getFragments())
		{
			if (f.getArguments().getInt("JN_EX_I_MUTE_TYPE") == 1) shown = ((MuteListFragment) f).getListAdapter().getCount();
		}
		return shown;
	}
}
