/*
 * Lists document files found in a fixed set of folders under external storage, sorted by
 * ComparatorDate, and lets the user open one or select up to nine. init wires up the adapter and
 * click listener, then scans only if permission is already granted; otherwise an empty view offers
 * the permission request, and success starts the scan. scanFile runs ScanFileCountUtil on a
 * single-thread executor, and the result reaches handler on the main thread, where it is sorted
 * and shown or replaced by the empty view. selectedList is created here and handed to the adapter,
 * which fills it.
 */
package com.rallalio.mycompress.ui.compress.wechat;

import android.os.Bundle;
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
import com.rallalio.mycompress.databinding.FragmentWechatBinding;
import com.rallalio.mycompress.util.ComparatorDate;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.ScanFileCountUtil;
import com.rallalio.mycompress.util.SystemOpenUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WechatFragment extends BaseFragment<FragmentWechatBinding> {

    private List<ScanFileInfo> scanFileInfoList;
    private WechatAdapter wechatAdapter;
    /**
     * Created with the fragment and passed to WechatAdapter by reference; the adapter adds and
     * removes entries as rows are ticked.
     */
    private List<ScanFileInfo> selectedList=new ArrayList<>();

    public static WechatFragment newInstance() {
        return new WechatFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // Must run first, because initListener and the permission branch below both use
        // wechatAdapter.
        initRecycleView();
        initListener();
        if (PermissionUtil.isGranted(requireActivity())) {
            scanFile();
        }else {
            wechatAdapter.setList(null);
            wechatAdapter.setEmptyView(getEmptyDataView());
        }
    }

    private View getEmptyDataView(){
        View view=getLayoutInflater().inflate(R.layout.scan_empty_view,binding.recyclerview,false);
        view.setOnClickListener((v)->{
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
        wechatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                try {
                    // Looks the row up by position in the adapter's current data; any exception
                    // from the lookup or from openFile is ignored, so a tap cannot crash the
                    // screen.
                    String filePath = wechatAdapter.getData().get(i).getFilePath();
                    SystemOpenUtil.openFile(requireActivity(), filePath);
                }catch (Exception e){}
            }
        });
    }

    private void initRecycleView() {
        wechatAdapter = new WechatAdapter(selectedList);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.recyclerview.setAdapter(wechatAdapter);
    }

    private void scanFile() {
        // Without mounted external storage, no scan starts and no dialog appears, so the list
        // keeps whatever it showed before.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){return;}
        showLoadingDialog(R.layout.loading_dialog);
        // Each scan gets a new single-thread executor; shutdown right after submit lets the queued
        // task finish and then ends the thread.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(() -> {
            // The scanner reports through handler; the result is read there as SCAN_SUCCESS with a
            // List<ScanFileInfo>.
            new ScanFileCountUtil.Builder(handler)
                    .setFilePath(scanPathsWeChat)
                    .setCategorySuffix(Constant.CATEGORY_SUFFIX_DOCUMENT)
                    .create().scanCountFile();
        });
        executorService.shutdown();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A scan that finishes after the fragment is detached, or after its binding is
            // cleared, is dropped here before any view is touched.
            if (!isAdded() || binding == null) {
                return;
            }
            dismissDialog();
            //处理扫描结果
            if(msg.what==ScanFileCountUtil.SCAN_SUCCESS){
                scanFileInfoList = (List<ScanFileInfo>) msg.obj;
                // A failed sort, including a null list, is ignored and leaves the scan order; a
                // null list then falls through to the empty view below.
                try {
                    ComparatorDate comparatorDate=new ComparatorDate();
                    Collections.sort(scanFileInfoList,comparatorDate);
                }catch (Exception e){}

                if (scanFileInfoList!=null&&scanFileInfoList.size()>0){
                    wechatAdapter.setList(scanFileInfoList);
                }else {
                    wechatAdapter.setList(null);
                    wechatAdapter.setEmptyView(getEmptyDataView());
                }
            }
        }
    };

    /**
     * Field initializers run in declaration order, so sdRoot is set before the path array below is
     * built from it.
     */
    private final String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    // 微信及企业微信可能存放文件的目录
    private final String[] scanPathsWeChat = {
            sdRoot + "/Android/data/com.tencent.mm/MicroMsg/Download/",
            sdRoot + "/Tencent/MicroMsg/Download/",
            sdRoot + "/Tencent/MicroMsg/WeiXin/",
            sdRoot + "/Download/WeiXin/",
            sdRoot + "/Tencent/WeixinWork/filecache/",
            sdRoot + "/Documents/WeChat Files/",
    };
}
