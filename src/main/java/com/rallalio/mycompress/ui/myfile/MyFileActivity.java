/*
 * Shows the user's files in two swipeable tabs, whose labels come from the same titleList handed
 * to the pager adapter. Back presses, from the toolbar arrow or the system, go through
 * onBackPressed. That method either finishes the activity or hands the press to a
 * LocalFileOnBackInterface that another component registers through setOnBackInterface.
 */
package com.rallalio.mycompress.ui.myfile;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rallalio.mycompress.LocalFileOnBackInterface;
import com.rallalio.mycompress.databinding.ActivityMyFileBinding;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mylibrary.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFileActivity extends BaseActivity<ActivityMyFileBinding> {

    private List<String> titleList;
    private MyFileViewPagerAdapter adapter;
    private LocalFileOnBackInterface onBackInterface;

    @Override
    protected void initData() {
        // The toolbar arrow calls onBackPressed rather than finish, so it follows the same path
        // rules as the system back button.
        binding.toolbar.imgBack.setOnClickListener(v -> onBackPressed());
        binding.toolbar.tvTitle.setText("我的文件");
        initViewPager();
    }

    public void setOnBackInterface(LocalFileOnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
    }

    private void initViewPager() {
        titleList = new ArrayList<>();
        titleList.add("我的解压");
        titleList.add("我的压缩");
        // The adapter and the tab mediator share titleList; the mediator labels tab position n
        // with titleList.get(n), so the order of the adds fixes which label each page gets.
        adapter = new MyFileViewPagerAdapter(this, titleList);
        binding.viewpager.setAdapter(adapter);
        new TabLayoutMediator(binding.tabLayout, binding.viewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titleList.get(position));
            }
        }).attach();
    }

    @Override
    public void onBackPressed() {
        // With no interface registered, back always closes the activity. With one, back closes
        // only when FileUtils.getNowPath() equals DECOMPRESS_PATH; from any other path the
        // interface handles the press and the activity stays open.
        if (onBackInterface != null) {
            if (FileUtils.getNowPath().equals(MyFileDeCompressFragment.DECOMPRESS_PATH)) {
                quitActivity();
            } else {
                onBackInterface.localFileOnBack();
            }
        } else {
            quitActivity();
        }
    }

    private void quitActivity() {
        finish();
    }
}
