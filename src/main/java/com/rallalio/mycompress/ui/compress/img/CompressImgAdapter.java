/*
 * Binds each image to a grid cell, loading its thumbnail from the file path with Glide and drawing
 * a check icon for its selected state. Tapping the check icon toggles the flag and updates the
 * fragment-shared MediaBean list and the CompressSelectedManager File list together, allowing at
 * most nine images. The tapped cell is then redrawn.
 */
package com.rallalio.mycompress.ui.compress.img;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.MediaBean;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressImgAdapter extends BaseQuickAdapter<MediaBean, BaseViewHolder> {

    private List<MediaBean> selectedList;

    private CompressSelectedManager compressSelectedManager;

    public CompressImgAdapter(List<MediaBean> selectedList) {
        super(R.layout.fragment_compress_img_item);
        this.selectedList = selectedList;
        compressSelectedManager = CompressSelectedManager.getInstance();
    }

    /**
     * Never returns null; when the field is null, a new empty list is returned, and changes to it
     * are not seen by the adapter.
     */
    public List<MediaBean> getSelectedList() {
        return selectedList != null ? selectedList : new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MediaBean mediaBean) {
        ImageView imageView = baseViewHolder.getView(R.id.imageView);
        // Glide loads asynchronously and shows the placeholder until the image arrives; calling
        // into() on a recycled ImageView replaces that view's earlier request.
        Glide.with(getContext()).load(mediaBean.getPath()).placeholder(R.mipmap.img_placeholder).into(imageView);

        if (mediaBean.isSelected()) {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.selected_icon);
        } else {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.un_selecte_icon);
        }
        baseViewHolder.getView(R.id.imgSelected).setOnClickListener(view -> {
            // With nine images chosen, tapping an unselected cell only shows a toast; unselecting
            // works at any count.
            if (selectedList.size() >= 9 && !mediaBean.isSelected()) {
                ToastUtils.show("最多选择9张照片");
            } else {
                if (mediaBean.isSelected()) {
                    mediaBean.setSelected(false);
                    if (selectedList.contains(mediaBean)) {
                        selectedList.remove(mediaBean);
                        // Matched by File equality on the path name, so this new File removes the
                        // one added for the same path.
                        compressSelectedManager.getSelectedList().remove(new File(mediaBean.getPath()));

                    }
                } else {
                    Log.e("appdebug", mediaBean.getPath());
                    mediaBean.setSelected(true);
                    selectedList.add(mediaBean);
                    compressSelectedManager.getSelectedList().add(new File(mediaBean.getPath()));
                }
                notifyItemChanged(getItemPosition(mediaBean));
            }
        });
    }
}
