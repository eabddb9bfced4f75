/*
 * Previews an incoming archive by extracting it into a scratch preview folder under external
 * storage and listing that folder. From the list the user can browse into subfolders, open files,
 * extract the whole archive or only selected entries into the unpack folder, or merge split zip
 * parts. The path comes from the "path" extra, a file URI, or a content URI copied into the app
 * cache on a background thread. onPathReady checks readability and format before previewZip runs,
 * and actions that write output first pass SPUtils login and VIP checks. The preview folder is
 * wiped on start and on destroy, and finished work is announced through EventBus events.
 */
package com.rallalio.mycompress.ui.preview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.liys.dialoglib.LDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.archive.ArchiveFormat;
import com.rallalio.mycompress.archive.ArchiveManager;
import com.rallalio.mycompress.bean.UnPackSuccess;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.databinding.ActivityZipPreviewBinding;
import com.rallalio.mycompress.dialog.ConsentGate;
import com.rallalio.mycompress.dialog.CustomerDialog;
import com.rallalio.mycompress.dialog.NoVipTipsDialog;
import com.rallalio.mycompress.dialog.ZipPasswordDialog;
import com.rallalio.mycompress.login.LoginActivity;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mycompress.util.QqUtils;
import com.rallalio.mycompress.util.SystemOpenUtil;
import com.rallalio.mylibrary.base.BaseActivity;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;

public class ZipPreviewActivity extends BaseActivity<ActivityZipPreviewBinding> {
    /**
     * Created and registered in regToWx at the start of initData; wxLogin and the refresh receiver
     * both use it, so regToWx must run before either.
     */
    private IWXAPI api;

    /**
     * Root of external storage; previewPath and DECOMPRESS_PATH both sit under its MyCompress
     * folder.
     */
    final String allPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set only in initPreviewData, to previewPath, and pushed as the bottom entry of the browsing
     * stack.
     */
    private String mRootPath;
    // 预览解压目录
    final String previewPath = allPath + File.separator + "MyCompress" + File.separator + "preview";
    private File[] mFilesArray;                // 当前目录下的文件数组
    /**
     * The click handler indexes this list by adapter position, so it is cleared and refilled in
     * place each time the adapter gets a new listing.
     */
    private ArrayList<File> mFileList = new ArrayList<>(); // 当前目录下的文件列表
    private PreviewAdapter previewAdapter;
    /**
     * Static, so one stack is shared by every instance of this screen; it is created only in
     * initPreviewData, after a successful preview extraction.
     */
    public static Stack<String> mNowPathStack;   // 当前浏览路径栈
    /**
     * Target of both full extraction and selected copies; it has no trailing separator, so
     * extractSelected appends a relative path that begins with one.
     */
    public static final String DECOMPRESS_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "MyCompress" + File.separator + "unpack";

    /**
     * Null until startResolveIncoming settles on a path; onPathReady validates it, and the unzip
     * and merge buttons reuse it.
     */
    private String zipPath;
    /**
     * True only for a ZIP that ZipManager reports as split; it decides whether the merge button
     * shows outside selection mode.
     */
    private boolean isSplit = false;


    /**
     * The path travels as the "path" extra, which startResolveIncoming checks before any URI, so
     * callers of this method skip the copy step.
     */
    public static void startZipPreviewActivity(Context context, String path) {
        Intent intent = new Intent(context, ZipPreviewActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);

    }

