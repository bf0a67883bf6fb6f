/*
 * Shows the mute entries of one type, given in the arguments, as two-line rows with the keyword
 * and the expiry label, and opens the edit screen on a tap. refresh reads the entries from
 * MuteRepository and keeps them in items in the same order as the rows, so onListItemClick can
 * pick the tapped entry by position. The hosting activity must be a MuteSettingActivity.
 */
package net.galnorio.janetter.android.core.fragment.mute;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.activity.MuteSettingActivity;
import net.galnorio.janetter.android.core.model.mute.MuteItem;
import net.galnorio.janetter.android.core.model.mute.MuteRepository;
import net.galnorio.janetter.android.core.util.JsonMapper;
import net.galnorio.janetter.android.core.util.ViewUtils;

/**
 * 1種類のミュートの一覧。タップで編集画面を開く
 */
public class MuteListFragment extends ListFragment {

    /**
     * Index-aligned with the adapter rows and replaced on every refresh.
     */
    private List<MuteItem> items = new ArrayList<MuteItem>();

    public static MuteListFragment newInstance(int type) {
        MuteListFragment fragment = new MuteListFragment();
        Bundle args = new Bundle();
        args.putInt("JN_EX_I_MUTE_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    private int getMuteType() {
        // Gives 0 when the argument is missing.
        return getArguments().getInt("JN_EX_I_MUTE_TYPE");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists, because refresh needs it for the
        // repository and for resources.
        refresh();
    }

    /**
     * 一覧を読み直す
     */
    public void refresh() {
        // Returns without changes while the fragment is detached from its activity.
        if (getActivity() == null) return;

        items = MuteRepository.forType(getActivity(), getMuteType()).list();
        String[] keys = getResources().getStringArray(R.array.expire_min_select_keys);
        String[] labels = getResources().getStringArray(R.array.expire_min_select_labels);

        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (MuteItem item : items) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("keyword", item.keyword);
            // Finds expireKey in the key array and takes the label at the same index; if nothing
            // matches, the row has no "expire" value and SimpleAdapter leaves the second line
            // empty.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals(item.expireKey)) row.put("expire", labels[i]);
            }
            rows.add(row);
        }
        setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[] { "keyword", "expire" }, new int[] { android.R.id.text1, android.R.id.text2 }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is recolored after the default binding.
                return ViewUtils.setMainTextColor(super.getView(position, convertView, parent));
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped entry is sent as JSON together with its mute type.
        Bundle extras = new Bundle();
        extras.putInt("JN_EX_I_MUTE_TYPE", getMuteType());
        extras.putBoolean("JN_EX_B_IS_ADD_MUTE", false);
        extras.putString("JN_EX_S_MUTE_ITEM_JSON", JsonMapper.toJson(items.get(position)));
        ((MuteSettingActivity) getActivity()).openDetail(extras, getMuteType());
    }
}
