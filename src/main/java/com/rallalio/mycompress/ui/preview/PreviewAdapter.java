/*
 * Binds files to list rows showing an icon, name, size or modified date, and path, and routes row
 * taps and the delete, share and rename buttons to a MyItemClickInterface. It also has a
 * multi-select mode in which selected files are kept as path strings in the order they were
 * ticked, and a row tap toggles its path instead of opening it. Every selection change rebinds all
 * rows and runs the onSelectionChanged callback so the caller can update its count. Leaving the
 * mode clears the selection.
 */
package com.rallalio.mycompress.ui.preview;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.callback.RenameAndDeleteCallBack;
import com.rallalio.mycompress.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PreviewAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    private RenameAndDeleteCallBack renameAndDeleteCallBack;
    private MyItemClickInterface myItemClickInterface;

    // 多选删除模式：默认关
    private boolean selectionMode = false;
    /**
     * Stores paths rather than positions, so a selection survives list refreshes and reordering;
     * LinkedHashSet keeps the ticking order and ignores duplicates.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    // 选中变化时回调
    private Runnable onSelectionChanged;

    public PreviewAdapter() {
        super(R.layout.preview_item);
    }

    public void setRenameAndDeleteCallBack(RenameAndDeleteCallBack renameAndDeleteCallBack) {
        this.renameAndDeleteCallBack = renameAndDeleteCallBack;
    }

    public void setMyItemClickInterface(MyItemClickInterface myItemClickInterface) {
        this.myItemClickInterface = myItemClickInterface;
    }

    public void setOnSelectionChanged(Runnable onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    /** 是否处于多选删除模式 */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 进入 / 退出多选删除模式；退出时清空选中。
     */
    public void setSelectionMode(boolean on) {
        selectionMode = on;
        // Entering the mode keeps any earlier selection, and only leaving clears it; the full
        // rebind shows or hides the checkbox on every row.
        if (!on) selectedPaths.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    /** 取出当前勾选且仍存在的文件（按勾选顺序）。 */
    public ArrayList<File> getSelectedFiles() {
        ArrayList<File> out = new ArrayList<>();
        // Paths whose files were deleted in the meantime are skipped, so the result can be shorter
        // than getSelectedCount, which counts every stored path.
        for (String p : selectedPaths) {
            File f = new File(p);
            if (f.exists()) out.add(f);
        }
        return out;
    }

    public int getSelectedCount() {
        return selectedPaths.size();
    }

    /** 全选或取消全选当前列表。 */
    public void selectAll(boolean check) {
        // Only paths in the current data are added or removed, so when unchecking, paths from rows
        // no longer listed stay selected.
        for (File f : getData()) {
            if (check) selectedPaths.add(f.getPath());
            else selectedPaths.remove(f.getPath());
        }
        notifyDataSetChanged();
        notifySelection();
    }

    private void toggle(File file) {
        // remove returns false when the path was not selected, and the path is then added, so one
        // call flips the state.
        if (!selectedPaths.remove(file.getPath())) {
            selectedPaths.add(file.getPath());
        }
        notifyDataSetChanged();
        notifySelection();
    }

    private void notifySelection() {
        if (onSelectionChanged != null) onSelectionChanged.run();
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, File file) {
        Log.e("mxyang", file.getName());
        baseViewHolder.setText(R.id.fileName, file.getName());
        // A recycled row may still wait for another file's thumbnail: drop that load first.
        Glide.with(getContext()).clear((ImageView) baseViewHolder.getView(R.id.imgIcon));
        // Folders show their modified date; files show an icon chosen by suffix and their size.
        if (file.isDirectory()) {
            baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.ic_folder);
            baseViewHolder.setText(R.id.fileSize, "修改日期" + FileUtils.getFileDate(file));
        } else {
            Log.e("mxyang", file.getName());
            // The ".mp4", ".jpg" and ".png" suffixes get a Glide thumbnail loaded from the file
            // itself, with a placeholder shown until it arrives.
            switch (FileUtils.getFilSuffix(file.getName())) {
                case ".apk":
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.apk);
                    break;
                case ".mp4":
                case ".jpg":
                case ".png":
                    Glide.with(getContext()).load(file.getPath()).placeholder(R.mipmap.img_placeholder).into((ImageView) baseViewHolder.getView(R.id.imgIcon));
                    break;
                case ".pdf":
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.pdf);
                    break;
                case ".txt":
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.txt);
                    break;
                case ".doc":
                case ".docx":
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.doc_docx);
                    break;
                case ".xls":
                case ".xlsx":
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.xls_xlsx);
                    break;
                default:
                    baseViewHolder.setImageResource(R.id.imgIcon, R.mipmap.unknown);
                    break;
            }
            baseViewHolder.setText(R.id.fileSize, "文件大小" + FileUtils.getFileSize(file));
        }
        baseViewHolder.setText(R.id.filePath, file.getPath());

        //删除按钮
        baseViewHolder.getView(R.id.imgDelete).setOnClickListener(view -> {
            if (myItemClickInterface != null) {
                // The position is looked up when the button is clicked, not when the row is bound,
                // so it matches the data after earlier removals.
                myItemClickInterface.deleteIsClick(file.getPath(), getItemPosition(file));
            }
        });

        // 多选勾选框：仅多选模式下显示
        CheckBox cbSelect = baseViewHolder.getView(R.id.cbSelect);
        // Visibility and checked state are set on every bind because rows are recycled; both
        // follow the mode and selectedPaths, never the file the row showed before.
        cbSelect.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        cbSelect.setChecked(selectedPaths.contains(file.getPath()));

        //文件列表条目点击事件
        baseViewHolder.getView(R.id.itemLayout).setOnClickListener(view -> {
            // In selection mode a tap only toggles the row; outside it, the tap is passed on with
            // the row's current position.
            if (selectionMode) {
                toggle(file);
            } else if (myItemClickInterface != null) {
                myItemClickInterface.myItemClick(getItemPosition(file));
            }
        });

        //分享
        baseViewHolder.getView(R.id.imgShare).setOnClickListener(view -> {
            if (myItemClickInterface != null) {
                myItemClickInterface.shareFile(file.getPath());
            }
        });

        //修改
        baseViewHolder.getView(R.id.imgModify).setOnClickListener(view -> {
            if (myItemClickInterface != null) {
                myItemClickInterface.renameFile(file, getItemPosition(file));
            }
        });
    }


    public interface MyItemClickInterface {
        void myItemClick(int position);

        void deleteIsClick(String path, int position);

        void shareFile(String path);

        void renameFile(File file, int position);
    }

    public void updateFileList(ArrayList<File> files) {
        Log.e("mxyang", files.size() + "");
        // An empty list replaces the current data too, and sets the empty view.
        setList(files);
        if (files.size() == 0) setEmptyView(R.layout.empty_view);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Removes by index from the adapter's data and rebinds the whole list, so the caller must
        // pass a position valid in the current data.
        getData().remove(position);
        notifyDataSetChanged();
    }
}
