/*
 * Lists every video that MediaStore reports with one of a fixed set of MIME types, newest first,
 * in a four-column grid. init builds the adapter and starts getAllVideoInfos, which shows a
 * loading dialog and queries on a background thread, grouping rows by parent folder into a map.
 * The map returns to the main thread through handler as a TYPE_VIDEO message, where the groups are
 * flattened into one list for the adapter. When nothing is found, an empty view is shown; tapping
 * it asks for permission and, once granted, runs the same query again.
 */
package com.rallalio.mycompress.ui.compress.video;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.MediaVideoBean;
import com.rallalio.mycompress.databinding.FragmentHomeCompressVideoBinding;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeCompressVideoFragment extends BaseFragment<FragmentHomeCompressVideoBinding> {


    /**
     * Holds the string given to newInstance, read back from the arguments bundle in onCreate.
     */
    private String mParam1;
    private CompressVideoAdapter compressVideoAdapter;
    /**
     * Message code that ties the background query's result to its case in handler.
     */
    private final int TYPE_VIDEO = 2;

    /**
     * The value goes into the arguments bundle rather than a field so Android can restore it when
     * it recreates the fragment.
     */
    public static HomeCompressVideoFragment newInstance(String param1) {
        HomeCompressVideoFragment fragment = new HomeCompressVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("mxyang","oncreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Inflates a fresh empty-state view against the RecyclerView without attaching it; a tap on it
     * runs the permission check, which can lead to a rescan.
     */
    private View getEmptyDataView(){
        View view=getLayoutInflater().inflate(R.layout.scan_empty_view,binding.recyclerview,false);
        view.setOnClickListener((v)->{
            checkPermissions();
        });
        return view;
    }

    /**
     * getAllVideoInfos runs only when PermissionUtil reports success through isTrue.
     */
    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                getAllVideoInfos();
            }
        });
    }

    @Override
    protected void init() {
        initRecycleView();

        // Must follow initRecycleView, because handler writes the results into
        // compressVideoAdapter and would fail if it were still null.
        getAllVideoInfos();

        compressVideoAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
            }
        });
    }

    private static final String ARG_PARAM1 = "param1";

    private void initRecycleView() {
        compressVideoAdapter = new CompressVideoAdapter();
        binding.recyclerview.setLayoutManager(new GridLayoutManager(requireActivity(),4));
        binding.recyclerview.setAdapter(compressVideoAdapter);
    }

    /**
     * Bound to the main looper so adapter updates run on the UI thread; a result that arrives
     * after the fragment is detached or its binding is cleared is dropped before any view is
     * touched.
     */
    private Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!isAdded() || binding == null) {
                return;
            }
            dismissDialog();
            switch (msg.what){
                case TYPE_VIDEO:
                    // The cast matches the HashMap built in getAllVideoInfos. HashMap iteration
                    // order is unspecified, so folder groups come out in no fixed order, though
                    // videos inside one folder keep the query's newest-first order.
                    HashMap<String, List<MediaVideoBean>> hashMap = (HashMap<String, List<MediaVideoBean>>) msg.obj;
                    List<MediaVideoBean> list = new ArrayList<>();
                    for (String key:hashMap.keySet()){
                        list.addAll(hashMap.get(key));
                    }
                    Log.e("视频",""+ list.size());
                    // With no videos the data is cleared with setList(null) and the empty view is
                    // installed, so the grid shows the retry prompt instead of blank space.
                    if (list.size()>0){
                        compressVideoAdapter.setList(list);
                    }else {
                        compressVideoAdapter.setList(null);
                        compressVideoAdapter.setEmptyView(getEmptyDataView());
                    }
                    break;
            }
        }
    };

    /**
     * Passed as the query's selection arguments, one per placeholder; adding a type here widens
     * the IN clause by itself.
     */
    private static final String[] VIDEO_MIME_TYPES = new String[]{
            "video/mp4",
            "video/3gpp",
            "video/x-matroska",
            "video/webm",
            "video/quicktime",      // mov格式
            "video/x-msvideo",      // avi格式
            "video/avi",            // 非标准的avi类型
            "video/mpeg"
    };

    private void getAllVideoInfos() {
        // handler dismisses this dialog; the message is sent after the try/finally, so it still
        // arrives when the query throws an Exception, carrying an empty or partial map.
        showLoadingDialog(R.layout.loading_dialog);

        // The application context is taken on the main thread so the worker never calls
        // requireActivity, which throws once the fragment is detached.
        final Context appContext = requireActivity().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<MediaVideoBean>> videoMap = new HashMap<>();
                Cursor cursor = null;
                try {
                    Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {
                            MediaStore.Video.Media._ID,
                            MediaStore.Video.Media.DATA,
                            MediaStore.Video.Media.DURATION,
                            MediaStore.Video.Media.SIZE,
                            MediaStore.Video.Media.DISPLAY_NAME,
                            MediaStore.Video.Media.DATE_MODIFIED
                    };

                    // Builds one placeholder per MIME type; with the eight types listed this gives
                    // "mime_type IN (?,?,?,?,?,?,?,?)".
                    StringBuilder selection = new StringBuilder();
                    selection.append(MediaStore.MediaColumns.MIME_TYPE + " IN (");
                    for (int i = 0; i < VIDEO_MIME_TYPES.length; i++) {
                        selection.append(i == 0 ? "?" : ",?");
                    }
                    selection.append(")");

                    cursor = appContext.getContentResolver().query(
                            uri,
                            projection,
                            selection.toString(),
                            VIDEO_MIME_TYPES,
                            MediaStore.Video.Media.DATE_MODIFIED + " desc"
                    );
                    if (cursor != null) {
                        // getColumnIndex returns -1 for a missing column, and each read below
                        // falls back to a default when its index is negative.
                        int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                        int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                        int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

                        while (cursor.moveToNext()) {
                            String filePath = dataIndex < 0 ? null : cursor.getString(dataIndex);
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }

                            File file = new File(filePath);
                            File parentFile = file.getParentFile();
                            // A path with no parent is skipped because the parent folder is the
                            // grouping key.
                            if (parentFile == null) {
                                continue;
                            }

                            int duration = durationIndex < 0 ? 0 : cursor.getInt(durationIndex);
                            // MediaStore size is in bytes and integer division gives whole KB,
                            // e.g. 1,500,000 bytes becomes 1464. A result of zero, from a missing
                            // size or a file under 1024 bytes, falls back to the length on disk,
                            // which is also 0 if the file is gone.
                            long fileSizeKb = sizeIndex < 0 ? 0L : cursor.getLong(sizeIndex) / 1024L;
                            if (fileSizeKb <= 0) {
                                fileSizeKb = new File(filePath).length() / 1024L;
                            }

                            String title = displayNameIndex < 0 ? new File(filePath).getName() : cursor.getString(displayNameIndex);

                            String folderName = parentFile.getAbsolutePath();
                            // Videos from the same folder share one list, created on the folder's
                            // first row.
                            List<MediaVideoBean> videoBeanList = videoMap.get(folderName);
                            if (videoBeanList == null) {
                                videoBeanList = new ArrayList<>();
                                videoMap.put(folderName, videoBeanList);
                            }

                            // Each bean starts with its selected flag false.
                            videoBeanList.add(new MediaVideoBean(
                                    MediaVideoBean.Type.VIDEO,
                                    filePath,
                                    "",
                                    duration,
                                    fileSizeKb,
                                    title,
                                    false
                            ));
                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeCompressVideo", "读取视频失败", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Message.obtain reuses a pooled message, and the whole map goes over as obj.
                Message message = Message.obtain();
                message.what = TYPE_VIDEO;
                message.obj = videoMap;
                handler.sendMessage(message);
            }
        }).start();
    }
}
