/*
 * Settings page of the menu: it wires seven buttons to this fragment and turns each tap into one
 * call on the hosting activity. The activity must implement
 * NavigationMenuFragment.NavigationMenuListener, and also MainEventListener for the mute button,
 * or the casts throw ClassCastException.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.galnorio.janetter.android.core.MainEventListener;
import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;

/**
 * メニューの設定ページ。設定、ミュート、アカウント、ご意見、不具合報告、情報、終了をメイン画面に頼む
 */
public class SettingsFragment extends ContentsFragment implements View.OnClickListener {

    /**
     * Every id here gets this fragment as its click listener; a button added to the layout must
     * also be added here and in onClick, or taps on it do nothing.
     */
    private static final int[] BUTTON_IDS = {
        R.id.menu_settings_preferences, R.id.menu_settings_mute, R.id.menu_settings_accounts,
        R.id.menu_settings_feedback, R.id.menu_settings_bug_report, R.id.menu_settings_info, R.id.menu_settings_close
    };

    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();
        // An empty Bundle still makes getArguments return non-null.
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareFragment();
        View v = inflater.inflate(R.layout.menu_settings, container, false);
        for (int id : BUTTON_IDS) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        // The cast happens before the id is checked, so the activity must implement this listener
        // even when the mute button is tapped.
        NavigationMenuFragment.NavigationMenuListener listener = (NavigationMenuFragment.NavigationMenuListener) getActivity();
        int id = v.getId();
        if (id == R.id.menu_settings_preferences) {
            listener.onPreferencesRequested();
        } else if (id == R.id.menu_settings_mute) {
            ((MainEventListener) getActivity()).onMuteRequested();
        } else if (id == R.id.menu_settings_accounts) {
            listener.onAccountsRequested();
        } else if (id == R.id.menu_settings_feedback) {
            listener.onFeedbackRequested();
        } else if (id == R.id.menu_settings_bug_report) {
            listener.onSendBugReport();
        } else if (id == R.id.menu_settings_info) {
            listener.onInfoRequested();
        } else if (id == R.id.menu_settings_close) {
            listener.onCloseRequested();
        }
    }
}
