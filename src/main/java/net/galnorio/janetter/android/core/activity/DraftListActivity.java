/*
 * Shows saved drafts in a list backed by DraftAdapter. Clicks and long-clicks go to separate
 * listener objects that receive this activity. While the adapter has no items, the list shows its
 * empty view instead.
 */
package net.galnorio.janetter.android.core.activity;

import android.os.Bundle;
import android.widget.ListView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.adapter.DraftAdapter;

/**
 * 名前: DraftListActivity<br/>
 * 説明: 下書き一覧画面
 * 
 * 
 */
public class DraftListActivity extends BaseActivity {
	private static final String logTag = DraftListActivity.class.getSimpleName();

	private ListView listView;

	DraftAdapter draftAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.draft_view);

		// ListView, Adapter
		listView = findViewById(R.id.draft_list);
		listView.setEmptyView(findViewById(R.id.draft_list_empty));
		listView.setOnItemClickListener(new DraftItemClickListener(this));
		listView.setOnItemLongClickListener(new DraftItemLongClickListener(this));

		draftAdapter = new DraftAdapter(this);
		listView.setAdapter(draftAdapter);
	}
}
