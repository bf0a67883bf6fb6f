/*
 * Long-click handler for the draft list. It shows a confirmation dialog and deletes the pressed
 * draft only when the dialog's button is clicked.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.model.Draft;

/**
 * 確認して下書きを削除する
 */
class DraftItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final DraftListActivity activity;

    DraftItemLongClickListener(DraftListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The draft is fetched now, not when the dialog is clicked, so the deletion hits the item
        // that was pressed even if positions change in between.
        final Draft draft = activity.draftAdapter.getItem(position);
        activity.showDialog(activity.getString(R.string.draft_delete_check), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.draftAdapter.delete(draft);
            }
        });
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
