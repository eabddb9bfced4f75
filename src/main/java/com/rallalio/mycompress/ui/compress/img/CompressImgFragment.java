/*
 * Shows device images in a four-column grid for selection through CompressImgAdapter. A background
 * thread queries MediaStore for images of the listed MIME types, newest modified first, and groups
 * their paths by parent folder. The map goes to a main-thread handler, which flattens it into one
 * list for the adapter or shows an empty view whose tap requests permission and queries again.
 * selectedList is shared with the adapter and exposed through getSelectedList, and Glide loading
 * pauses while the grid scrolls.
 */
package com.rallalio.mycompress.ui.compress.img;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.MediaBean;
import com.rallalio.mycompress.databinding.FragmentCompressImgBinding;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mylibrary.base.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CompressImgFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CompressImgFragment extends BaseFragment<FragmentCompressImgBinding> {
    /**
     * Used as Message.what by both the query thread and handler to mark the image result.
     */
    private final int TYPE_IMAGE = 1;
    private final int TYPE_VIDEO = 2;
    private final int REQUEST_CODE_CHOOSE_PHOTO_ALBUM = 1;
    /**
     * Bundle key under which newInstance stores its argument and onCreate reads it back into
     * mParam1.
     */
    private static final String ARG_PARAM1 = "type";
    /**
     * Passed as selection arguments; the length sets the number of placeholders, so these eight
     * types give "mime_type IN (?,?,?,?,?,?,?,?)".
     */
    private static final String[] IMAGE_MIME_TYPES = {
            "image/jpeg",
            "image/png",
            "image/webp",
            "image/heic",
            "image/heif",
            "image/gif",
            "image/bmp",
            "image/x-ms-bmp"
    };

    private String mParam1;

    private CompressImgAdapter compressImgAdapter;

    /**
     * Shared by reference with CompressImgAdapter, which changes it as cells are toggled.
     */
    private List<MediaBean> selectedList = new ArrayList<>();

    final String allPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    final String zipPath = allPath + File.separator + "MyZIP" + File.separator + "myzip.zip";

    public CompressImgFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment CompressImgFragment.
     */
    public static CompressImgFragment newInstance(String param1) {
        CompressImgFragment fragment = new CompressImgFragment();
        // Arguments go through a Bundle so they are restored when the system recreates the
        // fragment.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }


    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new PermissionUtil.PermissionInterface() {
            @Override
            public void isTrue() {
                initData();
            }
        });
    }

    private View getEmptyDataView() {
        View view = getLayoutInflater().inflate(R.layout.scan_empty_view, binding.recyclerview, false);
        view.setOnClickListener(view1 -> {
            checkPermissions();
        });
        return view;
    }

    /**
     * initData runs before initView creates the adapter, which works because handler posts to the
     * main looper and cannot run until init returns.
     */
    @Override
    protected void init() {
        initData();
        initView();
        compressImgAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String path = ((MediaBean) adapter.getData().get(position)).getPath();
            }
        });
    }

    /**
     * Delegates to the adapter, so it needs init to have run; it returns the same list as
     * selectedList.
     */
    public List<MediaBean> getSelectedList() {
        return compressImgAdapter.getSelectedList();
    }

    private void initView() {
        compressImgAdapter = new CompressImgAdapter(selectedList);
        binding.recyclerview.setLayoutManager(new GridLayoutManager(requireActivity(), 4));
        binding.recyclerview.setAdapter(compressImgAdapter);
        // Glide.with(requireActivity()) returns the activity's request manager, so pausing affects
        // every Glide load tied to that activity, not just this grid.
        binding.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时恢复加载图片
                    Glide.with(requireActivity()).resumeRequests();
                } else {
                    // 滚动时暂停加载图片
                    Glide.with(requireActivity()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }


    private void initData() {
        getAllPhotoInfo();
    }

    @Override
    public boolean getUserVisibleHint() {
        Log.e("appdebug", "onPause");
        return super.getUserVisibleHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("appdebug", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("appdebug", "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("appdebug", "onDestroy");
    }

    /**
     * The loading dialog opens on the calling thread and is closed by handler. The application
     * context is taken before the thread starts because requireActivity throws once the fragment
     * is detached.
     */
    private void getAllPhotoInfo() {
        // 异步初始化数据 耗时操作
        showLoadingDialog(R.layout.loading_dialog);
        final Context context = requireActivity().getApplicationContext();
        new Thread(() -> {
            // Keyed by each image's parent folder absolute path; each list keeps cursor order,
            // newest modified first.
            HashMap<String, List<MediaBean>> mediaMap = new HashMap<>();
            Cursor cursor = null;
            try {
                Uri imageUri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                final String[] projection = {
                        android.provider.MediaStore.Images.Media._ID,
                        android.provider.MediaStore.Images.Media.DATA,
                        android.provider.MediaStore.Images.Media.SIZE,
                        android.provider.MediaStore.Images.Media.DISPLAY_NAME,
                };
                StringBuilder selectionBuilder = new StringBuilder("mime_type IN (");
                for (int i = 0; i < IMAGE_MIME_TYPES.length; i++) {
                    selectionBuilder.append(i == 0 ? "?" : ",?");
                }
                selectionBuilder.append(")");
                // Results are ordered by DATE_MODIFIED descending before grouping.
                cursor = context.getContentResolver().query(imageUri, projection, selectionBuilder.toString(), IMAGE_MIME_TYPES, android.provider.MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    // getColumnIndex returns -1 for a missing column; each read below checks for
                    // this and falls back.
                    int dataIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
                    int sizeIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.SIZE);
                    int nameIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DISPLAY_NAME);
                    while (cursor.moveToNext()) { // 循环遍历
                        // Rows with a null or empty path are skipped, because grouping needs a
                        // parent folder.
                        String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null; // 图片路径
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        // getParentFile is null for a path with no parent part, such as a bare
                        // file name; such rows are dropped.
                        File parentFile = new File(path).getParentFile();
                        if (parentFile == null) {
                            continue;
                        }
                        // SIZE is in bytes and integer division gives whole KiB, so 1,500,000
                        // bytes becomes 1464.
                        int size = sizeIndex >= 0 ? cursor.getInt(sizeIndex) / 1024 : 0; // 图片大小
                        // Without a DISPLAY_NAME column, the last segment of the path is used.
                        String name = nameIndex >= 0 ? cursor.getString(nameIndex) : new File(path).getName(); // 图片名字

                        String parentPath = parentFile.getAbsolutePath();
                        List<MediaBean> mediaBeanList = mediaMap.get(parentPath);
                        if (mediaBeanList == null) {
                            mediaBeanList = new ArrayList<>();
                            mediaMap.put(parentPath, mediaBeanList);
                        }
                        mediaBeanList.add(new MediaBean(MediaBean.Type.IMAGE, path, size, name, false));
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop, but images gathered up to that point are still sent
                // below, and finally closes the cursor.
                Log.e("CompressImgFragment", "读取相册失败", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // 通知Handler扫描图片完成
            Message message = Message.obtain();
            // Sent after errors too, so handler still dismisses the dialog when the fragment is
            // attached.
            message.what = TYPE_IMAGE;
            message.obj = mediaMap;
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Main-thread handler. Message what TYPE_IMAGE carries a HashMap from folder path to that
     * folder's images.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Skips a result that arrives after the fragment is detached or its view is gone.
            if (!isAdded() || binding == null) {
                return;
            }
            dismissDialog();
            switch (msg.what) {
                case TYPE_IMAGE:
                    // The cast relies on the query thread always sending a HashMap with
                    // TYPE_IMAGE.
                    HashMap<String, List<MediaBean>> map = (HashMap<String, List<MediaBean>>) msg.obj;
                    List<MediaBean> mediaBeans = new ArrayList<>();
                    // HashMap iteration order is unspecified, so folders appear in any order; only
                    // images within one folder stay newest first.
                    for (String key : map.keySet()) {
                        Log.e("appdebug", key);
                        List<MediaBean> images = map.get(key);
                        mediaBeans.addAll(images);
                    }
                    // An empty result clears the data and sets the empty view, whose tap requests
                    // permission and queries again.
                    if (mediaBeans.size() <= 0) {
                        compressImgAdapter.setList(null);
                        compressImgAdapter.setEmptyView(getEmptyDataView());
                    } else {
                        compressImgAdapter.setList(mediaBeans);
                    }
                    break;
            }
        }
    };

}
