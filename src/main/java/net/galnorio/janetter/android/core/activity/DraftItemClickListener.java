/*
 * Item click handler for the draft list. It serializes the tapped draft to JSON, hands it back as
 * the list screen's result, then finishes the screen.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.galnorio.janetter.android.core.util.JsonMapper;

/**
 * 選んだ下書きを投稿画面へ返す (PostActivity は RESULT_CANCELED で受け取る)
 */
class DraftItemClickListener implements AdapterView.OnItemClickListener {
    private final DraftListActivity activity;

    DraftItemClickListener(DraftListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The draft travels in the extraDraftJson extra under RESULT_CANCELED, which matches what
        // the post screen reads.
        activity.setResult(DraftListActivity.RESULT_CANCELED, new Intent().putExtra(PostActivity.extraDraftJson,
            JsonMapper.toJson(activity.draftAdapter.getItem(position))));
        activity.finish();
    }
}
