/*
 * Lists archive files found on external storage and lets the user search them, preview one, or
 * pick a file from elsewhere. On init it registers with EventBus, builds the list, and either
 * scans, when MANAGE_EXTERNAL_STORAGE is granted, or shows a tappable empty view that asks for
 * permission. Scan results fill the adapter, are kept in the field list, and replace the
 * decompress table in CompressDatabase. Searches query that table off the main thread rather than
 * filtering the in-memory list. Item taps open ZipPreviewActivity, and a ZipSucess event triggers
 * a fresh scan.
 */
package com.rallalio.mycompress.ui.decompress;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.hjq.permissions.XXPermissions;
import com.leo618.zip.IZipCallback;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.archive.ArchiveManager;
import com.rallalio.mycompress.archive.ArchiveScanner;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.bean.dao.CompressDatabase;
import com.rallalio.mycompress.config.Constant;
import com.rallalio.mycompress.databinding.FragmentDecompressLayoutBinding;
import com.rallalio.mycompress.dialog.CustomerDialog;
import com.rallalio.mycompress.dialog.ZipPasswordDialog;
import com.rallalio.mycompress.ui.preview.ZipPreviewActivity;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mylibrary.base.BaseFragment;
import com.rallalio.mylibrary.util.RxJavaUtil;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeDeCompressFragment extends BaseFragment<FragmentDecompressLayoutBinding> {


    /**
     * Root of primary external storage; unPackPath below resolves to "<root>/MyCompress/unpack",
     * the folder doExtract writes into.
     */
    final String allPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    final String unPackPath = allPath + File.separator + "MyCompress" + File.separator + "unpack";
    /**
     * Last full scan result, restored when the search box is cleared; null until the first scan
     * completes.
     */
    private List<ScanFileInfo> list;
    private HomeDeCompressAdapter adapter;

    @Override
    protected void init() {
        // Paired with unregister in onDestroy; zipSuccess only receives events while registered.
        EventBus.getDefault().register(this);
        initView();
        if (XXPermissions.isGranted(requireActivity(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            scanFile();
        } else {
            // Clearing the rows lets the adapter show the empty view, whose click starts the
            // permission request.
            adapter.setList(null);
            adapter.setEmptyView(getEmptyDataView());
        }
    }

    private View getEmptyDataView() {
        // Inflated against the RecyclerView for correct layout params but not attached; the
        // adapter attaches it as its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.scan_empty_view, binding.recyclerview, false);
        emptyView.setOnClickListener(view -> checkPermissions());
        return emptyView;
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                // Runs only after PermissionUtil reports the permission as granted.
                scanFile();
            }
        });
    }

    private ActivityResultLauncher<String[]> pickOtherLauncher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate because the Activity Result API requires registration before the
        // fragment is started; the launcher is reused by the pick button and by the help dialog.
        pickOtherLauncher = registerForActivityResult(
                new ActivityResultContracts.OpenDocument(), uri -> {
                    // A null uri means the user closed the picker without choosing.
                    if (uri == null) return;
                    Intent intent = new Intent(requireActivity(), ZipPreviewActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // Passes read access on the content uri to ZipPreviewActivity, which could not
                    // open it otherwise.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                });
    }

    private void initView() {
        adapter = new HomeDeCompressAdapter();
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes the adapter's current data, which may be a search result
                // rather than the full scan list.
                String filePath = ((ScanFileInfo) adapter.getData().get(position)).getFilePath();
                ZipPreviewActivity.startZipPreviewActivity(requireActivity(), filePath);
            }
        });
        binding.etFileName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty box restores the full scan list, or no rows if no scan has finished
                // yet.
                if (TextUtils.isEmpty(editable.toString())) {
                    adapter.getData().clear();
                    adapter.setList(list);
                } else {
                    // Each change to non-empty text runs a new database search.
                    searchFile(editable.toString());
                }
            }
        });
        binding.tvScanTip.setOnClickListener(view -> showWhyNotFoundDialog());
        binding.tvPickOther.setOnClickListener(view -> {
            try {
                pickOtherLauncher.launch(new String[]{"*/*"});
            } catch (Exception e) {
                ToastUtils.show("没有可用的文件选择器");
            }
        });
        binding.tvSearch.setOnClickListener(view -> {
            // Pressing search with an empty box only shows a prompt.
            if (TextUtils.isEmpty(binding.etFileName.getText())) {
                ToastUtils.show("请输入搜索内容");
            } else {
                searchFile(binding.etFileName.getText().toString());
            }
        });
    }

    /**
     * 首页顶部的提示入口：解释为什么在 Android 11+ 上找不到微信/QQ 收到的压缩包，
     * 并提供从其他位置选取文件的入口。
     */
    private void showWhyNotFoundDialog() {
        CustomerDialog customerDialog = new CustomerDialog();
        customerDialog.setTitle("找不到微信、QQ 里的文件？");
        customerDialog.setContent(
                "从 Android 11 开始，系统不允许任何应用读取其他应用的私有目录，而微信、QQ 收到的文件正是存在那里。这是系统的限制，不是本应用出了故障。\n\n"
                        + "要打开这类压缩包，请这样做：\n"
                        + "1. 在微信或 QQ 的聊天记录中找到该压缩包\n"
                        + "2. 点开它，选择「用其他应用打开」（微信在右上角「…」里）\n"
                        + "3. 在应用列表中选择本应用\n\n"
                        + "此外，存在网盘、U 盘等位置的压缩包，可以用右上角的「其他位置」直接选取。");
        customerDialog.setCancelName("知道了");
        customerDialog.setSureName("去选其他位置");
        customerDialog.setDialogClickListener(new CustomerDialog.DialogClickListener() {
            @Override
            public void cancelClick() {
                customerDialog.dismissAllowingStateLoss();
            }

            @Override
            public void sureClick() {
                customerDialog.dismissAllowingStateLoss();
                try {
                    // Opens the same picker as the "other location" button, after dismissing this
                    // dialog.
                    pickOtherLauncher.launch(new String[]{"*/*"});
                } catch (Exception e) {
                    ToastUtils.show("没有可用的文件选择器");
                }
            }
        });
        customerDialog.show(getParentFragmentManager(), "whyNotFound");
    }

    /**
     * Asks for confirmation and only calls unZip when the user presses the confirm button.
     */
    private void showSureUnZipDialog(String filePath) {
        CustomerDialog customerDialog = new CustomerDialog();
        customerDialog.setCancelName("取消");
        customerDialog.setSureName("确定");
        customerDialog.setContent("确定要解压此文件?");
        customerDialog.setDialogClickListener(new CustomerDialog.DialogClickListener() {
            @Override
            public void cancelClick() {
                customerDialog.dismissAllowingStateLoss();
            }

            @Override
            public void sureClick() {
                customerDialog.dismissAllowingStateLoss();
                unZip(filePath);
            }
        });
        customerDialog.show(getParentFragmentManager(), "show");
    }


    /**
     * Encrypted archives start extraction only from the password dialog's callback; unencrypted
     * ones skip the dialog and extract at once.
     */
    private void unZip(final String filePath) {
        // 加密包先输入密码再解压。
        if (ArchiveManager.isEncrypted(filePath)) {
            ZipPasswordDialog passwordDialog = new ZipPasswordDialog();
            passwordDialog.setPasswordCallback(password -> doUnzip(filePath, password));
            passwordDialog.show(getParentFragmentManager(), "zipPassword");
        } else {
            doUnzip(filePath, "");
        }
    }

    private void doUnzip(final String filePath, final String password) {
        try {
            // Callbacks drive the loading dialog: shown in onStart, dismissed in onFinish. An
            // exception while starting extraction is only printed, so the user sees no message.
            ArchiveManager.extract(filePath, unPackPath, password, new IZipCallback() {
                @Override
                public void onStart() {
                    Log.e("DecompressLog", "onStart");
                    showLoadingDialog(R.layout.loading_dialog, "正在解压...");
                }

                @Override
                public void onProgress(int percentDone) {
                    // Progress is only logged; the loading dialog shows no percentage.
                    Log.e("DecompressLog", "onProgress->" + percentDone);
                }

                @Override
                public void onFinish(boolean success) {
                    Log.e("DecompressLog", "onFinish");
                    dismissDialog();
                    // The success path casts the host to MainActivity, so this fragment must be
                    // hosted by MainActivity; on failure the message comes from
                    // ArchiveManager.getLastError for this file.
                    if (success) {
                        // 解压完成后跳转到「我的文件」页面。
                        ToastUtils.show("解压完成，请在我的文件查看");
                        ((MainActivity) requireActivity()).gotoMyFile();
                    } else {
                        // 失败时显示解压引擎给出的原因。
                        ToastUtils.show("解压失败：" + ArchiveManager.getLastError(filePath));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the name query in the background through RxJavaUtil, then replaces the rows or shows
     * empty_view. onError does nothing, so a failed query leaves the current rows as they were.
     */
    private void searchFile(String searchName) {
        RxJavaUtil.run(new RxJavaUtil.OnRxAndroidListener<List<ScanFileInfo>>() {
            @Override
            public List<ScanFileInfo> doInBackground() throws Throwable {
                // Reads the table written by onScanResult, so matches reflect the last completed
                // scan, not the live disk.
                return CompressDatabase.getInstance(requireActivity()).getCompressDao().getCompressFileByName(searchName);
            }

            @Override
            public void onFinish(List<ScanFileInfo> result) {
                Log.e("DecompressLog", "" + result.size());
                // Zero matches show the plain empty layout, not the permission empty view used
                // after an empty scan.
                if (result.size()==0){
                    adapter.setList(null);
                    adapter.setEmptyView(R.layout.empty_view);
                }else {
                    adapter.getData().clear();
                    adapter.setList(result);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Shows the loading dialog and scans asynchronously for the suffixes stored under "zip" in
     * Constant.CATEGORY_SUFFIX_ZIP. The result goes to onScanResult only if the view still exists.
     */
    private void scanFile() {
        // 外部存储未挂载时不扫描。
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        showLoadingDialog(R.layout.loading_dialog);
        ArchiveScanner.scan(requireActivity(), Constant.CATEGORY_SUFFIX_ZIP.get("zip"), list -> {
            // 异步结果返回时页面可能已经退出，此时不再操作视图。
            if (!isAdded() || binding == null) return;
            // If the fragment has detached, the early return skips this dismissal as well as the
            // list update.
            dismissDialog();
            onScanResult(list);
        });
    }

    private void onScanResult(List<ScanFileInfo> arrayList) {
        // Kept as the baseline that clearing the search box restores.
        list = arrayList;
        // A null or empty result shows the tappable empty view again, so the user can retry
        // through the permission flow.
        if (list == null || list.isEmpty()) {
            adapter.setList(null);
            adapter.setEmptyView(getEmptyDataView());
        } else {
            adapter.setList(list);
        }
        // The table is deleted and then refilled, so later searches see only this scan's files.
        // Any database exception is caught and printed after the adapter has already been updated.
        try {
            CompressDatabase.getInstance(requireActivity()).getCompressDao().deleteDeCompressTable();
            CompressDatabase.getInstance(requireActivity()).getCompressDao().insertCompressFileList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread; rescans so newly created archives appear in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void zipSuccess(ZipSucess zipSucess) {
        //刷新解压列表：压缩包生成了，列表需要重新扫一遍。
        scanFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in init so the bus stops delivering to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
