/*
 * Shows a two-item list dialog for a user and forwards the tapped item to a listener set from
 * outside. The caller builds it with newInstance, which stores the authenticated user id in the
 * arguments, then calls setListener. onCreateDialog registers the fragment itself as the click
 * handler, and onClick maps the item index to one listener method.
 */
package net.galnorio.janetter.android.core.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.galnorio.janetter.android.core.R;

/**
 * ユーザに対する操作を選ぶダイアログ。選ばれた操作をリスナーに伝える
 */
public class UserDialog extends DialogFragment implements DialogInterface.OnClickListener {

    public interface UserDialogListener {
        /** ユーザのページを開く */
        void onUserPageRequested();

        /** ユーザをリストに追加する */
        void onListAddRequested();
    }

    /** R.array.pages_user_dialog_items の並び */
    static final int ITEM_USER_PAGE = 0;
    static final int ITEM_ADD_TO_LIST = 1;

    /**
     * Held only in this field and not in the arguments; while it is null, onClick returns without
     * doing anything.
     */
    private UserDialogListener listener;

    public static UserDialog newInstance(long authUserId) {
        UserDialog d = new UserDialog();
        Bundle args = new Bundle();
        args.putLong("JN_EX_L_AUTH_USER_ID", authUserId);
        d.setArguments(args);
        return d;
    }

    public void setListener(UserDialogListener listener) {
        this.listener = listener;
    }

    public long getAuthUserId() {
        // Gives -1 when the arguments lack the key.
        return getArguments().getLong("JN_EX_L_AUTH_USER_ID", -1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setItems(R.array.pages_user_dialog_items, this)
            .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener == null) {
            return;
        }
        // Any index other than 0 or 1 is ignored.
        if (which == ITEM_USER_PAGE) {
            listener.onUserPageRequested();
        } else if (which == ITEM_ADD_TO_LIST) {
            listener.onListAddRequested();
        }
    }
}
