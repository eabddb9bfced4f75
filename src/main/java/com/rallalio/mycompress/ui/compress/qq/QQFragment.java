/*
 * Scans the folders in qqPaths for files with document suffixes and lists them with QQAdapter.
 * scanFile shows a loading dialog and runs ScanFileCountUtil on a background thread. The result
 * comes back as a message to a main-thread Handler, which closes the dialog, sorts the entries
 * with ComparatorDate and shows them, or shows an empty view when none were found. Without storage
 * permission the empty view appears at once, and tapping it asks for permission and scans once it
 * is granted. Row taps open the file through SystemOpenUtil.
 */
package com.rallalio.mycompress.ui.compress.qq;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.config.Constant;
import com.rallalio.mycompress.databinding.FragmentQqBinding;
import com.rallalio.mycompress.util.ComparatorDate;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.ScanFileCountUtil;
import com.rallalio.mycompress.util.SystemOpenUtil;
import com.rallalio.mylibrary.base.BaseFragment;
import com.rallalio.mylibrary.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QQFragment extends BaseFragment<FragmentQqBinding> {
    private QQAdapter qqAdapter;
    private List<ScanFileInfo> scanFileInfoList;
    /**
     * Owned here and passed into QQAdapter, which adds and removes entries as rows are selected.
     */
    private List<ScanFileInfo> selectedList = new ArrayList<>(); //已选中的文件
    private final String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Absolute folder paths, built from the storage root when the fragment is created.
     */
    private final String[] qqPaths = {
            sdRoot + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv/",  // 手机QQ接收路径
            sdRoot + "/Tencent/QQfile_recv/", // QQ接收路径
            sdRoot + "/Download/QQ/",  //QQ文件管理器接收路径
            sdRoot + "/Documents/QQ Files/" //QQ本地文件路径
    };
    /**
     * Bound to the main looper so the list can be updated from the result of the scanner, which
     * receives this handler and runs on a background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The scan can finish after the fragment is detached or its view destroyed; touching
            // the binding then would fail, so the message is dropped.
            if (!isAdded() || binding == null) {
                return;
            }
            // Closes the loading dialog for any message, not only a successful scan.
            dismissDialog();
            // Only SCAN_SUCCESS is handled, and its obj is expected to be a List<ScanFileInfo>.
            if (msg.what == ScanFileCountUtil.SCAN_SUCCESS) {
                scanFileInfoList = (List<ScanFileInfo>) msg.obj;
                Log.e("mxyang", scanFileInfoList.size() + "");
                if (scanFileInfoList.size() > 0) {
                    // A comparator failure is swallowed, and the list is still shown in whatever
                    // order the sort left it.
                    try {
                        ComparatorDate comparatorDate = new ComparatorDate();
                        Collections.sort(scanFileInfoList, comparatorDate);
                    } catch (Exception e) {
                    }
                    qqAdapter.setList(scanFileInfoList);
                } else {
                    // A scan that finds nothing shows the same tap-to-request-permission view as a
                    // missing permission.
                    qqAdapter.setEmptyView(getEmptyDataView());
                }
            }
        }
    };

    public static QQFragment newInstance() {
        return new QQFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        initRecycleView();
        initListener();
        // initRecycleView must run before initListener and this branch, because all of them use
        // qqAdapter.
        if (PermissionUtil.isGranted(requireActivity())) {
            scanFile();
        } else {
            qqAdapter.setList(null);
            qqAdapter.setEmptyView(getEmptyDataView());
        }
    }

    private View getEmptyDataView() {
        // Passing the RecyclerView as parent with attach set to false keeps the XML layout
        // parameters without adding the view.
        View view = getLayoutInflater().inflate(R.layout.scan_empty_view, binding.recyclerview, false);
        view.setOnClickListener(view1 -> {
            checkPermissions();
        });
        return view;
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                scanFile();
            }
        });
    }

    private void initListener() {
        qqAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // A failure to open the file ends in a toast.
                try {
                    String filePath = ((ScanFileInfo)adapter.getData().get(position)).getFilePath();
                    SystemOpenUtil.openFile(requireActivity(),filePath);
                }catch (Exception e){
                    ToastUtils.show("文件打开失败");
                }
            }
        });
    }

    private void initRecycleView() {
        qqAdapter = new QQAdapter(selectedList);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(qqAdapter);
    }

    private void scanFile() {
        // When storage is not mounted the method returns before the loading dialog appears, so
        // nothing changes on screen.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }
        showLoadingDialog(R.layout.loading_dialog);
        // A new single-thread executor is made for each scan; calling shutdown right after submit
        // still lets the submitted scan run to completion, and the thread then ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            new ScanFileCountUtil.Builder(handler)
                    .setFilePath(qqPaths)
                    .setCategorySuffix(Constant.CATEGORY_SUFFIX_DOCUMENT)
                    .create().scanCountFile();
        });
        executorService.shutdown();
    }
}
