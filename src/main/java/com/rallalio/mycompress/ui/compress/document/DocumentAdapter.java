/*
 * Binds each scanned document to a row showing its name, "size | time", a selection check icon and
 * a file-type icon. Tapping the check icon toggles the item's selected flag and updates two lists
 * together: the ScanFileInfo list shared with the owning fragment, and the File list kept by the
 * CompressSelectedManager instance. At most nine items can be selected, and the tapped row is
 * redrawn afterward.
 */
package com.rallalio.mycompress.ui.compress.document;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.List;

public class DocumentAdapter extends BaseQuickAdapter<ScanFileInfo, BaseViewHolder> {

    /**
     * Same list object the constructor receives; DocumentFragment passes its own selectedList, so
     * each add or remove here is seen there too.
     */
    private List<ScanFileInfo> selectedList;

    /**
     * Holds File objects built from each selected item's path, kept in step with selectedList by
     * the click handler below.
     */
    private CompressSelectedManager selectedManager;

    private OnItemSelectedInterface onItemSelectedInterface;

    public void setOnItemSelectedInterface(OnItemSelectedInterface onItemSelectedInterface) {
        this.onItemSelectedInterface = onItemSelectedInterface;
    }

    public interface OnItemSelectedInterface {
        void removeSelectedItem(ScanFileInfo scanFileInfo);

        void addSelectedItem(ScanFileInfo scanFileInfo);
    }

    public List<ScanFileInfo> getSelectedList() {
        return selectedList;
    }

    /**
     * The selected list is stored by reference, not copied, so callers keep sharing it.
     */
    public DocumentAdapter(List<ScanFileInfo> selectedList) {
        super(R.layout.fragment_document_item);
        this.selectedList = selectedList;
        selectedManager = CompressSelectedManager.getInstance();
    }

    /**
     * Runs on every bind, including recycled rows, so both branches of the check-icon choice set
     * an image and never leave the previous item's state.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, ScanFileInfo scanFileInfo) {
        baseViewHolder.setText(R.id.textName, scanFileInfo.getFileName());
        // Size and time are joined exactly as ScanFileInfo returns them; no formatting happens
        // here.
        baseViewHolder.setText(R.id.tvSizeAndTime, scanFileInfo.getFileSize() + " | " + scanFileInfo.getFileTime());
        if (scanFileInfo.isSelected()) {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.selected_icon);
        } else {
            baseViewHolder.setImageResource(R.id.imgSelected, R.mipmap.un_selecte_icon);
        }

        // These four lowercase suffixes set a file icon; any other value gets the unknown icon,
        // so a recycled row never keeps the previous file's icon.
        switch (scanFileInfo.getSuffix()) {
            case "pdf":
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.pdf);
                break;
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
            default:
                baseViewHolder.setImageResource(R.id.imgFileIcon, R.mipmap.unknown);
                break;
        }
        // A new listener is set on each bind and captures this row's item, so a recycled view acts
        // on the item it now shows.
        baseViewHolder.getView(R.id.imgSelected).setOnClickListener(view -> {
            // The limit counts the shared list: with nine already chosen, tapping an unselected
            // row only shows a toast, while a selected row can still be unselected at any count.
            if (selectedList.size() >= 9 && !scanFileInfo.isSelected()) {
                ToastUtils.show("最多选择9个文件");
            } else {
                if (scanFileInfo.isSelected()) {
                    scanFileInfo.setSelected(false);
                    // The manager's entry is removed through File equality, which compares path
                    // names, so a new File built from the same path matches the one added earlier.
                    if (selectedList.contains(scanFileInfo)) {
                        selectedList.remove(scanFileInfo);
                        selectedManager.getSelectedList().remove(new File(scanFileInfo.getFilePath()));

                    }
                } else {
                    scanFileInfo.setSelected(true);
                    selectedList.add(scanFileInfo);
                    selectedManager.getSelectedList().add(new File(scanFileInfo.getFilePath()));
                }
                // Redraws only this row so its check icon follows the new flag.
                notifyItemChanged(getItemPosition(scanFileInfo));
            }
        });
    }

}
