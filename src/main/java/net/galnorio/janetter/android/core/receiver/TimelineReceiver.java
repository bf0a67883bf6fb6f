/*
 * Passes a single-timeline update broadcast to the registering screen, naming the updated timeline
 * by the contents key read from the extras.
 */
package net.galnorio.janetter.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.galnorio.janetter.android.core.MainEventListener;

/**
 * タイムライン更新結果(JN_ACTION_RECEIVE_TIMELINE_UPDATE)を登録した画面に渡す
 */
public class TimelineReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The context is the activity that registered this receiver.
		if (!(context instanceof MainEventListener)) return;

		// Extras must be present, since a broadcast without them makes getString below throw
		// NullPointerException. The whole Bundle goes along with the key so the listener can read
		// the result fields.
		Bundle extras = intent.getExtras();
		((MainEventListener) context).onTimelineUpdated(extras.getString("JN_EX_S_CONTENTS_KEY"), extras);
	}
}
