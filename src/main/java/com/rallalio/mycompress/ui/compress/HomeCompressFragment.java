/*
 * Runs the home compression screen: a horizontal title strip picks one of three child pages, and a
 * compress button zips the files held by the shared CompressSelectedManager. A button press checks
 * login, then that the selection is not empty, then VIP status; non-members get a trial dialog.
 * Both routes end in a name dialog whose result goes to zipFolder when a folder path is set, or to
 * zipFile otherwise. Both zip methods write under Constants.PACK_PATH, record the one-time use in
 * SPUtils and post ZipSucess on EventBus. regToWx must run before wxLogin, since it creates the
 * api field that wxLogin reads.
 */
package com.rallalio.mycompress.ui.compress;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.liys.dialoglib.LDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.VipCenterActivity;
import com.rallalio.mycompress.bean.HomeTitleBean;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.databinding.FragmentHomeBinding;
import com.rallalio.mycompress.dialog.NoVipUseDialog;
import com.rallalio.mycompress.dialog.SetZipNameDialog;
import com.rallalio.mycompress.login.LoginActivity;
import com.rallalio.mycompress.ui.compress.document.DocumentFragment;
import com.rallalio.mycompress.ui.compress.img.CompressImgFragment;
import com.rallalio.mycompress.ui.compress.localfile.LocalFileFragment;
import com.rallalio.mycompress.ui.compress.qq.QQFragment;
import com.rallalio.mycompress.ui.compress.video.HomeCompressVideoFragment;
import com.rallalio.mycompress.ui.compress.wechat.WechatFragment;
import com.rallalio.mycompress.util.CompressSelectedManager;
import com.rallalio.mycompress.util.Constants;
import com.rallalio.mycompress.util.PermissionUtil;
import com.rallalio.mycompress.util.QqUtils;
import com.rallalio.mylibrary.base.BaseFragment;
import com.rallalio.mylibrary.util.SPUtils;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeCompressFragment extends BaseFragment<FragmentHomeBinding> {

    /**
     * Tab titles, in the same order as positions 0 to 2 in the item click switch; initTitle fills
     * the list before the adapter receives it.
     */
    private List<HomeTitleBean> titles = new ArrayList<>();
    private HomeCompressTitleAdapter adapter;

    private Fragment compressImgFragment = CompressImgFragment.newInstance("img");
    private Fragment compressVideoFragment = HomeCompressVideoFragment.newInstance("video");
    private Fragment localFileFragment = LocalFileFragment.newInstance();
    /**
     * Child fragment now shown in R.id.container; it stays null until the first switchFragment
     * call.
     */
    private Fragment currentFragment;
    private Fragment documentFragment = DocumentFragment.newInstance();
    private Fragment wechatFragment = WechatFragment.newInstance();
    private Fragment qqFragment = QQFragment.newInstance();
    private String currentPage="img";

    @Override
    protected void init() {
        // The order matters: titles must exist before setList, regToWx must create api before any
        // login path, and addFragment runs last to show the image page, which matches the first
        // title that initTitle marks as selected.
        initTitle();
        regToWx();
        adapter = new HomeCompressTitleAdapter();
        adapter.setList(titles);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerview.setAdapter(adapter);
        initListener();
        checkPermissions();
        addFragment();
    }

    private void checkPermissions() {
        PermissionUtil.checkPermission(requireActivity(), new  PermissionUtil.PermissionInterface(){

            @Override
            public void isTrue() {

            }

        });
    }

    private void initListener() {
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                changeState(position);
                switch (position) {
                    case 0:
                        currentPage = "img";
                        switchFragment(compressImgFragment);
                        break;
                    case 1:
                        currentPage = "video";
                        switchFragment(compressVideoFragment);
                        break;
                    case 2:
                        currentPage = "local";
                        switchFragment(localFileFragment);
                        break;

                }
            }
        });
        ZipManager.debug(true);
        // A logged-out user only gets the login dialog; nothing is zipped until a later press
        // after logging in.
        binding.compressButton.setOnClickListener(view -> {
            if (!SPUtils.isLogin(requireActivity())) {
                login();
                return;
            }
            ArrayList<File> files = CompressSelectedManager.getInstance().getSelectedList();
            String folderPath = CompressSelectedManager.getInstance().getFolderPath();
            if (files.size() <= 0) {
                ToastUtils.show("请选择压缩文件");
                return;
            }
            // Members zip straight away; others go through showUseOnceDialog, whose trial button
            // also ends in zip.
            if (SPUtils.isVip(requireActivity())){
                zip();
            }else {
                showUseOnceDialog();
            }
        });
    }

    private void showUseOnceDialog() {
        NoVipUseDialog dialog = new NoVipUseDialog();
        dialog.setContentString("非会员只能试用一次哦");
        dialog.setCancelText("试用");
        dialog.setSureText("开通VIP");
        dialog.setDialogClickInterface(new NoVipUseDialog.DialogClickInterface() {
            @Override
            public void cancelIsClick() {
                // The trial choice goes on to zip, while the other button opens the VIP center
                // without zipping anything.
                zip();
            }

            @Override
            public void sureIsClick() {
                startActivity(new Intent(requireActivity(),VipCenterActivity.class));
            }
        });
        dialog.show(getParentFragmentManager(),"vip");
    }

    /**
     * Reads the selection again instead of taking it from the caller, so it also serves the trial
     * path started from the dialog; an empty list stops here with a toast.
     */
    private void zip() {
        ArrayList<File> files = CompressSelectedManager.getInstance().getSelectedList();
        String folderPath = CompressSelectedManager.getInstance().getFolderPath();

        if (files.size() <= 0) {
            ToastUtils.show("请选择压缩文件");
            return;
        }
        showZipNameDialog(files, folderPath);
    }

    private void showZipNameDialog(ArrayList<File> files, String folderPath) {
        SetZipNameDialog dialog = new SetZipNameDialog();
        // The default name is the current time in whole seconds, e.g. 1234567 ms gives "1234".
        dialog.setEditContent(System.currentTimeMillis() / 1000 + "");
        dialog.setRenameCompleteCallback(new SetZipNameDialog.RenameCompleteCallback() {
            @Override
            public void renameComplete(String newNamePath, String password, long splitSize, int level) {
                // A non-empty folder path means a whole folder was picked, so only the first
                // selected file's path goes to zipFolder; otherwise the full list goes to zipFile.
                if (!TextUtils.isEmpty(folderPath)) {
                    zipFolder(files.get(0).getPath(), newNamePath, password, splitSize, level);
                } else {
                    zipFile(files, newNamePath, password, splitSize, level);
                }
            }
        });
        dialog.show(getParentFragmentManager(), "setZip");
    }

    /**
     * Zips the folder at path into Constants.PACK_PATH + destPath + ".zip", so the name "1234"
     * ends up as PACK_PATH + "1234.zip". The callbacks show a loading dialog on start and close it
     * on finish; progress is only logged.
     */
    private void zipFolder(String path, String destPath, String password, long splitSize, int level) {
        //压缩文件夹调用
        ZipManager.zip(path,
                Constants.PACK_PATH + destPath + ".zip", // 压缩文件所放路径和名称，需新增.zip后缀
                password,
                splitSize,
                level,
                new IZipCallback() {
                    @Override
                    public void onStart() {
                        Log.e("zipdebug", "onStart");
                        showLoadingDialog(R.layout.loading_dialog, "正在压缩...");
                    }

                    @Override
                    public void onProgress(int percentDone) {
                        Log.e("zipdebug", "onProgress->" + percentDone);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        dismissDialog();
                        if (success) {
                            // Success records that the single trial has been used and posts
                            // ZipSucess for any subscriber.
                            SPUtils.setHasUseOnce(requireActivity(), true);
                            EventBus.getDefault().post(new ZipSucess());
                            Log.e("zipdebug", "onFinish");
                            // A split size of 64 * 1024 = 65536 or more selects the split-volume
                            // message; for example, 0 or 1000 gives the plain one.
                            ToastUtils.show(splitSize >= 64 * 1024 ? "压缩完成（已分卷），请在我的文件查看" : "压缩完成,请在我的文件进行查看");
                        } else {
                            Log.e("zipdebug", "false");
                            // On failure the toast appends ZipManager.getLastError, so the user
                            // sees the library's reason.
                            ToastUtils.show("压缩失败：" + ZipManager.getLastError());
                        }

                    }
                });
    }

    /**
     * Follows the same flow as zipFolder but for a file list. On success it also calls gotoMyFile
     * on the host, so the host activity must be a MainActivity or the cast throws.
     */
    private void zipFile(ArrayList<File> files, String destPath, String password, long splitSize, int level) {
        ZipManager.zip(files,
                Constants.PACK_PATH + destPath + ".zip",// 压缩文件所放路径和名称
                password,
                splitSize,
                level,
                new IZipCallback() {
                    @Override
                    public void onStart() {
                        Log.e("zipdebug", "onStart");
                        showLoadingDialog(R.layout.loading_dialog, "正在压缩...");
                    }

                    @Override
                    public void onProgress(int percentDone) {
                        Log.e("zipdebug", "onProgress->" + percentDone);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        dismissDialog();
                        if (success) {
                            SPUtils.setHasUseOnce(requireActivity(), true);
                            Log.e("zipdebug", "onFinish");
                            ((MainActivity) requireActivity()).gotoMyFile();
                            EventBus.getDefault().post(new ZipSucess());
                            ToastUtils.show(splitSize >= 64 * 1024 ? "压缩完成（已分卷），请在我的文件查看" : "压缩完成,请在我的文件进行查看");
                        } else {
                            Log.e("zipdebug", "false");
                            ToastUtils.show("压缩失败：" + ZipManager.getLastError());
                        }
                    }
                });
    }

    private void addFragment() {
        switchFragment(compressImgFragment);

    }

    private void switchFragment(Fragment fragment) {
        // Picking the fragment already shown does nothing, so no empty transaction is committed.
        if (currentFragment == fragment) return;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        if (fragment.isAdded()) {
            // 使用 show() 显示，不会触发生命周期
            transaction.show(fragment);
        } else {
            // 使用 add() 添加，会触发生命周期函数
            // 这里需要注意，add 需要保证每个 fragment 不是同一个对象，否则报错已经被添加
            transaction.add(R.id.container, fragment, fragment.getClass().getName());
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, though the change may then be lost on restore; currentFragment is updated at
        // once, even though the commit runs later.
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    private void changeState(int position) {
        // Marks only the item at position as selected and every other item as unselected, then
        // redraws the whole list, since two rows can change.
        for (int i = 0; i < titles.size(); i++) {
            if (i==position){
                titles.get(i).setSelected(true);
            }else {
                titles.get(i).setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initTitle() {
        titles.add(new HomeTitleBean("图片", true));
        titles.add(new HomeTitleBean("视频",false));
        titles.add(new HomeTitleBean("本地文件", false));

    }

    /**
     * Kept as a field so the click listener can dismiss it; each login call replaces it with a new
     * dialog.
     */
    LDialog dialog;

    private void login() {
        dialog = LDialog.newInstance(requireActivity(), R.layout.login_dialog)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new LDialog.DialogOnClickListener() {
                    @Override
                    public void onClick(View v, LDialog lDialog) {
                        int id = v.getId();
                        // Each of the three options starts its own login flow and then dismisses
                        // the dialog.
                        if (id == R.id.wxLogin) {
                            //微信登录
                            wxLogin();
                            dialog.dismiss();
                        } else if (id == R.id.phoneLogin) {
                            startActivity(new Intent(requireActivity(), LoginActivity.class));
                            dialog.dismiss();
                        } else if (id == R.id.qqLogin) {
                            QqUtils.getInstance().login(requireActivity());
                            dialog.dismiss();
                        }
                    }
                }, R.id.wxLogin, R.id.phoneLogin, R.id.qqLogin);
        dialog.show();
    }

    private IWXAPI api;
    private BroadcastReceiver wxRefreshReceiver;

    public void wxLogin() {
        // Stops with a long toast when api reports that the WeChat client is not installed.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(requireActivity(), "您还未安装微信客户端！", Toast.LENGTH_LONG).show();
            return;
        }
        // Builds an auth request with the user-info scope and hands it to the WeChat client
        // through api.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void regToWx() {
        api = WXAPIFactory.createWXAPI(requireActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // The receiver registers the app again each time the WeChat refresh broadcast arrives. It
        // is kept in wxRefreshReceiver so onDestroyView can unregister it, and
        // RECEIVER_NOT_EXPORTED keeps it unexported.
        ContextCompat.registerReceiver(requireActivity(), wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // init registers the receiver again with each new view.
        requireActivity().unregisterReceiver(wxRefreshReceiver);
        super.onDestroyView();
    }
}
