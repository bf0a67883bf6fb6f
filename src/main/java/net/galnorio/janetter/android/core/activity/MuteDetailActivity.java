/*
 * Screen that adds, edits or removes one mute rule of a given type: a user, a word or an app. The
 * intent extras give the mute type, the add/edit flag and, when editing, the rule as JSON.
 * setupViews then fills the form and hides the controls the type does not use. buildMuteItem turns
 * the form back into a MuteItem, which addMute, updateMute or deleteMute hands to the
 * MuteRepository for the same type.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.galnorio.janetter.android.core.util.JsonMapper;
import net.galnorio.janetter.android.core.util.ViewUtils;
import net.galnorio.janetter.android.core.model.mute.MuteItem;
import net.galnorio.janetter.android.core.model.mute.MuteRepository;

public class MuteDetailActivity extends BaseActivity {

    private static final String TAG = MuteDetailActivity.class.getSimpleName();

    private Button saveButton;
    private Button cancelButton;

    private EditText keywordInput;

    private View expireBlock;
    TextView expireLabel;

    private CheckBox regexpCheckBox;

    private CheckBox excludeMentionCheckBox;
    private CheckBox excludeMessageCheckBox;

    private Button removeButton;

    /**
     * Rule being edited, null while adding; buildMuteItem modifies this same object in place
     * instead of creating a new one.
     */
    MuteItem muteItem = null;

    boolean isAdding = true; // 新規追加かどうか

    /**
     * Stays -1 when the intent has no extras; with extras but no type key, Bundle.getInt yields 0.
     * A value matching no type makes getKeywordHint throw during setup.
     */
    private int muteType = -1;  // ミュートの種類

    /**
     * Key into the expire_min_select_keys resource array. It starts as the permanent key, is
     * replaced by the stored key in edit mode, and is written back into the item on save.
     */
    String expireKey = "";
    /**
     * Expiry length written to the item. It stays -1 until assigned, and is applied to an existing
     * item only when the expire key differs from the stored one.
     */
    int expireMinutes = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mute_detail);

        this.loadExtras(this.getIntent());
        this.setupViews();
        this.bindListeners();
    }

    private void loadExtras(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                this.muteType = bundle.getInt("JN_EX_I_MUTE_TYPE");
                this.isAdding = bundle.getBoolean("JN_EX_B_IS_ADD_MUTE", true);
                // Default for new rules; overwritten just below when editing.
                this.expireKey = this.getString(R.string.expire_select_key_permanetly);

                if (!this.isAdding) {
                    // アップデートする場合はJsonからMuteItemを取り出す
                    // Edit mode needs the mute JSON extra, since muteItem.keyword and expireKey
                    // are read right after.
                    this.muteItem = JsonMapper.fromJson(bundle.getString("JN_EX_S_MUTE_ITEM_JSON"), MuteItem.class);
                    this.expireKey = this.muteItem.expireKey;
                }
            }
        }
    }

    private void setupViews() {
        // findViews must run first because setupHeader and populateFields use the fields it sets.
        this.findViews();
        this.setupHeader();
        this.populateFields();
        if (this.muteType == MuteRepository.TYPE_USER) {
            // ユーザーのときは@マークを表示
            findViewById(R.id.mute_detail_keyword_prefix).setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        this.saveButton = findViewById(R.id.setting_header_right_btn);
        this.cancelButton = findViewById(R.id.setting_header_left_btn);

        this.keywordInput = findViewById(R.id.mute_detail_keyword);

        this.expireBlock = findViewById(R.id.mute_detail_expire_block);
        this.expireLabel = findViewById(R.id.mute_detail_expire_label);

        this.regexpCheckBox = findViewById(R.id.mute_detail_regexp_checkbox);
        this.excludeMentionCheckBox = findViewById(R.id.mute_detail_exclude_mention_checkbox);
        this.excludeMessageCheckBox = findViewById(R.id.mute_detail_exclude_message_checkbox);

        this.removeButton = findViewById(R.id.mute_detail_remove_btn);
    }

    private void setupHeader() {
        findViewById(R.id.mute_detail_header).setBackgroundResource(R.drawable.black_navi_bg_01);
        String label = getTypeLabel(this.muteType) + " "
                + getString(this.isAdding ? R.string.add : R.string.edit);
        ((TextView) findViewById(R.id.setting_header_label)).setText(label);

        this.saveButton.setText(this.getString(R.string.save));
        this.cancelButton.setText(this.getString(R.string.cancel));
    }

    private String getTypeLabel(int type) {
        if (type == MuteRepository.TYPE_USER) {
            return this.getString(R.string.user);
        } else if (type == MuteRepository.TYPE_WORD) {
            return this.getString(R.string.word);
        } else if (type == MuteRepository.TYPE_APP) {
            return this.getString(R.string.app);
        } else {
            return "";
        }
    }

    private void populateFields() {
        if (this.muteItem != null) {
            this.keywordInput.setText(muteItem.keyword);
            // Puts the cursor at the end of the prefilled keyword.
            this.keywordInput.setSelection(muteItem.keyword.length());
            this.regexpCheckBox.setChecked(muteItem.isRegexp());
            this.excludeMentionCheckBox.setChecked(muteItem.isExcludeMention());
            this.excludeMessageCheckBox.setChecked(muteItem.isExcludeMessage());
        }
        this.expireLabel.setText(getExpireLabel(this.expireKey));
        this.keywordInput.setHint(getKeywordHint(muteType));
        this.updateRemoveButton();

        this.updateSaveButton();

        this.showTypeViews();
    }

    /**
     * タイプに応じて、入力欄のヒントを取得する
     */
    private int getKeywordHint(int type) {
        // An unknown type throws IllegalArgumentException, which aborts setup from populateFields.
        switch (muteType) {
            case MuteRepository.TYPE_USER:
                return R.string.mute_input_hint_user;
            case MuteRepository.TYPE_WORD:
                return R.string.mute_input_hint_word;
            case MuteRepository.TYPE_APP:
                return R.string.mute_input_hint_app;
            default:
                throw new IllegalArgumentException("Invalid Mute type.");
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new DetailCancelListener(this));
        saveButton.setOnClickListener(new DetailSaveListener(this));
        keywordInput.addTextChangedListener(new KeywordTextWatcher(this));
        expireBlock.setOnClickListener(new ExpireClickListener(this));
        removeButton.setOnClickListener(new RemoveClickListener(this));
    }

    /**
     * 保存ボタンの表示切替
     */
    protected void updateSaveButton() {
        String keyword = this.getKeyword();
        if (isValidKeyword(keyword)) {
            ViewUtils.setViewEnabled(this.saveButton, true);
        } else {
            ViewUtils.setViewEnabled(this.saveButton, false);
        }
    }

    /**
     * 削除ボタンの表示
     */
    private void updateRemoveButton() {
        // In edit mode the button keeps the visibility the layout gives it; nothing here shows it
        // again.
        if (this.isAdding) {
            // Adding時のみHIDE
            ViewUtils.hideView(this.removeButton);
        }
    }

    /**
     * 正常な検索ワードかどうかの判定
     */
    private boolean isValidKeyword(String keyword) {
        // A user rule needs a screen name that AppUtils.isScreenName accepts, checked after
        // getKeyword strips a leading @. Word, app and any other type only need a non-empty
        // keyword.
        switch (muteType) {
            case MuteRepository.TYPE_USER:
                return AppUtils.isScreenName(keyword);
            case MuteRepository.TYPE_WORD:
            case MuteRepository.TYPE_APP:
            default:
                return !AppUtils.isEmpty(keyword);
        }
    }

    private void showTypeViews() {
        // Typeに応じて表示を切替
        switch (muteType) {
            case MuteRepository.TYPE_USER:
                // Hiding affects only the display. buildMuteItem still reads every checkbox, so a
                // hidden box's checked state, such as one prefilled from the stored rule, still
                // goes into the item.
                ViewUtils.hideView(findViewById(R.id.mute_detail_regexp_checkbox));
                break;
            case MuteRepository.TYPE_WORD:
                ViewUtils.hideView(findViewById(R.id.mute_detail_expire_block));
                break;
            case MuteRepository.TYPE_APP:
                ViewUtils.hideView(findViewById(R.id.mute_detail_expire_block));
                ViewUtils.hideView(findViewById(R.id.mute_detail_exclude_message_checkbox));
                break;
            default:
                break;
        }
    }

    /**
     * ミュートを追加
     */
    protected void addMute(MuteItem item) {
        // The repository is picked by muteType on each call, so add, update and delete all go to
        // the store for this screen's type.
        MuteRepository.forType(getApplicationContext(), muteType).add(item);
    }

    /**
     * ミュートをアップデート
     */
    protected void updateMute(MuteItem item) {
        MuteRepository.forType(getApplicationContext(), muteType).update(item);
    }

    /**
     * ミュートを削除
     */
    protected void deleteMute(MuteItem item) {
        MuteRepository.forType(getApplicationContext(), muteType).delete(item);
    }

    /**
     * Be sure return not null value.
     */
    private String getKeyword() {
        String keyword = this.keywordInput.getText().toString();
        // Example: for a user rule "@abc" becomes "abc", while a word rule keeps "@abc". Only one
        // leading @ is removed.
        if (muteType == MuteRepository.TYPE_USER) {
            // ユーザーの場合だけ@を除去
            if (!AppUtils.isEmpty(keyword) && keyword.charAt(0) == '@') {
                return keyword.substring(1);
            } else {
                return keyword;
            }
        } else {
            return keyword;
        }
    }

    /**
     * Returns null when the regexp box is checked and the pattern fails isValidRegexp, after
     * showing an error, so callers must check for null before saving.
     */
    final MuteItem buildMuteItem() {
        MuteItem item = this.muteItem;
        if (item == null) {
            // A new rule is built from the keyword and expireMinutes, which is -1 unless assigned.
            item = new MuteItem(getKeyword(), expireMinutes);
        } else {
            item.keyword = getKeyword();
            // The expiry is reset only when the key changed, so saving an edit without touching
            // the expiry keeps the item's existing expiry values.
            if (this.isExpireChanged()) {
                // 更新の場合、期限の設定を行う。
                item.clearExpire();
                item.setExpireMinutes(this.expireMinutes);
            }
        }

        // 期限で選択した文字列を保存
        item.expireKey = this.expireKey;

        // MentionとMessageのフラグ設定
        item.setExcludeMention(this.excludeMentionCheckBox.isChecked());
        item.setExcludeMessage(this.excludeMessageCheckBox.isChecked());

        // 正規表現フラグと、正規表現パターンの検証
        item.setRegexp(this.regexpCheckBox.isChecked());
        if (this.regexpCheckBox.isChecked()) {
            if (!item.isValidRegexp()) {
                item = null;
                showError(this.getString(R.string.error_invalid_regexp_pattern));
            }
        }

        return item;
    }

    /**
     * 有効期限が変更されているかどうか
     */
    private boolean isExpireChanged() {
        // Worked cases: with no stored item the result is true. A stored key "A" with current key
        // "A" gives false. A stored key that is null or empty always counts as changed, even when
        // the current key is also empty.
        boolean isUpdate = true;
        if (muteItem != null) {
            String origin = muteItem.expireKey;
            isUpdate = !(origin != null && !origin.equals("") && origin.equals(this.expireKey));
        }
        return isUpdate;
    }

    protected void cancelAndClose() {
        // MuteSettingActivity reloads its current tab when it receives RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * ミュート期限のラベル文字列を出力
     *
     * @param key 期限選択のキー
     * @return 表示ラベル
     */
    private String getExpireLabel(String key) {
        // keys and labels are parallel arrays matched by index. A key that is not found, including
        // a null key, yields an empty label.
        String results = "";

        String[] keys = this.getResources().getStringArray(R.array.expire_min_select_keys);
        String[] labels = this.getResources().getStringArray(R.array.expire_min_select_labels);

        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                results = labels[i];
                break;
            }
        }

        return results;
    }
}
