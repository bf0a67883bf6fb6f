/*
 * Passes the extras of a multi-timeline update broadcast to the registering screen when it
 * implements MainEventListener; any other context ignores the broadcast.
 */
package net.galnorio.janetter.android.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.galnorio.janetter.android.core.MainEventListener;

/**
 * 複数タイムライン更新の結果(JN_ACTION_RECEIVE_MULTI_TIMELINE_UPDATE)を登録した画面に渡す
 */
public class MultiTimelineReceiver extends BroadcastReceiver
{
	/**
	 * The extras go on as they are, null included, and no key is read from them here.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The context is the activity that registered this receiver.
		if (!(context instanceof MainEventListener)) return;

		((MainEventListener) context).onMultiTimelineUpdated(intent.getExtras());
	}
}
