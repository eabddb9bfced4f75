/*
 * Lists the unpack folder under external storage and lets the user browse into its subfolders and
 * open, share, rename and delete entries. The current location is a stack whose bottom entry is
 * the root. Entering a folder pushes a name, going back (the path bar or the activity's back
 * callback) pops one, and showChange turns the stack into a path and relists it. initData rebuilds
 * the list and resets the stack to the root, both at first setup and on each UnPackSuccess event.
 * Those events arrive on the main thread only while the fragment is registered, between init and
 * onDestroy.
 */
package com.rallalio.mycompress.ui.myfile;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.rallalio.mycompress.LocalFileOnBackInterface;
import com.rallalio.mycompress.bean.UnPackSuccess;
import com.rallalio.mycompress.databinding.FragmentMyFileDeCompressBinding;
import com.rallalio.mycompress.dialog.DeleteDialog;
import com.rallalio.mycompress.dialog.RenameDialog;
import com.rallalio.mycompress.util.Constants;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.ShareIntentUtil;
import com.rallalio.mycompress.util.SystemOpenUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFileDeCompressFragment extends BaseFragment<FragmentMyFileDeCompressBinding> implements LocalFileOnBackInterface {

    private ArrayList<File> mFileList = new ArrayList<>();

    private static final String ARG_PARAM1 = "title";
    /**
     * Listing root and also the bottom entry of mNowPathStack, which popFile compares against to
     * stop at the root.
     */
    public static final String DECOMPRESS_PATH = Environment.getExternalStorageDirectory() + File.separator + "MyCompress" + java.io.File.separator + "unpack";
    private MyFileDeCompressAdapter adapter;
    private String mParam1, mRootPath;
    /**
     * Static, so one stack is shared by every instance of this fragment and is readable from other
     * classes; it is null until initData first replaces it with a stack holding only the root.
     */
    public static Stack<String> mNowPathStack;

    public static MyFileDeCompressFragment newInstance(String param1) {
        MyFileDeCompressFragment fragment = new MyFileDeCompressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
            }
        });
    }

    public MyFileDeCompressFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermissions();
        // mkdirs also creates missing parent folders; both the pack folder and the Constants
        // unpack folder exist before any listing is read.
        File compressRootPath = new File(Constants.PACK_PATH);
        if (!compressRootPath.exists()) compressRootPath.mkdirs();
        File decompressRootPath = new File(Constants.DECOMPRESS_PATH);
        if (!decompressRootPath.exists())
            decompressRootPath.mkdirs();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Requires the host activity to be a MyFileActivity; registering this fragment there makes the
     * activity's back handling call localFileOnBack.
     */
    @Override
    protected void init() {
        ((MyFileActivity) requireActivity()).setOnBackInterface(this);
        // Registered here and unregistered in onDestroy, so unpack events are received only in
        // between.
        EventBus.getDefault().register(this);
        // The adapter must exist before initData runs, because initData hands the first listing to
        // it.
        initRecycleView();
        initData();
    }

    private void initRecycleView() {
        adapter = new MyFileDeCompressAdapter();
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(adapter);
        //删除、分享、操作
        adapter.setMyItemClickInterface(new MyFileDeCompressAdapter.MyItemClickInterface() {
            @Override
            public void myItemClick(int position) {
                Log.e("mxyang", mFileList.size() + "---");
                // Guards against clicks on an empty list; position indexes mFileList, which holds
                // the order given to the adapter.
                if (mFileList.size() > 0) {
                    File nowFile = mFileList.get(position);
                    String fileName = nowFile.getName();
                    if (nowFile.isFile()) {   //	判断是否为文件，打开文件
                        SystemOpenUtil.openFile(requireActivity(), nowFile.getPath());
                    } else {  //文件夹则进入
                        // Each entered folder adds one name with a leading "/" above the root,
                        // e.g. root then "/photos", and the stack is then turned back into the
                        // path to list.
                        mNowPathStack.push("/" + fileName);
                        showChange(FileUtils.getNowStackPathString(mNowPathStack));
                    }
                }
            }

            @Override
            public void deleteIsClick(String path, int position) {
                DeleteDialog deleteDialog = new DeleteDialog(path);
                deleteDialog.setDeleteCompleteCallback(new DeleteDialog.DeleteCompleteCallback() {
                    @Override
                    public void deleteComplete() {
                        deleteDialog.dismissAllowingStateLoss();
                        // The same index is removed from both the adapter's data and mFileList so
                        // that later positions keep matching both. When the folder becomes empty
                        // the view moves up one level; at the root, popFile leaves it as it is.
                        adapter.removeItem(position);
                        mFileList.remove(position);
                        if (adapter.getData().size() == 0) popFile();
                    }
                });
                deleteDialog.show(getParentFragmentManager(), "delete");
            }

            @Override
            public void shareFile(String path) {
                // Only the suffixes ".png" and ".jpg" are shared as images; any other suffix is
                // shared as a generic file.
                if (FileUtils.getFilSuffix(path).equals(".png") || FileUtils.getFilSuffix(path).equals(".jpg"))
                    ShareIntentUtil.shareOneImg(requireActivity(), path, "share");
                else
                    ShareIntentUtil.shareOneFile(requireActivity(), path, "share");
            }

            @Override
            public void renameFile(File file, int position) {
                RenameDialog dialog = new RenameDialog();
                dialog.setEditContent(file.getName());
                dialog.setFilePath(file.getPath());
                dialog.setRenameCompleteCallback(new RenameDialog.RenameCompleteCallback() {
                    @Override
                    public void renameComplete(String newNamePath) {
                        // Relists the whole current folder instead of patching one row, so the
                        // renamed entry moves to its sorted place.
                        showChange(FileUtils.getNowStackPathString(mNowPathStack));
                    }
                });
                dialog.show(getParentFragmentManager(), "rename");
            }
        });
        // Tapping the path bar acts like back and goes up one level.
        binding.pathLayout.setOnClickListener(view -> popFile());
    }

    /**
     * 返回上一级目录，已在解压根目录时不再返回
     */
    private void popFile() {
        if (!mNowPathStack.empty()) {
            // At the root nothing is popped and the list is not reloaded.
            if (mNowPathStack.peek().equals(DECOMPRESS_PATH)) return;
            else mNowPathStack.pop();
        }
        showChange(FileUtils.getNowStackPathString(mNowPathStack));
    }

    public void showChange(String path) {
        binding.tvNowFilePath.setText("文件路径:" + path);
        // Replaces both mFilesArray and mFileList with the folder's entries as filtered and sorted
        // by FileUtils, then pushes them to the adapter.
        mFilesArray = FileUtils.filterSortFileByName(path, true);
        mFileList.clear();
        mFileList.addAll(Arrays.asList(mFilesArray));
        adapter.updateFileList(mFileList);
    }

    /**
     * 解压缩成功后刷新列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void unPackSuccess(UnPackSuccess unPackSuccess) {
        // Any successful unpack resets navigation to the root, even if the user was inside a
        // subfolder.
        initData();
    }

    /**
     * The last listing read from disk; mFileList is rebuilt from it on each refresh.
     */
    private File[] mFilesArray;

    private void initData() {
        //初始化参数
        try {
            // If listing fails, the view shows an empty list instead of propagating the exception.
            mFilesArray = FileUtils.filterSortFileByName(DECOMPRESS_PATH, true);
        } catch (Exception e) {
            mFilesArray = new File[0];
        }
        mFileList.clear();
        mFileList.addAll(Arrays.asList(mFilesArray));
        mRootPath = DECOMPRESS_PATH;
        // A fresh stack holding only the root replaces the shared one, dropping any subfolder the
        // user had entered.
        mNowPathStack = new Stack<>();
        mNowPathStack.push(mRootPath);
        String mNowPathString = FileUtils.getNowStackPathString(mNowPathStack);
        binding.tvNowFilePath.setText("文件路径:" + mNowPathString);
        adapter.updateFileList(mFileList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back in front after the preview, which keeps its own path there: the path is this list's again.
        FileUtils.getNowStackPathString(mNowPathStack);
    }

    @Override
    public void localFileOnBack() {
        popFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
