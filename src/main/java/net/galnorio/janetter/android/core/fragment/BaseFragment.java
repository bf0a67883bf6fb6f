/*
 * Base Fragment for the app's pages: it lazily creates a Handler and offers helpers to show or
 * hide a view that do nothing for null.
 */
package net.galnorio.janetter.android.core.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 画面部品の基底 Fragment。UIスレッドのハンドラと表示切替を持つ
 */
public class BaseFragment extends Fragment {

    /**
     * UIスレッドのハンドラ。prepareFragment で作られる
     */
    protected Handler handler;

    /**
     * ビューを作る前に呼ぶ
     */
    protected void prepareFragment() {
        if (handler == null) {
            // new Handler() binds to the calling thread's looper, so prepareFragment must run on
            // the UI thread; later calls keep the first handler.
            handler = new Handler();
        }
    }

    protected void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideView(View view) {
        if (view != null) {
            // GONE rather than INVISIBLE, so the hidden view takes no space in the layout.
            view.setVisibility(View.GONE);
        }
    }
}
