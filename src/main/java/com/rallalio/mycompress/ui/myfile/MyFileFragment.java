/*
 * Hosts the two-tab file screen: a ViewPager2 whose pages come from MyFileViewPagerAdapter, with
 * the unpack list on the first tab and the pack list on the second. The same title list sizes the
 * pager, is passed into each page and labels the tabs through TabLayoutMediator, so tab text and
 * page positions stay in step.
 */
package com.rallalio.mycompress.ui.myfile;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.rallalio.mycompress.LocalFileOnBackInterface;
import com.rallalio.mycompress.databinding.FragmentMyFileBinding;
import com.rallalio.mylibrary.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFileFragment extends BaseFragment<FragmentMyFileBinding> {
    private MyFileViewPagerAdapter adapter;
    private List<String> titleList;
    private LocalFileOnBackInterface onBackInterface;

    public MyFileFragment() {
        // Required empty public constructor
    }


    @Override
    protected void init() {
        initViewPager();
    }

    private void initViewPager() {
        titleList = new ArrayList<>();
        titleList.add("我的解压");
        titleList.add("我的压缩");
        adapter = new MyFileViewPagerAdapter(this, titleList);
        binding.viewpager.setAdapter(adapter);
        // attach links the tabs to the pager once the adapter is set; the strategy labels tab i
        // with the title at index i.
        new TabLayoutMediator(binding.tabLayout, binding.viewpager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(titleList.get(position));
            }
        }).attach();
    }
}
