/*
 * Lists documents found under external storage and lets the user open one by tapping its row or
 * select it through DocumentAdapter. A scan runs on a one-thread executor through
 * ScanFileCountUtil and reports to a main-thread Handler, which sorts the results with
 * ComparatorDate and gives them to the adapter. When permission is missing or nothing is found, an
 * empty view appears, and tapping it requests permission and scans again. The fragment creates
 * selectedList and shares it with the adapter.
 */
package com.rallalio.mycompress.ui.compress.document;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.config.Constant;
import com.rallalio.mycompress.databinding.FragmentDocumentBinding;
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

public class DocumentFragment extends BaseFragment<FragmentDocumentBinding> {


    /**
     * Last scan result, replaced whenever handler receives SCAN_SUCCESS.
     */
    private List<ScanFileInfo> scanFileInfos;

    /**
     * Shared with DocumentAdapter, which adds and removes entries as rows are toggled.
     */
    private List<ScanFileInfo> selectedList = new ArrayList<>();


    public static DocumentFragment newInstance() {
        DocumentFragment fragment = new DocumentFragment();
        return fragment;
    }

    private DocumentAdapter documentAdapter;


    /**
     * initRecycleView must come first, because initListener and the no-permission branch both use
     * documentAdapter.
     */
    @Override
    protected void init() {
        initRecycleView();
        initListener();
        scanFile();
        if (PermissionUtil.isGranted(requireActivity())) {
            scanFile();
        } else {
            // Without permission, the data is cleared so the empty view can show; its tap starts
            // the permission request.
            documentAdapter.setList(null);
            documentAdapter.setEmptyView(getEmptyDataView());
        }
    }

    private void initListener() {
        documentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                try {
                    // Any exception while reading the path or opening the file ends in a toast.
                    String path = ((ScanFileInfo) adapter.getData().get(position)).getFilePath();
                    SystemOpenUtil.openFile(requireActivity(), path);
                } catch (Exception e) {
                    ToastUtils.show("文件打开失败");
                }
            }
        });
    }

    /**
     * Inflates a fresh view on each call without attaching it to the RecyclerView; the adapter
     * takes ownership when it is set.
     */
    private View getEmptyDataView() {
        View view = getLayoutInflater().inflate(R.layout.scan_empty_view, binding.recyclerview, false);
        view.setOnClickListener(view1 -> {
            checkPermissions();
        });
        return view;
    }

    /**
     * A rescan starts only from the isTrue callback of PermissionUtil.checkPermission.
     */
    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                scanFile();
            }
        });
    }

    /**
     * Read once when the fragment object is built; each scan starts from this root.
     */
    final String allPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Returns without showing the loading dialog unless storage is mounted; otherwise the dialog
     * stays up until handler dismisses it.
     */
    private void scanFile() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        showLoadingDialog(R.layout.loading_dialog);
        ExecutorService executorService = Executors.newSingleThreadExecutor();//创建只有一个线程的线程池
        executorService.submit(() -> {
            new ScanFileCountUtil.Builder(handler)
                    .setFilePath(allPath)
                    .setCategorySuffix(Constant.CATEGORY_SUFFIX_DOCUMENT)
                    .create().scanCountFile();
        });
        // shutdown lets the submitted scan run to the end and then releases the thread; it neither
        // waits for nor cancels the task.
        executorService.shutdown();
    }

    private void initRecycleView() {
        documentAdapter = new DocumentAdapter(selectedList);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(documentAdapter);
    }

    /**
     * Runs on the main thread. Message what SCAN_SUCCESS carries the scan result as a List<ScanFileInfo>.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The scan can finish after the fragment is detached or its view is destroyed;
            // returning here keeps binding and the adapter from being touched then.
            if (!isAdded() || binding == null) {
                return;
            }
            // Dismissed before switching on what, so any message that passes the guard closes the
            // loading dialog.
            dismissDialog();
            switch (msg.what) {
                case ScanFileCountUtil.SCAN_SUCCESS:
                    // The cast relies on the scanner posting a List<ScanFileInfo> with
                    // SCAN_SUCCESS.
                    scanFileInfos = (List<ScanFileInfo>) msg.obj;
                    // An empty result only sets the empty view and leaves the adapter's current
                    // data in place.
                    if (scanFileInfos.size() > 0) {
                        // If the comparator throws, the list is shown in scan order.
                        try {
                            ComparatorDate cmp = new ComparatorDate();
                            Collections.sort(scanFileInfos, cmp);
                        } catch (Exception e) {

                        }
                        documentAdapter.setList(scanFileInfos);
                    } else {
                        documentAdapter.setEmptyView(getEmptyDataView());
                    }
                    break;
            }
        }
    };

}
