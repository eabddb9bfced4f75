/*
 * Binds File rows for the decompressed-files list. Folders show a folder icon and their modified
 * date with the share icon hidden. Files show an icon chosen by suffix, or a Glide thumbnail for
 * ".jpg", ".png" and ".mp4", plus their size. Delete, row, share and rename taps go to one
 * MyItemClickInterface with the index looked up at tap time, and nothing happens while it is
 * unset. updateFileList swaps in a whole list with an empty-view fallback, while removeItem drops
 * a single row.
 */
package com.rallalio.mycompress.ui.myfile;

import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.callback.RenameAndDeleteCallBack;
import com.rallalio.mycompress.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class MyFileDeCompressAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    private RenameAndDeleteCallBack renameAndDeleteCallBack;
    private MyItemClickInterface myItemClickInterface;

    public MyFileDeCompressAdapter() {
        super(R.layout.myfile_decompress_item);
    }

    public void setRenameAndDeleteCallBack(RenameAndDeleteCallBack renameAndDeleteCallBack) {
        this.renameAndDeleteCallBack = renameAndDeleteCallBack;
    }

    /**
     * Callbacks for the four tap targets; every one except shareFile receives the row's current
     * index.
     */
    public interface MyItemClickInterface {
        void renameFile(File file, int position);

        void myItemClick(int position);

        void deleteIsClick(String path, int position);

        void shareFile(String path);
    }

    public void setMyItemClickInterface(MyItemClickInterface myItemClickInterface) {
        this.myItemClickInterface = myItemClickInterface;
    }

    @Override
    protected void convert(BaseViewHolder holder, File file) {
        String fileName = file.getName();
        holder.setText(R.id.fileName, fileName);
        // A recycled row may still wait for another file's thumbnail: drop that load first.
        Glide.with(getContext()).clear((ImageView) holder.getView(R.id.imgIcon));
        if (file.isDirectory()) {
            holder.setImageResource(R.id.imgIcon, R.mipmap.ic_folder);
            holder.setText(R.id.fileSize, "修改日期" + FileUtils.getFileDate(file));
            // Share is hidden for folders and explicitly shown again for files, because a recycled
            // row may still carry the hidden state from a folder.
            holder.setGone(R.id.imgShare, true);
        } else {
            holder.setGone(R.id.imgShare, false);
            Log.e("mxyang", file.getName());
            // The suffix is matched against the dotted strings below, so "photo.png" takes the
            // Glide branch. Any suffix not listed falls to the unknown icon.
            switch (FileUtils.getFilSuffix(file.getName())) {
                case ".apk":
                    holder.setImageResource(R.id.imgIcon, R.mipmap.apk);
                    break;
                case ".doc":
                case ".docx":
                    holder.setImageResource(R.id.imgIcon, R.mipmap.doc_docx);
                    break;
                case ".xls":
                case ".xlsx":
                    holder.setImageResource(R.id.imgIcon, R.mipmap.xls_xlsx);
                    break;
                case ".txt":
                    holder.setImageResource(R.id.imgIcon, R.mipmap.txt);
                    break;
                case ".pdf":
                    holder.setImageResource(R.id.imgIcon, R.mipmap.pdf);
                    break;
                case ".jpg":
                case ".png":
                case ".mp4":
                    // Glide decodes a preview from the file path into the icon, showing
                    // img_placeholder until it finishes; the clear call above keeps a recycled row
                    // from getting a stale image.
                    Glide.with(getContext())
                            .load(file.getPath())
                            .placeholder(R.mipmap.img_placeholder)
                            .into((ImageView) holder.getView(R.id.imgIcon));
                    break;
                default:
                    holder.setImageResource(R.id.imgIcon, R.mipmap.unknown);
                    break;
            }
            holder.setText(R.id.fileSize, "文件大小" + FileUtils.getFileSize(file));
        }
        // The full path is shown for folders and files alike.
        holder.setText(R.id.filePath, file.getPath());
        holder.getView(R.id.imgDelete).setOnClickListener(v -> {
            if (myItemClickInterface != null) {
                // Indices come from getItemPosition(file) when tapped, so they match the current
                // list even after rows were removed.
                myItemClickInterface.deleteIsClick(file.getPath(), getItemPosition(file));
            }
        });
        holder.getView(R.id.itemLayout).setOnClickListener(v -> {
            if (myItemClickInterface != null) {
                myItemClickInterface.myItemClick(getItemPosition(file));
            }
        });
        holder.getView(R.id.imgShare).setOnClickListener(v -> {
            if (myItemClickInterface != null) {
                myItemClickInterface.shareFile(file.getPath());
            }
        });
        holder.getView(R.id.imgModify).setOnClickListener(v -> {
            if (myItemClickInterface != null) {
                myItemClickInterface.renameFile(file, getItemPosition(file));
            }
        });
    }

    /**
     * The list must not be null, since size() is read first; an empty list clears the data and
     * shows empty_view.
     */
    public void updateFileList(ArrayList<File> list) {
        Log.e("mxyang", list.size() + "");
        if (list.size() > 0) {
            this.setList(list);
        } else {
            this.setList(null);
            this.setEmptyView(R.layout.empty_view);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Removes by index, so position must be a valid index into the current data; all rows are then
     * redrawn.
     */
    public void removeItem(int position) {
        getData().remove(position);
        notifyDataSetChanged();
    }
}
