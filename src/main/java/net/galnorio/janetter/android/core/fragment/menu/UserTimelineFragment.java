/*
 * Search page of the menu, with an account spinner, a query field and a search button.
 * onCreateView fills the spinner from AccountManager and preselects the position from the
 * arguments; every later selection is saved through ChangelogNotifier.setLastPosition. A search
 * opens a contents key built from the trimmed query for the selected account, then asks to return
 * to the timeline. Focus on the query field opens the side layer, and losing focus closes it.
 */
package net.galnorio.janetter.android.core.fragment.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.data.pref.ChangelogNotifier;
import net.galnorio.janetter.android.core.fragment.ContentsFragment;
import net.galnorio.janetter.android.core.fragment.contents.SearchContentsKey;
import net.galnorio.janetter.android.core.model.Account;
import net.galnorio.janetter.android.core.model.AccountManager;
import net.galnorio.janetter.android.core.util.AppUtils;

/**
 * メニューの検索ページ。選んだアカウントで検索結果のページを開く。選んだ位置は次に開くときのために残す
 */
public class UserTimelineFragment extends ContentsFragment
        implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

    private static final String ARG_POSITION = "MENU_PARAM_I_POSITION";

    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes this list
     * directly.
     */
    private List<Account> accounts;
    private Spinner accountSpinner;
    private EditText queryText;

    public static UserTimelineFragment newInstance(long userId, int position) {
        UserTimelineFragment f = new UserTimelineFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AUTH_USER_ID, userId);
        args.putInt(ARG_POSITION, position);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prepareFragment();
        View v = inflater.inflate(R.layout.menu_user_timeline, container, false);
        accounts = AccountManager.getAccounts(getContext());

        List<String> names = new ArrayList<String>();
        for (Account account : accounts) {
            names.add("@" + account.screenName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        accountSpinner = v.findViewById(R.id.menu_user_timeline_account);
        accountSpinner.setAdapter(adapter);
        // An out-of-range position, such as 3 when there are two accounts, is ignored and the
        // spinner keeps its default selection.
        int position = getArguments().getInt(ARG_POSITION, 0);
        if (position >= 0 && position < names.size()) {
            accountSpinner.setSelection(position);
        }
        accountSpinner.setOnItemSelectedListener(this);

        queryText = v.findViewById(R.id.menu_user_timeline_query);
        queryText.setOnFocusChangeListener(this);
        v.findViewById(R.id.menu_user_timeline_search_btn).setOnClickListener(this);
        return v;
    }

    /**
     * @return 検索するアカウント。選ばれていなければ開いたときのアカウント
     */
    long getSearchUserId() {
        int position = accountSpinner.getSelectedItemPosition();
        // Falls back to the account id from the arguments when nothing is selected, where the
        // position is -1.
        return (position >= 0 && position < accounts.size()) ? accounts.get(position).userId : getAuthUserId();
    }

    @Override
    public void onClick(View v) {
        // For example, the query "  cats " becomes "cats" before the key is built.
        String query = queryText.getText().toString().trim();
        // A blank or whitespace-only query does nothing.
        if (AppUtils.isEmpty(query)) {
            return;
        }
        NavigationMenuFragment.NavigationMenuListener listener = (NavigationMenuFragment.NavigationMenuListener) getActivity();
        listener.openContents(SearchContentsKey.keyFor(query), getSearchUserId(), null);
        listener.onTimelineRequested();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Typing gets the whole width: the contents moves fully aside while the query has focus.
        NavigationMenuFragment.NavigationMenuListener listener = (NavigationMenuFragment.NavigationMenuListener) getActivity();
        if (hasFocus) {
            listener.onSideLayerRequested();
        } else {
            listener.onSideLayerClosed();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the position, not the account id, so the restored selection depends on the order
        // of the account list.
        ChangelogNotifier.setLastPosition(getContext(), position);
    }

    /**
     * A cleared selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
