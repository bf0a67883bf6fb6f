/*
 * Shows an empty list at once while ListsLoadTask loads the auth user's lists, fills the adapter
 * when the task reports back, and passes the tapped list's id and name to the listener. lists and
 * the adapter are kept in the same order, so a tap position indexes both.
 */
package net.galnorio.janetter.android.core.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.menu.ListsLoadTask;
import net.galnorio.janetter.android.core.model.list.ListItem;

/**
 * 認証ユーザのリストをAPIから読み、選ばれたリストをリスナーに伝えるダイアログ
 */
public class ListDialog extends DialogFragment implements DialogInterface.OnClickListener, ListsLoadTask.Receiver {

    public interface ListDialogListener {
        void onListSelected(long listId, String listName);
    }

    private ListDialogListener listener;
    private ArrayAdapter<String> adapter;
    private final List<ListItem> lists = new ArrayList<ListItem>();

    public static ListDialog newInstance(long authUserId) {
        ListDialog d = new ListDialog();
        Bundle args = new Bundle();
        args.putLong("JN_EX_L_AUTH_USER_ID", authUserId);
        d.setArguments(args);
        return d;
    }

    public void setListener(ListDialogListener listener) {
        this.listener = listener;
    }

    public long getAuthUserId() {
        // Requires arguments, which newInstance always sets.
        return getArguments().getLong("JN_EX_L_AUTH_USER_ID", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        // The task starts on each dialog creation, so a recreated dialog loads the lists again.
        new ListsLoadTask(this, getActivity().getApplicationContext(), getAuthUserId()).execute();
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.pages_list_dialog_title)
            .setAdapter(adapter, this)
            .create();
    }

    /** ListsLoadTask の結果。null は読み込み失敗 */
    @Override
    public void onListsLoaded(List<ListItem> loaded) {
        // A result that arrives after the dialog has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        if (loaded == null) {
            Toast.makeText(getActivity(), R.string.pages_list_load_failed, Toast.LENGTH_SHORT).show();
            // The state-loss variant is used because the result can arrive after the activity
            // saved its state.
            dismissAllowingStateLoss();
            return;
        }
        lists.clear();
        lists.addAll(loaded);
        // Clearing both before filling keeps positions in the adapter and in lists equal.
        adapter.clear();
        for (ListItem l : loaded) {
            adapter.add(l.name);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The size check guards against a position with no entry in lists; with no listener set,
        // the tap only closes the dialog.
        if (listener != null && which < lists.size()) {
            ListItem l = lists.get(which);
            listener.onListSelected(l.id, l.name);
        }
    }
}
