/*
 * Screen that creates a new list or edits an existing one. onCreate reads the intent extras first,
 * because a list JSON extra decides between add and edit mode. It then sets up the fields,
 * prefills them in edit mode, and attaches the save and cancel listeners. When saving, the name,
 * description and privacy checkbox are read back and passed with the user id to ListApiClient,
 * whose result goes to a save or update callback.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.JsonMapper;
import net.galnorio.janetter.android.core.api.client.ListApiClient;
import net.galnorio.janetter.android.core.model.list.ListItem;

public class ListEditActivity extends BaseActivity {

    private static final String TAG = ListEditActivity.class.getSimpleName();

    private Button cancelButton;
    private Button saveButton;

    /**
     * Account id read from the extras; it stays -1 when the extra is absent and is handed as is to
     * ListApiClient.
     */
    long userId = -1;

    /**
     * Turns false only when a non-empty list JSON extra arrives, and editingItem is set in that
     * same step, so edit-mode code can read editingItem.
     */
    boolean isAdding = true;

    private TextView nameView;
    private TextView descriptionView;
    private CheckBox privateCheckBox;

    private ListItem editingItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_editor_light);

        // Must run before initViews, which uses isAdding to pick the title and to decide whether
        // to prefill the fields.
        loadExtras(getIntent());
        initViews();
        bindListeners();
    }

    private void loadExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                userId = bundle.getLong("JN_EX_L_AUTH_USER_ID", -1);

                String json = bundle.getString("JN_EX_S_LIST_ITEM_JSON");
                if (!AppUtils.isEmpty(json)) {
                    this.isAdding = false;
                    this.editingItem = JsonMapper.fromJson(json, ListItem.class);
                }
            }
        }
    }

    private void initViews() {
        findViewById(R.id.list_edit_header).setBackgroundResource(R.drawable.black_navi_bg_01);
        ((TextView) findViewById(R.id.setting_header_label)).setText(
                this.isAdding ? R.string.title_list_add : R.string.title_list_edit
        );

        this.saveButton = findViewById(R.id.setting_header_right_btn);
        this.cancelButton = findViewById(R.id.setting_header_left_btn);

        this.saveButton.setText(getString(R.string.save));
        this.cancelButton.setText(getString(R.string.cancel));

        this.nameView = findViewById(R.id.list_edit_name);
        this.descriptionView = findViewById(R.id.list_edit_description);
        this.privateCheckBox = findViewById(R.id.list_edit_private);

        // update時はデータを設定する
        if (!isAdding) {
            this.nameView.setText(this.editingItem.name);
            this.descriptionView.setText(this.editingItem.description);
            // The checkbox means private, so it is set to the inverse of isPublic; isPublic()
            // inverts it back, so an untouched box keeps the list's original visibility.
            this.privateCheckBox.setChecked(!this.editingItem.isPublic);
        }
    }

    private void bindListeners() {
        this.cancelButton.setOnClickListener(new ListEditCancelListener(this));
        this.saveButton.setOnClickListener(new ListEditSaveListener(this));
    }

    private String getNameText() {
        return this.nameView.getText().toString();
    }

    private String getDescriptionText() {
        return this.descriptionView.getText().toString();
    }

    private boolean isPublic() {
        return !this.privateCheckBox.isChecked();
    }

    /**
     * Only the name is required, and an empty description passes. On failure an error is shown and
     * false is returned.
     */
    protected boolean validateInput() {
        if (AppUtils.isEmpty(nameView.getText().toString())) {
            // 名前は必須
            showError(this.getString(R.string.error_invalid_listname));
            return false;
        } else {
            return true;
        }
    }

    protected void saveNewList() {
        showProgress(this.getString(R.string.waiting));

        new ListApiClient(this.getApplicationContext(), this.userId).createList(getNameText(), isPublic(), getDescriptionText(), new SaveNewListCallback(this));
    }

    protected void updateList() {
        showProgress(this.getString(R.string.waiting));

        // Only valid in edit mode, where editingItem.id identifies the list being changed.
        new ListApiClient(this.getApplicationContext(), this.userId).updateList(editingItem.id, getNameText(), isPublic(), getDescriptionText(), new UpdateListCallback(this));
    }
}
