/*
 * Binds each video into a grid cell: Glide loads a thumbnail from the file path, TimeUtil formats
 * the duration text, and a checkmark icon shows the bean's selected flag. Tapping the checkmark
 * flips that flag and adds or removes the matching File in the shared CompressSelectedManager
 * list. It then redraws only that row so the icon changes at once.
 */
package com.rallalio.mycompress.ui.compress.video;

import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.MediaVideoBean;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mycompress.util.TimeUtil;

import java.io.File;

public class CompressVideoAdapter extends BaseQuickAdapter<MediaVideoBean, BaseViewHolder> {

    private final CompressSelectedManager compressSelectedManager;

    public CompressVideoAdapter() {
        super(R.layout.fragment_compress_video_item);
        compressSelectedManager = CompressSelectedManager.getInstance();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, MediaVideoBean mediaBean) {
        ImageView view = baseViewHolder.getView(R.id.imageView);
        Glide.with(getContext())
                .load(Uri.fromFile(new File(mediaBean.getPath())))
                .placeholder(R.mipmap.img_placeholder)
                .into(view);
        baseViewHolder.setText(R.id.tvDuration, TimeUtil.getTime(mediaBean.getDuration()));

        // Both branches set the icon because view holders are recycled; setting only the selected
        // case would leave a stale checkmark on a reused cell.
        if (mediaBean.isSelected()) {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.selected_icon);
        }else {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.un_selecte_icon);
        }
        baseViewHolder.getView(R.id.imgSelected).setOnClickListener((v)->{
            if (mediaBean.isSelected()) {
                mediaBean.setSelected(false);
                // A new File is enough for removal because File equality compares path names, so
                // it matches the instance added earlier for the same path.
                compressSelectedManager.getSelectedList().remove(new File(mediaBean.getPath()));
            }else {
                mediaBean.setSelected(true);
                compressSelectedManager.getSelectedList().add(new File(mediaBean.getPath()));
            }
            notifyItemChanged(getItemPosition(mediaBean));
        });

    }
}
