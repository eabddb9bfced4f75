/*
 * Binds HomeTitleBean items to the home_compress_title_item layout, showing each title's name and
 * highlighting the selected one with white text and a visible underline.
 */
package com.rallalio.mycompress.ui.compress;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.HomeTitleBean;

public class HomeCompressTitleAdapter extends BaseQuickAdapter<HomeTitleBean, BaseViewHolder> {
    public HomeCompressTitleAdapter() {
        super(R.layout.home_compress_title_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, HomeTitleBean homeTitleBean) {
        // Both branches set the colour and the underline visibility, so a recycled row never keeps
        // the previous item's look.
        if (homeTitleBean.isSelected()){
            baseViewHolder.setVisible(R.id.lineView,true);
            baseViewHolder.setTextColorRes(R.id.title,R.color.white);
        }else {
            baseViewHolder.setTextColorRes(R.id.title,R.color.color_999999);
            baseViewHolder.setVisible(R.id.lineView,false);
        }
        baseViewHolder.setText(R.id.title,homeTitleBean.getName());

    }
}
