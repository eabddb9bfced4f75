/*
 * Lists the archives found under COMPRESS_PATH. ScanFileCountUtil scans on a worker thread and
 * posts the result to the main-thread handler, which sorts it with ComparatorDate and fills the
 * adapter. A scan starts from init when permission is already granted, from the permission
 * callback, and on every ZipSucess event. Tapping a row opens the archive preview, and the delete
 * and rename dialogs edit the adapter's list in place rather than rescanning. The EventBus
 * registration in onCreate is paired with the unregister in onDestroy.
 */
package com.rallalio.mycompress.ui.myfile;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.config.Constant;
import com.rallalio.mycompress.databinding.FragmentMyFileCompressBinding;
import com.rallalio.mycompress.dialog.DeleteDialog;
import com.rallalio.mycompress.dialog.RenameDialog;
import com.rallalio.mycompress.ui.preview.ZipPreviewActivity;
import com.rallalio.mycompress.util.ComparatorDate;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.ScanFileCountUtil;
import com.rallalio.mycompress.util.ShareIntentUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFileCompressFragment extends BaseFragment<FragmentMyFileCompressBinding> {

    private static final String ARG_PARAM1 = "title";
    /**
     * Root folder that every scan walks: the "MyCompress/pack" directory under external storage.
     */
    public static final String COMPRESS_PATH = Environment.getExternalStorageDirectory() + File.separator + "MyCompress" + File.separator + "pack";
    private String mParam1;
    private MyFileCompressAdapter adapter;
    /**
     * Holds the most recent scan result; each SCAN_SUCCESS message replaces it.
     */
    private List<ScanFileInfo> list;

    public static MyFileCompressFragment newInstance(String param1) {
        MyFileCompressFragment fragment = new MyFileCompressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any scan starts so ZipSucess events reach zipSuccess for the whole
        // life of the fragment.
        EventBus.getDefault().register(this);
        // Requests storage permission as soon as the fragment is created; when permission is
        // granted, the callback starts a scan.
        checkPermissions();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    protected void init() {
        initRecycleView();
        // With permission, a loading dialog is shown that the handler dismisses once a message
        // arrives. Without it, the list shows an empty view whose tap asks for permission again.
        if (PermissionUtil.isGranted(requireActivity())) {
            showLoadingDialog(R.layout.loading_dialog);
            scanFile();
        } else {
            adapter.setList(null);
            adapter.setEmptyView(getEmptyDataView());
        }
    }

    private View getEmptyDataView() {
        // The view is inflated against the RecyclerView for layout params but not attached,
        // because the adapter adds it as its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.scan_empty_view, binding.recyclerview, false);
        emptyView.setOnClickListener(v -> checkPermissions());
        return emptyView;
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                scanFile();
            }
        });
    }

    private void initRecycleView() {
        adapter = new MyFileCompressAdapter();
        // Lets the empty views set later in the handler and in refreshData appear when the data is
        // empty.
        adapter.setUseEmpty(true);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The listener receives a wildcard adapter, so the row is cast back to
                // ScanFileInfo.
                ScanFileInfo item = (ScanFileInfo) adapter.getData().get(position);
                String filePath = item.getFilePath();
                ZipPreviewActivity.startZipPreviewActivity(requireActivity(), filePath);
            }
        });

        adapter.setItemClickInterface(new MyFileCompressAdapter.MyItemClickInterface() {
            @Override
            public void deleteIsClick(String path, final int position) {
                DeleteDialog deleteDialog = new DeleteDialog(path);
                deleteDialog.setDeleteCompleteCallback(new DeleteDialog.DeleteCompleteCallback() {
                    @Override
                    public void deleteComplete() {
                        // dismissAllowingStateLoss avoids an exception if the fragment state has
                        // already been saved. The row is then removed by the index captured when
                        // delete was tapped, and refreshData switches to the empty view if it was
                        // the last row.
                        deleteDialog.dismissAllowingStateLoss();
                        List<ScanFileInfo> data = adapter.getData();
                        data.remove(position);
                        adapter.refreshData(data);
                    }
                });
                deleteDialog.show(getParentFragmentManager(), "delete");
            }

            @Override
            public void shareFile(String path) {
                ShareIntentUtil.shareOneFile(requireActivity(), path, "分享");
            }

            @Override
            public void renameFile(String fileName, String filePath, final int position) {
                // Only names that contain a dot open the dialog, and it is prefilled with
                // everything before the last dot: "a.b.zip" gives "a.b".
                if (fileName.contains(".")) {
                    String substring = fileName.substring(0, fileName.lastIndexOf("."));
                    RenameDialog dialog = new RenameDialog();
                    dialog.setEditContent(substring);
                    dialog.setFilePath(filePath);
                    dialog.setRenameCompleteCallback(new RenameDialog.RenameCompleteCallback() {
                        @Override
                        public void renameComplete(String newNamePath) {
                            // Updates the existing item with the new path and the name taken from
                            // it, then redraws only that row instead of rescanning the folder.
                            adapter.getData().get(position).setFilePath(newNamePath);
                            adapter.getData().get(position).setFileName(FileUtils.getFileNameWithSuffix(newNamePath));
                            adapter.notifyItemChanged(position);
                        }
                    });
                    dialog.show(getParentFragmentManager(), "rename");
                }
            }
        });
    }

    // Receives the scan result on the main thread and shows it sorted by date
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result can arrive after the fragment is detached or its view is destroyed; in
            // either case the message is dropped.
            if (isAdded()) {
                if (binding == null) return;
                dismissDialog();
                Log.e("mxyang", "aaaaa");
                // Only SCAN_SUCCESS carries a list. Any other message just closes the loading dialog.
                if (msg.what == ScanFileCountUtil.SCAN_SUCCESS) {
                    list = (List<ScanFileInfo>) msg.obj;
                    // If sorting throws, the list is still shown in the order the scan returned
                    // it.
                    try {
                        ComparatorDate comparatorDate = new ComparatorDate();
                        Collections.sort(list, comparatorDate);
                    } catch (Exception e) {
                    }
                    if (list.size() > 0) {
                        adapter.setList(list);
                    } else {
                        adapter.setList(null);
                        adapter.setEmptyView(R.layout.empty_view);
                    }
                }
            }
        }
    };

    private void scanFile() {
        // When external storage is not mounted, this returns without scanning or posting any
        // message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) return;
        Log.e("mxyang", "bbbbbb");
        // Each call creates its own single-thread executor. shutdown right after submit lets the
        // queued scan finish and then ends the thread. The handler passed to the builder carries
        // the result back to the main thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            new ScanFileCountUtil.Builder(handler)
                    .setFilePath(COMPRESS_PATH)
                    .setCategorySuffix(Constant.CATEGORY_SUFFIX_ZIP)
                    .create()
                    .scanCountFile();
        });
        executor.shutdown();
    }

    /**
     * Runs on the main thread after each successful compression so the new archive shows up
     * through a fresh scan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void zipSuccess(ZipSucess zipSucess) {
        scanFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
