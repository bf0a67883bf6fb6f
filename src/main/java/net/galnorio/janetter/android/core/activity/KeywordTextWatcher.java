/*
 * Text watcher on the mute keyword field that asks the detail screen to update its save button
 * after every edit. The before and during hooks do nothing.
 */
package net.galnorio.janetter.android.core.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * キーワード入力に合わせて保存ボタンを切り替える
 */
class KeywordTextWatcher implements TextWatcher {
    private final MuteDetailActivity activity;

    KeywordTextWatcher(MuteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSaveButton();
    }
}
