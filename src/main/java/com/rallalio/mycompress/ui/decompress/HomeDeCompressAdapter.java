/*
 * Binds each ScanFileInfo row of a BaseQuickAdapter list to the decompress_item layout, showing
 * the file name and a combined size-and-time line.
 */
package com.rallalio.mycompress.ui.decompress;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;

public class HomeDeCompressAdapter extends BaseQuickAdapter<ScanFileInfo, BaseViewHolder> {

    public HomeDeCompressAdapter() {
        super(R.layout.decompress_item);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ScanFileInfo scanFileInfo) {
        try {
            if (!TextUtils.isEmpty(scanFileInfo.getFileName())) {
                baseViewHolder.setText(R.id.textName, scanFileInfo.getFileName());
            }
            // Size and time are written only when both are non-empty, joined as size, " | ", time.
            // Otherwise the recycled holder keeps whatever text it showed before, and the same
            // holds for an empty name.
            if (!TextUtils.isEmpty(scanFileInfo.getFileSize()) && !TextUtils.isEmpty(scanFileInfo.getFileTime())) {
                baseViewHolder.setText(R.id.tvSizeAndTime, scanFileInfo.getFileSize() + " | " + scanFileInfo.getFileTime());
            }
        } catch (Exception ignored) {

        }
    }
}
