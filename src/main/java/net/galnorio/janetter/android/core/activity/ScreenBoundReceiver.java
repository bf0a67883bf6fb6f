/*
 * Broadcast receiver wrapper that forwards each intent to the wrapped receiver. It replaces the
 * context it was delivered with by the screen it was built for.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 画面が登録したレシーバーに、その画面を Context として渡す
 */
class ScreenBoundReceiver extends BroadcastReceiver {

	private final BaseActivity screen;
	private final BroadcastReceiver receiver;

	ScreenBoundReceiver(BaseActivity screen, BroadcastReceiver receiver) {
		this.screen = screen;
		this.receiver = receiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		receiver.onReceive(screen, intent);
	}
}
