/*
 * Fills a ListView with rows for one directory's entries, each a LocalFileBean pairing a File with
 * a selected flag. getView inflates a row or reuses a recycled one, draws its selection mark, and
 * shows either a folder label with a next arrow or the file's size and file icon. Tapping the
 * selection mark makes that row the only selected one and records its file in the shared
 * CompressSelectedManager. Tapping the rest of the row hands the position to the
 * FileItemClickListener set by the owner. updateFileList swaps in a new list and redraws.
 */
package com.rallalio.mycompress.ui.compress.localfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.LocalFileBean;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mycompress.util.FileUtils;

import java.util.List;

public class LocalFileAdapter extends BaseAdapter {
    /**
     * Replaced as a whole by updateFileList; getView and setOtherUnSelected always read the
     * current reference.
     */
    private List<LocalFileBean> mFileList;
    private Context mContext;
    /**
     * Selection store obtained from CompressSelectedManager.getInstance(); QQAdapter edits the
     * same selected list.
     */
    private CompressSelectedManager selectedManager;

    public LocalFileAdapter(Context context, List<LocalFileBean> fileList) {
        mContext = context;
        mFileList = fileList;
        selectedManager = CompressSelectedManager.getInstance();
    }

    /****  添加访问列表的点击事件  *****/
    private FileItemClickListener fileItemClickListener;

    public void setFileItemClickListener(FileItemClickListener fileItemClickListener) {
        this.fileItemClickListener = fileItemClickListener;
    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    // A ViewHolder Class
    class FileViewHolder {
        ImageView fileIcon;
        TextView fileName;
        TextView fileSize;
        TextView fileDate;
        ImageButton nextDir;
        RelativeLayout fileItemLayout;
        ImageView imgSelected;

        /**
         * Each child is looked up once, when the row is inflated; the holder then lives on as the
         * row view's tag.
         */
        FileViewHolder(View root) {
            fileIcon = root.findViewById(R.id.id_file_icon);
            fileName = root.findViewById(R.id.id_file_name);
            fileSize = root.findViewById(R.id.id_file_size);
            fileDate = root.findViewById(R.id.id_file_date);
            nextDir = root.findViewById(R.id.id_next_dir);
            fileItemLayout = root.findViewById(R.id.fileItemLayout);
            imgSelected = root.findViewById(R.id.imgSelected);

        }
    }

    @Override
    public LocalFileBean getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change meaning whenever the list is replaced.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unnecessary calls findViewById() on each row
        FileViewHolder viewHolder;
        LocalFileBean bean = mFileList.get(position);
        // When the view is not recycled, initialize some attributes
        if (convertView == null) {
            // Inflating with a null parent drops the layout parameters declared on the row's root
            // element.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.file_item, null);
            viewHolder = new FileViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }

        if (bean.isSelected()) {
            viewHolder.imgSelected.setImageResource(R.mipmap.selected_icon);
        } else {
            viewHolder.imgSelected.setImageResource(R.mipmap.un_selecte_icon);
        }

        // Listeners are set again on every bind because a recycled row would otherwise keep the
        // lambda for the position it showed before. Example: with five rows, tapping the mark on
        // row 2 sets row 2 selected and rows 0, 1, 3 and 4 unselected, and the redraw then shows
        // one filled mark.
        viewHolder.imgSelected.setOnClickListener(view -> {
            setOtherUnSelected(position);
            selectedManager.setFolderPath(bean.getFile().getPath());
            // The compress button zips the list's first entry when a folder path is set.
            selectedManager.getSelectedList().add(0, bean.getFile());
            notifyDataSetChanged();
        });

        /*  给文件item布局添加点击事件,这里用接口方式回调监听事件 */
        viewHolder.fileItemLayout.setOnClickListener(v -> {
            if (fileItemClickListener != null) {
                fileItemClickListener.onItemClick(position);
            }
        });

        // Directories show no size; the arrow marks that tapping the row opens them.
        if (bean.getFile().isDirectory()) {
            viewHolder.fileSize.setText(R.string.str_folder);
            viewHolder.fileIcon.setImageResource(R.mipmap.ic_folder);
            viewHolder.nextDir.setVisibility(View.VISIBLE);
        } else {
            viewHolder.fileSize.setText(FileUtils.getFileSize(bean.getFile()));
            viewHolder.fileIcon.setImageResource(R.mipmap.ic_file);
            viewHolder.nextDir.setVisibility(View.GONE);
        }
        viewHolder.fileDate.setText(FileUtils.getFileDate(bean.getFile()));
        viewHolder.fileName.setText(bean.getFile().getName());
        return convertView;
    }

    /**
     * Keeps single selection over the current list in one pass; on an empty list it does nothing.
     */
    private void setOtherUnSelected(int position) {
        int size = mFileList.size();
        for (int i = 0; i < size; i++) {
            if (i == position) {
                mFileList.get(i).setSelected(true);
            } else {
                mFileList.get(i).setSelected(false);
            }
        }
    }

    /**
     * The new beans bring their own selected flags, and the fragment builds them all unselected,
     * so a previous selection mark disappears.
     */
    public void updateFileList(List<LocalFileBean> fileList) {
        this.mFileList = fileList;
        notifyDataSetChanged();  // 更新文件列表后刷新列表
    }

    public interface FileItemClickListener {
        void onItemClick(int position);
    }
}
