/*
 * Binds ScanFileInfo rows, each with a fixed archive icon, the file name, and the size and time
 * joined by " | ". Taps on the rename, share and delete icons are forwarded to one
 * MyItemClickInterface; while none is set, those taps do nothing. refreshData replaces the whole
 * list and falls back to the empty_view layout when there are no items.
 */
package com.rallalio.mycompress.ui.myfile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;

import java.util.List;

public class MyFileCompressAdapter extends BaseQuickAdapter<ScanFileInfo, BaseViewHolder> {

    public MyFileCompressAdapter() {
        super(R.layout.myfile_compress_item);
    }

    private MyItemClickInterface itemClickInterface;

    /**
     * Callbacks for the three row icons; rename and delete also get the row's index so the host
     * can update that entry.
     */
    public interface MyItemClickInterface {
        void deleteIsClick(String path, int position);
        void renameFile(String fileName, String filePath, int position);
        void shareFile(String filePath);
    }

    public void setItemClickInterface(MyItemClickInterface itemClickInterface) {
        this.itemClickInterface = itemClickInterface;
    }

    @Override
    protected void convert(BaseViewHolder holder, ScanFileInfo item) {
        holder.setImageResource(R.id.fileIcon, R.mipmap.compress_icon);
        holder.setText(R.id.fileName, item.getFileName());
        holder.setText(R.id.fileSizeAndTime, item.getFileSize() + " | " + item.getFileTime());
        holder.getView(R.id.imgModify).setOnClickListener(v -> {
            if (itemClickInterface != null) {
                // The index is looked up with getItemPosition(item) when the icon is tapped, not
                // captured at bind time, so it follows the item after earlier rows have been
                // removed.
                itemClickInterface.renameFile(item.getFileName(), item.getFilePath(), getItemPosition(item));
            }
        });
        holder.getView(R.id.imgShare).setOnClickListener(v -> {
            if (itemClickInterface != null) {
                itemClickInterface.shareFile(item.getFilePath());
            }
        });
        holder.getView(R.id.imgDelete).setOnClickListener(v -> {
            if (itemClickInterface != null) {
                itemClickInterface.deleteIsClick(item.getFilePath(), getItemPosition(item));
            }
        });
    }

    /**
     * The list must not be null, since size() is read first; an empty list clears the data and
     * installs empty_view instead of leaving a blank list.
     */
    public void refreshData(List<ScanFileInfo> list) {
        if (list.size() > 0) {
            this.setList(list);
        } else {
            this.setList(null);
            this.setEmptyView(R.layout.empty_view);
        }
        this.notifyDataSetChanged();
    }
}
