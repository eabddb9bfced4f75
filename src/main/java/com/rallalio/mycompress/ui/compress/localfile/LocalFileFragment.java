/*
 * Browses external storage one directory at a time, holding the path as a stack of segments whose
 * top is the current folder. initData lists the storage root and creates the adapter, then
 * initListener wires back press, path-label taps, row taps and the empty view's permission
 * request. Tapping a directory pushes its name and reloads through showChange; back, or a tap on
 * the path, pops one level but never below the root. The File list and the adapter's beans are
 * rebuilt together, so a row position indexes both.
 */
package com.rallalio.mycompress.ui.compress.localfile;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.rallalio.mycompress.LocalFileOnBackInterface;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.bean.LocalFileBean;
import com.rallalio.mycompress.databinding.FragmentLocalFileBinding;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.SystemOpenUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public class LocalFileFragment  extends BaseFragment<FragmentLocalFileBinding> implements LocalFileOnBackInterface {

    private File[] mFilesArray;
    private ArrayList<File> mFileList = new ArrayList<>();
    private List<LocalFileBean> localFileBeanList = new ArrayList<>();
    /**
     * Static, so every instance shares it; initData replaces it with a new stack holding only the
     * root path.
     */
    public static Stack<String> mNowPathStack;   // 用于保存各个区划的路径
    private LocalFileAdapter mFileListAdapter;
    private String mRootPath;

    public static LocalFileFragment newInstance() {
        return new LocalFileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // initData must run first: initListener uses the adapter and the empty view that initData
        // sets up.
        initData();
        initListener();
    }

    private void initListener() {
        ((MainActivity) getActivity()).setOnBackInterface(this);
        binding.tvNowFilePath.setOnClickListener(view -> popFile());
        mFileListAdapter.setFileItemClickListener(new LocalFileAdapter.FileItemClickListener() {
            @Override
            public void onItemClick(int position) {
                myOnItemClick(position);
            }
        });
        binding.idFileListView.getEmptyView().setOnClickListener(view -> {
            checkPermissions();
        });
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                // Granting permission restarts browsing at the root, which also resets the path
                // stack.
                init();
            }
        });
    }

    /****  实现返回键监听事件   *******/
    private void popFile() {
        // With the root on top the method returns before any reload, so back at the root leaves
        // the listing as it is; on an empty stack nothing is popped and the listing is reloaded
        // from the stack's path string.
        if (!mNowPathStack.empty()) {
            // 弹出上一层的路径（也就是弹出当前的路径）
            if(mNowPathStack.peek().equals(Environment.getExternalStorageDirectory().getPath())){
                return;
            }
            mNowPathStack.pop();
        }
        showChange(FileUtils.getNowStackPathString(mNowPathStack));
    }

    private void initData() {
        // A null result, handled by the check below, leaves the list empty so the empty view
        // shows.
        mFilesArray = FileUtils.filterSortFileByName(Environment.getExternalStorageDirectory().getPath(),true);
        mFileList.clear();
        if (mFilesArray != null) {
            mFileList.addAll(Arrays.asList(mFilesArray));
        }
        mRootPath = Environment.getExternalStorageDirectory().getPath();
        mNowPathStack = new Stack<>();
        mNowPathStack.push(mRootPath);
        // 获得当前路径的各个区划名集合字符串
        String nowStackPathString = FileUtils.getNowStackPathString(mNowPathStack);
        binding.tvNowFilePath.setText(nowStackPathString);  //  显示当前路径的字符串
        // A new adapter is created on each call, including after permission is granted, and all
        // entries start unselected; initListener gives it the item click listener.
        mFileListAdapter = new LocalFileAdapter(getContext(), getAllData(mFileList));
        binding.idFileListView.setAdapter(mFileListAdapter);
        binding.idFileListView.setEmptyView(binding.idEmptyView);
    }

    private List<LocalFileBean> getAllData(ArrayList<File> mFileList) {
        List<LocalFileBean> list = new ArrayList<>();
        for (int i = 0; i < mFileList.size(); i++) {
            list.add(new LocalFileBean(false,mFileList.get(i)));
        }
        return list;
    }

    // 文件列表的事件回调方法
    private void myOnItemClick(int position) {
        // Indexes mFileList directly, which works only because getAllData built the adapter's
        // beans from this list in the same order.
        File file = mFileList.get(position);
        String name = file.getName();
        if (file.isFile()) {       // 如果点击的列表项是文件
            SystemOpenUtil.openFile(requireActivity(),file.getPath());
        } else {
            // Only the entry name is pushed, with a leading slash; the path to load comes from
            // FileUtils.getNowStackPathString over the whole stack.
            mNowPathStack.push("/" + name);
            showChange(FileUtils.getNowStackPathString(mNowPathStack));
        }
    }
    public void showChange(String path) {
        binding.tvNowFilePath.setText(path);
        // Loads from the same string just put in the label, so label and listing show the same
        // folder.
        mFilesArray = FileUtils.filterSortFileByName(path,true);
        mFileList.clear();
        if (mFilesArray != null) {
            mFileList.addAll(Arrays.asList(mFilesArray));
        }
        // The fresh beans start unselected, so any selection mark from the previous folder is gone
        // from the view.
        mFileListAdapter.updateFileList(getAllData(mFileList));
    }

    @Override
    public void localFileOnBack() {
        popFile();
    }
}
