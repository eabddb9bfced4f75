/*
 * Binds scanned document entries to RecyclerView rows showing name, size and time, a selection
 * mark, and an icon chosen by suffix. Tapping the mark toggles the entry in two places at once:
 * the selected list shared with the owning fragment and the File list in CompressSelectedManager.
 * At most nine entries can be selected, and each toggle redraws only the tapped row.
 */
package com.rallalio.mycompress.ui.compress.qq;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.List;

public class QQAdapter extends BaseQuickAdapter<ScanFileInfo, BaseViewHolder> {
    private OnItemSelectedInterface onItemSelectedInterface;
    /**
     * The same list instance the fragment passes in, so the fragment sees every change made here.
     */
    private List<ScanFileInfo> selectedList; //已选中的文件
    private CompressSelectedManager selectedManager;

    public interface OnItemSelectedInterface {
        void addSelectedItem(ScanFileInfo scanFileInfo);

        void removeSelectedItem(ScanFileInfo scanFileInfo);
    }

    public void setOnItemSelectedInterface(OnItemSelectedInterface onItemSelectedInterface) {
        this.onItemSelectedInterface = onItemSelectedInterface;
    }

    public QQAdapter(List<ScanFileInfo> selectedList) {
        super(R.layout.fragment_document_item);
        this.selectedList = selectedList;
        selectedManager = CompressSelectedManager.getInstance();
    }

    public List<ScanFileInfo> getSelectedList() {
        return this.selectedList;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ScanFileInfo scanFileInfo) {
        baseViewHolder.setText(R.id.textName, scanFileInfo.getFileName());
        baseViewHolder.setText(R.id.tvSizeAndTime, scanFileInfo.getFileSize() + " | " + scanFileInfo.getFileTime());
        if (scanFileInfo.isSelected()) {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.selected_icon);
        } else {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.un_selecte_icon);
        }
        String suffix = scanFileInfo.getSuffix();
        // An unmatched suffix gets the unknown icon, so a recycled row never keeps the previous
        // item's icon.
        switch (suffix) {
            case "doc":
            case "docx":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.doc_docx);
                break;
            case "xls":
            case "xlsx":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.xls_xlsx);
                break;
            case "txt":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.txt);
                break;
            case "pdf":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.pdf);
                break;
            default:
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.unknown);
                break;
        }
        baseViewHolder.getView(R.id.imgSelected).setOnClickListener(view -> {
            // The cap applies only when adding: with nine selected, tapping a tenth shows the
            // toast and changes nothing, while tapping a selected one still removes it.
            if (selectedList.size() >= 9 && !scanFileInfo.isSelected()) {
                ToastUtils.show("最多选择9个文件");
                return;
            }
            if (scanFileInfo.isSelected()) {
                scanFileInfo.setSelected(false);
                if (selectedList.contains(scanFileInfo)) {
                    selectedList.remove(scanFileInfo);
                    // A new File built from the same path matches the stored one because File
                    // equality compares pathnames.
                    selectedManager.getSelectedList().remove(new File(scanFileInfo.getFilePath()));
                }
            } else {
                scanFileInfo.setSelected(true);
                selectedList.add(scanFileInfo);
                selectedManager.getSelectedList().add(new File(scanFileInfo.getFilePath()));
            }
            // getItemPosition looks the entry up in the data, so the right row is redrawn even if
            // positions shifted after this row was bound.
            this.notifyItemChanged(getItemPosition(scanFileInfo));
        });
    }
}