    @Override
    protected void initData() {
        // Also registers the broadcast receiver that onDestroy unregisters.
        regToWx();
        // Clearing the preview folder before extraction keeps files from an earlier archive out of
        // the new listing.
        FileUtils.deleteDirectory(previewPath);
        // The adapter must exist before the listeners below and before resolving starts, since all
        // of them call into previewAdapter.
        initAdapter();

        binding.toolbar.tvTitle.setText("解压预览");

        // 隐私同意：需要时先确认再继续
        if (ConsentGate.needed(this)) {
            // startResolveIncoming is passed as the gate's callback, so resolving the archive
            // waits on that gate.
            ConsentGate.show(this, this::startResolveIncoming);
        } else {
            startResolveIncoming();
        }

        // Checks run in order: login, then VIP, then mode. In selection mode only the checked
        // entries are copied out of the already extracted preview; otherwise the whole archive at
        // zipPath is extracted again into DECOMPRESS_PATH.
        binding.tvUnzip.setOnClickListener(v -> {
            if (!SPUtils.isLogin(this)) {
                login();
                return;
            }
            if (SPUtils.isVip(this)) {
                if (previewAdapter.isSelectionMode()) {
                    extractSelected();      // 多选模式：只解压勾选的
                } else {
                    unZip(zipPath);         // 非多选：整包解压
                }
            } else {
                showNoVipDialog();
            }
        });

        // 右上角「选择」：开启/关闭多选模式；分卷包在非多选模式下显示「合并」
        binding.toolbar.tvAction.setVisibility(View.VISIBLE);
        binding.toolbar.tvAction.setText("选择");
        binding.toolbar.tvAction.setOnClickListener(v -> {
            // Flips selection mode and the action label. The merge button is hidden while
            // selecting and comes back only for split archives, e.g. turnOn false with isSplit
            // true gives VISIBLE.
            boolean turnOn = !previewAdapter.isSelectionMode();
            previewAdapter.setSelectionMode(turnOn);
            binding.toolbar.tvAction.setText(turnOn ? "取消" : "选择");
            binding.tvMerge.setVisibility(!turnOn && isSplit ? View.VISIBLE : View.GONE);
        });

        // The adapter calls back on every selection change, so the unzip button always shows the
        // current count.
        previewAdapter.setOnSelectionChanged(this::refreshUnzipLabel);

        // 合并分卷
        binding.tvMerge.setOnClickListener(v -> {
            // Same gating as the unzip button: login first, then VIP, before merging.
            if (!SPUtils.isLogin(this)) {
                login();
                return;
            }
            if (SPUtils.isVip(this)) {
                mergeSplit(zipPath);
            } else {
                showNoVipDialog();
            }
        });

        binding.toolbar.imgBack.setOnClickListener(v -> finish());
    }

