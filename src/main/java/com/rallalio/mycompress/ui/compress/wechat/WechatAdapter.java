/*
 * Shows scanned document files as list rows with name, size and time, a type icon chosen from the
 * suffix, and a selection checkmark. Selection is tracked in two places at once: the selectedList
 * supplied by the owner, which caps picks at nine, and the shared CompressSelectedManager file
 * list. Each tap updates the item's flag and both lists, then redraws that row.
 */
package com.rallalio.mycompress.ui.compress.wechat;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.List;

public class WechatAdapter extends BaseQuickAdapter<ScanFileInfo, BaseViewHolder> {

    public interface OnItemSelectedInterface {
        void addSelectedItem(ScanFileInfo scanFileInfo);

        void removeSelectedItem(ScanFileInfo scanFileInfo);
    }

    /**
     * Supplied by the owner and held by reference, so the owner sees every change; getSelectedList
     * returns this same list.
     */
    private List<ScanFileInfo> selectedList;

    private CompressSelectedManager selectedManager;

    public void setOnItemSelectedInterface(OnItemSelectedInterface onItemSelectedInterface) {
        this.onItemSelectedInterface = onItemSelectedInterface;
    }

    private OnItemSelectedInterface onItemSelectedInterface;

    public List<ScanFileInfo> getSelectedList() {
        return selectedList;
    }

    public WechatAdapter(List<ScanFileInfo> selectedList) {
        super(R.layout.fragment_document_item);
        this.selectedList = selectedList;
        selectedManager = CompressSelectedManager.getInstance();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ScanFileInfo scanFileInfo) {
        baseViewHolder.setText(R.id.textName, scanFileInfo.getFileName());
        baseViewHolder.setText(R.id.tvSizeAndTime, scanFileInfo.getFileSize() + " | " + scanFileInfo.getFileTime());

        if (scanFileInfo.isSelected()) {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.selected_icon);
        } else {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.un_selecte_icon);
        }

        // Suffixes match case-sensitively. Any other suffix gets the unknown icon, so a recycled
        // row never keeps the previous file's icon.
        switch (scanFileInfo.getSuffix()) {
            case "doc":
            case "docx":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.doc_docx);
                break;
            case "pdf":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.pdf);
                break;
            case "txt":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.txt);
                break;
            case "xls":
            case "xlsx":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.xls_xlsx);
                break;
            default:
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.unknown);
                break;
        }

        baseViewHolder.getView(R.id.imgSelected).setOnClickListener((v)->{
            // The cap applies only to new picks: with nine selected, tapping a selected row still
            // deselects it, while tapping an unselected row only shows a toast and changes
            // nothing.
            if (selectedList.size() >= 9 && !scanFileInfo.isSelected()) {
                ToastUtils.show("最多选择9个文件");
            }else {
                if (scanFileInfo.isSelected()) {
                    scanFileInfo.setSelected(false);
                    // The manager entry is removed only when the item is in selectedList; that
                    // check uses ScanFileInfo equality, while the manager list matches by File
                    // path.
                    if (selectedList.contains(scanFileInfo)) {
                        selectedList.remove(scanFileInfo);
                        selectedManager.getSelectedList().remove(new File(scanFileInfo.getFilePath()));
                    }

                } else {
                    scanFileInfo.setSelected(true);
                    // The cap counts only selectedList, so files that other screens add to the
                    // manager list do not count toward the nine.
                    selectedList.add(scanFileInfo);
                    selectedManager.getSelectedList().add(new File(scanFileInfo.getFilePath()));
                }
                notifyItemChanged(getItemPosition(scanFileInfo));
            }
        });
    }
}
