/*
 * Hosts four tabs (apps, files, video, music) in a ViewPager bound to a TabLayout, with page
 * titles taken from tabTitle and pages from fragmentList by position. Back presses go to
 * BackHandlerHelper first and reach the default activity behaviour only when it returns false.
 */
package app.zenvato.cn.search;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.zenvato.cn.R;
import app.zenvato.cn.search.appList.AppFragment;
import app.zenvato.cn.search.tool.BackHandlerHelper;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchIndexActivity extends AppCompatActivity {

    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * 标签对应条目添加
     */
    private final String[] tabTitle = {"应用", "文件", "视频", "音乐"};

    /**
     * Must equal the sizes of fragmentList and tabTitle, both four, or getItem and getPageTitle
     * index past their ends.
     */
    static final int NUM_ITEMS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_index);
        fragmentList.add(new AppFragment());
        // Fully qualified, so this is the FileFragment from the fileList package.
        fragmentList.add(new app.zenvato.cn.search.fileList.FileFragment());
        // The video and music tabs get bare Fragment objects, whose default onCreateView returns
        // no view, so those pages show nothing.
        fragmentList.add(new Fragment());
        fragmentList.add(new Fragment());
        initView();
    }

    private void initView() {
        /**
         * 将tabLayout与viewPager绑定
         */
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);

        viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onBackPressed() {
        Log.d("searchActivity", "主窗口返回键");
        if (!BackHandlerHelper.handleBackPress(this)) {
            Log.d("searchActivity", "主窗口返回键*1");
            super.onBackPressed();
        }
        Log.d("searchActivity", "主窗口返回键*2");
    }

    /**
     * Hands back the fragments created in onCreate by index instead of making a new one on each
     * call.
     */
    public class MyAdapter extends FragmentStatePagerAdapter {
        private MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position];
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }
    }
}