    /**
     * Creates the API handle, registers the app id, and registers it again each time the refresh
     * broadcast arrives. The receiver is kept in wxRefreshReceiver so onDestroy can unregister it.
     */
    public void regToWx() {

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // 将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 监听微信启动广播，重新注册到微信
        ContextCompat.registerReceiver(this, wxRefreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), ContextCompat.RECEIVER_NOT_EXPORTED);


    }

    private BroadcastReceiver wxRefreshReceiver;
    /**
     * Kept in a field so the click listener can dismiss the sheet it belongs to.
     */
    LDialog dialog;

    /**
     * Shows a bottom sheet with three login choices; each one starts its flow and then dismisses
     * the sheet, and clicks on any other view do nothing.
     */
    private void login() {
        dialog = LDialog.newInstance(this, R.layout.login_dialog).setGravity(Gravity.BOTTOM).setOnClickListener(new LDialog.DialogOnClickListener() {
            @Override
            public void onClick(View v, LDialog lDialog) {

                if (v.getId() == R.id.wxLogin) {
                    wxLogin();
                    dialog.dismiss();
                } else if (v.getId() == R.id.phoneLogin) {
                    startActivity(new Intent(ZipPreviewActivity.this, LoginActivity.class));
                    dialog.dismiss();
                } else if (v.getId() == R.id.qqLogin) {
                    QqUtils.getInstance().login(ZipPreviewActivity.this);
                    dialog.dismiss();

                }
            }
        }, R.id.wxLogin, R.id.phoneLogin, R.id.qqLogin);
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that the QQ login started from the login sheet receives its result here.
        QqUtils.getInstance().onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        // Shows a toast and returns when the client is not installed; otherwise it sends an auth
        // request with the snsapi_userinfo scope.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端！", Toast.LENGTH_LONG).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);

    }

    private void initAdapter() {
        previewAdapter = new PreviewAdapter();
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerview.setAdapter(previewAdapter);
        // 点击事件
        previewAdapter.setMyItemClickInterface(new PreviewAdapter.MyItemClickInterface() {

            @Override
            public void myItemClick(int position) {
                // The size guard ignores clicks while the list is empty; position is used directly
                // as an index into mFileList.
                if (mFileList.size() > 0) {
                    File f = mFileList.get(position);
                    String filename = f.getName();
                    // Files open in an external viewer only for logged-in VIP users, while folders
                    // open with no check.
                    if (f.isFile()) {
                        if (!SPUtils.isLogin(ZipPreviewActivity.this)) {
                            login();
                            return;
                        }
                        if (!SPUtils.isVip(ZipPreviewActivity.this)) {
                            showNoVipDialog();
                            return;
                        }
                        // 点击文件，通过系统查看
                        SystemOpenUtil.openFile(ZipPreviewActivity.this, f.getPath());

                    } else {
                        // Each pushed entry carries its own leading "/", and showChange then lists
                        // the path the stack produces, so browsing goes one level deeper per
                        // click.
                        mNowPathStack.push("/" + filename);
                        showChange(FileUtils.getNowStackPathString(mNowPathStack));
                    }
                }
            }

            // Share, delete and rename are left empty, so those adapter actions do nothing on this
            // screen.
            @Override
            public void shareFile(String absolutePath) {
            }

            @Override
            public void deleteIsClick(String path, int position) {

            }

            @Override
            public void renameFile(File f, int position) {

            }
        });
    }

    /**
     * Confirm opens the VIP center; cancel only closes the dialog.
     */
    private void showNoVipDialog() {
        NoVipTipsDialog noVipTipsDialog = new NoVipTipsDialog();
        noVipTipsDialog.setCancelText("  取消  ");
        noVipTipsDialog.setSureText("  开通  ");
        noVipTipsDialog.setDialogClickInterface(new NoVipTipsDialog.DialogClickInterface() {
            @Override
            public void sureIsClick() {
                startActivity(new Intent(ZipPreviewActivity.this, com.rallalio.mycompress.VipCenterActivity.class));
            }

            @Override
            public void cancelIsClick() {

            }
        });
        noVipTipsDialog.show(getSupportFragmentManager(), "noVip");

    }

    /* -------------------------------- 公共区 -------------------------------- */
    public void showChange(String path) {
        //指定路径
        mFilesArray = FileUtils.filterSortFileByName(path, true);
        // Clear-then-add keeps the same list object that the click handler indexes.
        mFileList.clear();
        mFileList.addAll(Arrays.asList(mFilesArray));
        previewAdapter.updateFileList(mFileList);
    }

    /**
     * 解析传入的压缩文件。
     * - intent 里带 "path" 时直接使用。
     * - file:// URI 直接取路径。
     * - 其他 URI（如 content://）异步拷贝到私有缓存目录后再解析。
     */
    private void startResolveIncoming() {
        // The "path" extra takes priority over any URI on the intent.
        if (getIntent().hasExtra("path")) {
            zipPath = getIntent().getStringExtra("path");
            onPathReady();
            return;
        }
        Uri uri = getIntent().getData();
        // A share intent carries its URI in EXTRA_STREAM rather than in getData.
        if (uri == null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        }
        if (uri == null) {
            ToastUtils.show("压缩地址错误");
            finish();
            return;
        }
        // A file URI already names a local path, so no copy is needed.
        if ("file".equals(uri.getScheme())) {
            zipPath = uri.getPath();
            onPathReady();
            return;
        }
        // content:// 等需要拷贝到本地再解析
        showCopyLoading();
        final Uri src = uri;
        // Copying a content stream can be slow, so it runs on a new thread, and the result is
        // handled back on the UI thread.
        new Thread(() -> {
            String local = copyToCache(src);
            runOnUiThread(() -> {
                dismissCopyLoading();
                // The activity may have closed while the copy ran, so nothing is touched in that
                // case.
                if (isFinishing() || isDestroyed()) return;
                if (TextUtils.isEmpty(local)) {
                    ToastUtils.show("读取文件失败，请重试");
                    finish();
                } else {
                    zipPath = local;
                    onPathReady();
                }
            });
        }).start();
    }

    /** 路径已就绪：校验支持格式、判断分卷、开始预览解压。 */
    private void onPathReady() {
        if (TextUtils.isEmpty(zipPath)) {
            ToastUtils.show("压缩地址错误");
            finish();
            return;
        }
        // 读不到文件时先弹窗说明原因，不再继续解压
        if (!canRead(zipPath)) {
            showUnreadableDialog(zipPath);
            return;
        }
        // Unsupported formats end the screen, and 7z gets its own message about the Android 8.0
        // requirement.
        ArchiveFormat fmt = ArchiveFormat.of(zipPath);
        if (!fmt.supported()) {
            ToastUtils.show(fmt == ArchiveFormat.SEVEN_Z
                    ? "7z 解压需要 Android 8.0 及以上系统"
                    : "暂不支持这种压缩格式");
            finish();
            return;
        }
        // Split detection is asked only for ZIP, so a .rar, for example, always leaves isSplit
        // false and the merge button hidden.
        isSplit = fmt == ArchiveFormat.ZIP && ZipManager.isSplitArchive(zipPath);
        binding.tvMerge.setVisibility(isSplit ? View.VISIBLE : View.GONE);
        previewZip(zipPath);
    }

    /**
     * Returns false for folders, missing files and unreadable files, and when File throws, e.g. a
     * null path gives a NullPointerException that is caught.
     */
    private static boolean canRead(String path) {
        try {
            File f = new File(path);
            return f.isFile() && f.canRead();
        } catch (Exception e) {
            return false;
        }
    }

    private void showUnreadableDialog(String path) {
        // 单独识别其他应用的 Android/data 私有目录
        boolean isPrivate = path != null && path.contains("/Android/data/");
        CustomerDialog dialog = new CustomerDialog();
        dialog.setTitle("无法打开这个文件");
        String msg = isPrivate
                ? "这个压缩包存放在其他应用的私有目录中。从 Android 11 开始，" +
                "系统不允许任何应用读取该目录，即使已获得「所有文件访问权限」也不行。\n\n" +
                "请回到存放它的那个应用（如微信、QQ），点开这个文件后选择「用其他应用打开」，" +
                "再选择本应用。"
                : "文件可能已被移动、删除，或当前没有读取它的权限。\n\n" +
                "请确认文件仍然存在，并在系统设置中确认已授予本应用「所有文件访问权限」。";
        dialog.setContent(msg);
        dialog.setCancelName("");
        dialog.setSureName("知道了");
        dialog.setDialogClickListener(new CustomerDialog.DialogClickListener() {
            @Override
            public void cancelClick() {
                finish();
            }

            @Override
            public void sureClick() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "unreadable");
    }

    /** 刷新「解压」按钮文字：多选模式下显示已选数量。 */
    private void refreshUnzipLabel() {
        if (previewAdapter.isSelectionMode()) {
            // For example, 3 selected gives 解压所选(3), and 0 selected gives 解压所选 with no count.
            int n = previewAdapter.getSelectedCount();
            binding.tvUnzip.setText(n > 0 ? "解压所选(" + n + ")" : "解压所选");
        } else {
            binding.tvUnzip.setText("解压");
        }
    }

    /** 多选模式下：把勾选的条目从预览目录拷贝到内置解压目录（我的文件）。 */
    private void extractSelected() {
        // The list is read on the UI thread before the worker starts, so later selection changes
        // don't affect this run.
        ArrayList<File> selected = previewAdapter.getSelectedFiles();
        if (selected.isEmpty()) {
            ToastUtils.show("请先勾选要解压的文件");
            return;
        }
        showBusy("正在解压...");
        new Thread(() -> {
            int ok = 0;
            for (File src : selected) {
                try {
                    // 预览目录下的条目：相对路径以预览根为基准
                    String rel = src.getPath().startsWith(previewPath)
                            ? src.getPath().substring(previewPath.length())
                            : src.getName();
                    // Example: previewPath + "/docs/a.txt" gives rel "/docs/a.txt" and dest
                    // DECOMPRESS_PATH + "/docs/a.txt", so the archive's folder layout is kept.
                    File dest = new File(DECOMPRESS_PATH + rel);
                    // ok counts top-level selections only. A directory counts as copied only when
                    // its target exists and every child was copied.
                    if (copyRecursive(src, dest)) ok++;
                } catch (Exception e) {
                    // A thrown copy error is only logged; that entry is skipped and not counted.
                    Log.e("ZipPreview", "拷贝失败: " + src.getPath(), e);
                }
            }
            final int finalOk = ok;
            final int total = selected.size();
            runOnUiThread(() -> {
                dismissBusy();
                // With zero successes it stops here, posts no event and stays in selection mode,
                // while a partial success still posts UnPackSuccess.
                if (finalOk == 0) {
                    ToastUtils.show("解压失败");
                    return;
                } else if (finalOk == total) {
                    ToastUtils.show("已解压 " + finalOk + " 项，请在我的文件查看");
                } else {
                    ToastUtils.show("解压完成 " + finalOk + "/" + total + " 项，其余失败");
                }
                EventBus.getDefault().post(new UnPackSuccess());
                // 解压后退出多选模式，重置按钮状态
                previewAdapter.setSelectionMode(false);
                // Resetting the label and merge button mirrors the toolbar toggle with turnOn
                // false.
                binding.toolbar.tvAction.setText("选择");
                binding.tvMerge.setVisibility(isSplit ? View.VISIBLE : View.GONE);
            });
        }).start();
    }

    /** 递归拷贝文件/目录到目标路径；成功返回 true。 */
    private boolean copyRecursive(File src, File dest) throws Exception {
        // A folder's result is the AND of all its children. Because &= does not short-circuit,
        // every child is still attempted after a failure.
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs()) return false;
            File[] kids = src.listFiles();
            // listFiles returns null on an I/O error: nothing of the folder was copied.
            if (kids == null) return false;
            boolean all = true;
            for (File child : kids) all &= copyRecursive(child, new File(dest, child.getName()));
            return all;
        }
        File parent = dest.getParentFile();
        // A file needs its parent folder. A null parent, as with a bare name, skips folder
        // creation.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing target, so a repeated extraction overwrites
            // earlier copies.
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            return true;
        } finally {
            // Both streams close even when the copy throws, and the exception then reaches the
            // catch in extractSelected.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** 合并 .z01/.z02/... 分卷为完整 zip，输出到打包目录。 */
    private void mergeSplit(String anyPart) {
        // The regex strips only a final .zip, ignoring case, e.g. "backup.ZIP" gives base "backup"
        // and output PACK_PATH + "backup_合并.zip"; other names keep their full name.
        String base = new File(anyPart).getName().replaceAll("(?i)\\.zip$", "");
        String output = com.rallalio.mycompress.util.Constants.PACK_PATH + base + "_合并.zip";
        File outDirFile = new File(com.rallalio.mycompress.util.Constants.PACK_PATH);
        if (!outDirFile.exists() && !outDirFile.mkdirs()) {
            ToastUtils.show("输出目录创建失败");
            return;
        }
        // Progress is ignored; the busy dialog opens in onStart and closes in onFinish.
        ZipManager.mergeSplit(anyPart, output, new com.leo618.zip.IZipCallback() {
            @Override public void onStart() { showBusy("正在合并..."); }
            @Override public void onProgress(int percentDone) { }
            @Override public void onFinish(boolean success) {
                dismissBusy();
                if (success) {
                    ToastUtils.show("合并完成，请在我的文件查看");
                    EventBus.getDefault().post(new ZipSucess());
                } else {
                    ToastUtils.show("合并失败：" + ZipManager.getLastError());
                }
            }
        });
    }

    // ---- 拷贝外部文件用的 loading ----
    private LDialog copyLoading;
    /**
     * The copy and busy helpers share the single copyLoading field, so a second showBusy replaces
     * the reference and dismissBusy closes only the latest dialog.
     */
    private void showCopyLoading() { showBusy("正在读取文件..."); }
    private void dismissCopyLoading() { dismissBusy(); }

    /**
     * 通用 loading。弹不出来时只记录日志，不影响后续流程。
     */
    private void showBusy(String title) {
        try {
            copyLoading = LDialog.newInstance(this, R.layout.loading_dialog);
            TextView titleView = copyLoading.getView(R.id.title);
            // The title is set only when the layout provides that view.
            if (titleView != null) titleView.setText(title);
            copyLoading.show();
        } catch (Exception e) {
            Log.e("ZipPreview", "loading 弹不出来不算错，继续往下走", e);
        }
    }

    private void dismissBusy() {
        try {
            // The isShowing check skips a dialog that never appeared, and any exception from
            // dismissing is ignored.
            if (copyLoading != null && copyLoading.isShowing()) copyLoading.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * 把外部 URI（常为 content://）的文件流拷贝到应用缓存目录，返回本地绝对路径；失败返回 null。
     */
    private String copyToCache(Uri uri) {
        // 优先使用解析出的真实文件名，保留原始后缀
        String name = queryDisplayName(uri);
        // The fallback name gives a nameless stream a .zip suffix, e.g. shared_ followed by the
        // current milliseconds.
        if (TextUtils.isEmpty(name)) name = "shared_" + System.currentTimeMillis() + ".zip";
        // 只取文件名部分，避免名字中的路径跳出缓存目录
        name = new File(name).getName();
        // Every copy goes into cache/incoming, which is emptied below before each new copy so old
        // shared files don't pile up.
        File dir = new File(getCacheDir(), "incoming");
        if (!dir.exists() && !dir.mkdirs()) return null;
        // 清掉旧的缓存文件
        File[] olds = dir.listFiles();
        if (olds != null) for (File f : olds) f.delete();
        File out = new File(dir, name);
        InputStream in = null;
        OutputStream outStream = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A null stream from the resolver counts as failure, just like an exception.
            if (in == null) return null;
            outStream = new FileOutputStream(out);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) outStream.write(buf, 0, len);
            // Flushing before returning makes sure the path is handed back only after all bytes
            // were written.
            outStream.flush();
            // A non-null path means success; null makes startResolveIncoming show a toast and
            // finish.
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.e("ZipPreview", "复制外部文件失败: " + uri, e);
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(outStream);
        }
    }

    /** 读取 content:// URI 的原始显示名（带后缀）。查不到时退回 URI 末段，仍没有则返回 null。 */
    private String queryDisplayName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // An index of -1 means the column is absent, so it falls through to the URI's last
                // path segment.
                if (idx >= 0) return cursor.getString(idx);
            }
        } catch (Exception e) {
            Log.e("ZipPreview", "读取文件名失败: " + uri, e);
        } finally {
            // The cursor is closed on every path, including after an early return from inside the
            // try.
            if (cursor != null) cursor.close();
        }
        String seg = uri.getLastPathSegment();
        // getName keeps only the part after the last separator, so a segment such as "a/b.zip"
        // becomes "b.zip".
        return seg != null ? new File(seg).getName() : null;
    }

    /**
     * Accepts null and swallows close errors, so one finally block can close both streams even if
     * the first close fails.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 解压文件
     */
    private void unZip(String path) {
        // An encrypted archive asks for a password first and extracts only from the dialog
        // callback; otherwise an empty password is passed.
        if (ArchiveManager.isEncrypted(path)) askPassword(password -> doUnzip(path, password));
        else doUnzip(path, "");
    }

    private void askPassword(ZipPasswordDialog.PasswordCallback callback) {
        ZipPasswordDialog dialog = new ZipPasswordDialog();
        dialog.setPasswordCallback(callback);
        dialog.show(getSupportFragmentManager(), "zipPassword");
    }

    /**
     * Writes into DECOMPRESS_PATH, and the failure message comes from ArchiveManager.getLastError
     * for the same path. An exception thrown while starting is only printed, so the user sees no
     * message.
     */
    private void doUnzip(String path, String password) {
        try {
            ArchiveManager.extract(path, DECOMPRESS_PATH, password, new IZipCallback() {

                @Override
                public void onStart() {
                    Log.e("mxyang", "onStart");
                }

                @Override
                public void onProgress(int percentDone) {
                    Log.e("mxyang", "onProgress->" + percentDone);
                }

                @Override
                public void onFinish(boolean isSuccess) {
                    Log.e("mxyang", "onFinish");
                    if (isSuccess) {
                        ToastUtils.show("解压完成，请在我的文件查看");
                        EventBus.getDefault().post(new UnPackSuccess()); // 全局刷新 我的文件界面
                    } else {
                        ToastUtils.show("解压失败：" + ArchiveManager.getLastError(path));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预览解压
     */
    private void previewZip(String path) {
        // Uses the same password gating as unZip, but extracts into the preview folder instead.
        if (ArchiveManager.isEncrypted(path)) askPassword(password -> doPreview(path, password));
        else doPreview(path, "");
    }

    /**
     * On success the folder listing is built. On failure the partial preview folder is deleted
     * before the error is reported, so no half-extracted entries get listed.
     */
    private void doPreview(String path, String password) {
        try {
            ArchiveManager.extract(path, previewPath, password, new IZipCallback() {

                @Override
                public void onStart() {
                    Log.e("mxyang", "onStart");
                }

                @Override
                public void onProgress(int percentDone) {
                    Log.e("mxyang", "onProgress->" + percentDone);
                }

                @Override
                public void onFinish(boolean isSuccess) {
                    Log.e("mxyang", "onFinish");
                    if (isSuccess) {
                        initPreviewData();
                    } else {
                        FileUtils.deleteDirectory(previewPath);
                        ToastUtils.show("预览失败：" + ArchiveManager.getLastError(path));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets browsing to the preview root: a fresh stack whose only entry is previewPath, from
     * which folder clicks build deeper paths.
     */
    private void initPreviewData() {
        mFilesArray = FileUtils.filterSortFileByName(previewPath, true);
        mFileList.clear();
        mFileList.addAll(Arrays.asList(mFilesArray));
        mRootPath = previewPath;
        mNowPathStack = new Stack<>();
        mNowPathStack.push(mRootPath);
        FileUtils.getNowStackPathString(mNowPathStack);
        previewAdapter.updateFileList(mFileList);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from regToWx and deletes the preview folder, so extracted
        // preview files don't outlive the screen.
        super.onDestroy();
        unregisterReceiver(wxRefreshReceiver);
        FileUtils.deleteDirectory(previewPath);
    }
}
