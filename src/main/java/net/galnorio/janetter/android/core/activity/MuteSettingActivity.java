/*
 * Screen listing mute rules in three swipeable tabs, one MuteListFragment each for users, words
 * and apps, opening on the word tab. The add and close header buttons and a page listener are
 * attached after setup, and the listener records the selected tab in currentTab. openDetail starts
 * MuteDetailActivity for a result. When that returns RESULT_CANCELED, the fragment of the recorded
 * tab is refreshed.
 */
package net.galnorio.janetter.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.fragment.mute.MuteListFragment;
import net.galnorio.janetter.android.core.model.mute.MuteRepository;

public class MuteSettingActivity extends BaseActivity {

    private static final String TAG = MuteSettingActivity.class.getSimpleName();

    private ViewPager pager;
    private PagerTabStrip tabStrip;
    private Button addButton;
    private Button closeButton;

    private MuteTypePagerAdapter adapter;

    /**
     * Starts at 1 to match setCurrentItem(1) below. The page listener is bound afterwards, so this
     * initial value is the tab a result refers to until the user switches tabs.
     */
    int currentTab = 1;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mute_setting);

        findViewById(R.id.mute_header).setBackgroundResource(R.drawable.black_navi_bg_01);
        ((TextView)findViewById(R.id.setting_header_label)).setText(this.getString(R.string.title_mute));

        this.addButton = findViewById(R.id.setting_header_right_btn);
        this.addButton.setText(this.getString(R.string.add));

        this.closeButton = findViewById(R.id.setting_header_left_btn);
        this.closeButton.setText(this.getString(R.string.close));

        this.pager = findViewById(R.id.mute_setting_pager);
        this.tabStrip = findViewById(R.id.mute_setting_pager_tab_strip);
        this.adapter = new MuteTypePagerAdapter(getSupportFragmentManager());

        pager.setAdapter(adapter);
        tabStrip.setDrawFullUnderline(true);
        tabStrip.setTabIndicatorColorResource(R.color.navbar_active);

        // Index 1 is the word tab because titles and fragments are both ordered user, word, app.
        pager.setCurrentItem(1); // 最初はWORD

        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_CANCELED triggers the reload, and requestCode and data are not used;
        // MuteDetailActivity sets that code when it closes through cancelAndClose.
        if(resultCode == RESULT_CANCELED) {
            adapter.refreshFragment(currentTab); // 現在のフラグメントをリロードする
        }
    }

    private void bindListeners() {
        addButton.setOnClickListener(new AddClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        pager.setOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * 詳細画面を開く
     *
     * @param extras インテントに渡すデータ
     * @param requestCode リクエストコード
     */
    public void openDetail(Bundle extras, int requestCode) {
        Intent intent = new Intent(this, MuteDetailActivity.class);
        intent.putExtras(extras);
        // The result comes back through onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    /**
     * ミュートのPageadapter
     *
     */
    class MuteTypePagerAdapter extends FragmentPagerAdapter {
        /**
         * Evaluated when the adapter is constructed in onCreate, after the layout is set, so the
         * string resources resolve; the order must match fragments.
         */
        private final String[] titles = {
                getString(R.string.user),
                getString(R.string.word),
                getString(R.string.app)
        };

        /**
         * instantiateItem keeps the fragment the pager shows (a restored one after recreation), so
         * refreshFragment acts on it. Positions outside 0..2 throw ArrayIndexOutOfBoundsException.
         */
        private final MuteListFragment[] fragments = {
                MuteListFragment.newInstance(MuteRepository.TYPE_USER),
                MuteListFragment.newInstance(MuteRepository.TYPE_WORD),
                MuteListFragment.newInstance(MuteRepository.TYPE_APP)
        };

        public MuteTypePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MuteListFragment getFragment(int position) {
            // There is no bounds check here; the pager passes positions from 0 to getCount() - 1.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already added under this position's tag and
            // calls getItem only when none exists, so the returned instance may differ from the
            // one in the slot.
            return fragments[position] = (MuteListFragment) super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * フラグメントを更新する
         */
        public void refreshFragment(int position) {
            // Acts on whichever instance instantiateItem last stored for that position.
            getFragment(position).refresh();
        }
    }

    /**
     * 閉じるボタン
     */
    static class CloseClickListener implements View.OnClickListener {
        private final MuteSettingActivity activity;

        CloseClickListener(MuteSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishes without setting a result.
            activity.finish();
        }
    }

    /**
     * 表示中のタブを覚える
     */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final MuteSettingActivity activity;

        PageChangeListener(MuteSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Read by onActivityResult to choose which fragment to refresh.
            activity.currentTab = position;
        }
    }
}
