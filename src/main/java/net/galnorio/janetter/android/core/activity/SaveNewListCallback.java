/*
 * API callback for saving a list. Both outcomes first dismiss the progress indicator; success then
 * finishes with RESULT_OK, while failure shows the exception's message and leaves the screen open.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.api.ApiCallback;

import twitter4j.UserList;

/**
 * リストを保存できたら RESULT_OK で閉じ、失敗はエラーを表示する
 */
class SaveNewListCallback implements ApiCallback<UserList> {
    private final ListEditActivity activity;

    SaveNewListCallback(ListEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserList result) {
        activity.dismissProgress();
        activity.setResult(ListEditActivity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(Exception error) {
        activity.dismissProgress();
        activity.showError(error.getMessage());
    }
}
