/*
 * Shows an animated web-view panel that loads a portal page for the current user and gives page
 * script a JavaScript bridge. initData installs a download handler and then posts the page
 * request. The page's start and finish events toggle the shared loading dialog, and closing goes
 * through UiManager. The nested bridge, created in getJSBridge, lets the page change auto-login,
 * download or install an apk, switch accounts and show toasts. It reaches the dialog only through
 * a weak reference that dismiss clears. Entry and exit animations follow screen orientation, and
 * the window is removed only after the exit animation ends.
 */
package com.obnofen.sdk.ui.floatwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obnofen.sdk.manager.ChannelManager;
import com.obnofen.sdk.manager.FloatViewManager;
import com.obnofen.sdk.manager.HgAccountManager;
import com.obnofen.sdk.manager.UiManager;
import com.obnofen.sdk.models.account.UserAccount;
import com.obnofen.sdk.utils.DownloadApkUtils;
import com.obnofen.sdk.utils.Logger;
import com.zennerel.extension.common.models.DialogType;
import com.zennerel.extension.common.ui.base.BaseWebViewDialog;
import com.zennerel.extension.common.utils.CommonFunctionUtils;
import com.zennerel.extension.common.utils.DeviceUtils;
import com.zennerel.extension.common.utils.Md5Util;
import com.zennerel.extension.common.utils.ScreenUtils;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowWebViewDialog extends BaseWebViewDialog {
    FloatWindowJSBridge mJSBridge;

    public FloatWindowWebViewDialog(Activity activity) {
        super(activity, DialogType.FloatMain);
    }

    private void loadPage() {
        UserAccount curUser = HgAccountManager.getInstance().getUserAccount();
        String username = curUser == null ? "" : curUser.getUserName();
        String token = curUser == null ? "" : curUser.getSid();
        // Builds a query string that starts with '&'. It holds the logged-in user's name and sid
        // (both empty when nobody is logged in), the configured app id, the device id and a
        // signature over the page type, user and sid. uBtn=1 is then appended and the string is
        // posted to the portal URL.
        String dynamicParams = String.format(
                "&username=%s&sid=%s&appid=%s&deviceId=%s&sign=%s",
                username, token, ChannelManager.getInstance().getConfigInfo().getAppId(),
                DeviceUtils.getDeviceId(mActivity),
                CommonFunctionUtils.getSignFloat("new_user", username, token));

        dynamicParams += "&uBtn=1";
        String url = String.format("https://portal.example/sdk_turn_url.php?type=%s","new_user");
        Logger.log("Url : " + url);
        postRequest(url, dynamicParams);
    }

    private void setDownloadListener(){
        // Page-triggered downloads are opened with an explicit component for the stock browser. If
        // starting it throws, for example because that activity is absent, the URL is handed to
        // DownloadApkUtils instead.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.log("download:开始下载");
                try {
                    Uri uri = Uri.parse(url);
                    Logger.log("NotSupportURL:" +uri.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
                    mWebView.getContext().startActivity(intent);
                } catch (Exception e) {
                    Logger.log("DownLoadError:"+e);
                    DownloadApkUtils.downloadApkViaBrowser(mActivity, url);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The bridge is detached first, so script calls that arrive during the exit animation find
        // no host and return early.
        if (mJSBridge != null) {
            mJSBridge.recycle();
        }

        String animName;
        if (ScreenUtils.isScreenPortrait(mActivity)) {
            animName = "hg6kw_anim_dialog_bottom_out";
        } else {
            animName = "hg6kw_anim_dialog_left_out";
        }
        Animation anim = AnimationUtils.loadAnimation(mActivity, loadAnim(animName));
        rootView.startAnimation(anim);
        // The real dismissal waits for the animation to end; calling super.dismiss at once would
        // remove the window before the slide-out is seen.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatWindowWebViewDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected BaseJSBridge getJSBridge() {
        // Each call makes a new bridge and stores it in mJSBridge, which dismiss later recycles.
        mJSBridge = new FloatWindowJSBridge("qiqu_float");
        mJSBridge.setDialogRef(this);
        return mJSBridge;
    }

    @Override
    protected int getTitleBarLayoutId() {
        return loadLayout("hg6kw_layout_float_dialog_title_bar");
    }

    @Override
    protected int getTitleBarPosition() {
        // Returns 1 in portrait and 2 in landscape. The same orientation test picks the bottom or
        // left animations in show and dismiss.
        return ScreenUtils.isScreenPortrait(mActivity) ? 1 : 2;
    }

    @Override
    protected void initData() {
        super.initData();
        // The download listener is set before loadPage so that a download started by the first
        // page is already handled.
        setDownloadListener();
        loadPage();
    }

    @Override
    protected void initWidget() {
        initCloseButton();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the close image leads to onPageExit; other clicks are left to the base class.
        if (v == mCloseImageView) {
            onPageExit();
        }
    }

    @Override
    protected void onPageExit() {
        UiManager.getInstance().dismissLoadingDialog();
        UiManager.getInstance().dismissFloatWindowWebDialog();
    }

    @Override
    protected void onPageFinished() {
        UiManager.getInstance().dismissLoadingDialog();
    }

    @Override
    protected void onPageStarted() {
        UiManager.getInstance().showLoadingDialog();
    }

    @Override
    public void show() {
        super.show();

        String animName;
        if (ScreenUtils.isScreenPortrait(mActivity)) {
            animName = "hg6kw_anim_dialog_bottom_in";
        } else {
            animName = "hg6kw_anim_dialog_left_in";
        }
        Animation anim = AnimationUtils.loadAnimation(mActivity, loadAnim(animName));
        // Portrait slides in from the bottom and landscape from the left, mirroring the exit
        // animations chosen in dismiss.
        rootView.startAnimation(anim);
    }

    /**
     * The class is static and holds the dialog only through a WeakReference. The bridge object
     * kept by the web view therefore does not keep the dialog reachable on its own.
     */
    private static class FloatWindowJSBridge extends BaseJSBridge {
        private WeakReference<FloatWindowWebViewDialog> mDialogRef;

        public FloatWindowJSBridge(String bridgeName) {
            super(bridgeName);
        }

        private FloatWindowWebViewDialog getHost() {
            return mDialogRef == null ? null : mDialogRef.get();
        }

        @JavascriptInterface
        public void automaticLogin(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing key counts as true, so {} enables auto-login. Malformed JSON only
                // prints the stack trace and changes nothing.
                boolean isAutoLogin = jsonObject.optBoolean("isAutoLogin", true);
                HgAccountManager.getInstance().updateAutoLoginStatus(isAutoLogin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void downLoadApk(final String apkDownloadUrl) {
            final FloatWindowWebViewDialog host = getHost();
            // Returns early when the dialog is gone, which is always the case after recycle.
            if (host == null || host.mActivity == null) {
                Logger.log("Host is null");
                return;
            }

            if (TextUtils.isEmpty(apkDownloadUrl)) {
                Logger.log("apk download url is empty");
                return;
            }
            Logger.log("apkDownloadUrl = " + apkDownloadUrl);

            // URLs not ending in .apk go to the browser instead of DownloadManager, including ones
            // with a query string after the extension.
            if (!apkDownloadUrl.endsWith(".apk")) {
                //跳转到浏览器去下载
                DownloadApkUtils.downloadApkViaBrowser(host.mActivity, apkDownloadUrl);
                return;
            }

            // The local name is the MD5 of the last path segment plus .apk; for example, a URL
            // ending in /a/game.apk hashes game.apk. With no separator, lastIndexOf gives -1, so
            // the whole URL is hashed.
            String tmpApkNameFromUrl = apkDownloadUrl.substring(apkDownloadUrl.lastIndexOf(File.separatorChar) + 1);
            final String apkName = Md5Util.getMd5String(tmpApkNameFromUrl) + ".apk";
            Logger.log("apkName = " + apkName);

            // The record maps DownloadManager ids to these names. A name already present means
            // that apk was enqueued before, so another download is refused with a toast.
            if (FloatViewManager.getInstance().getApkDownloadRecord().size() > 0
                    && FloatViewManager.getInstance().getApkDownloadRecord().containsValue(apkName)) {
                toast("apk已在下载中");
                return;
            }

            File apkFile = new File(DownloadApkUtils.getLocalFileName(apkName));
            // An apk already saved under that name is installed straight away instead of being
            // downloaded again.
            if (apkFile.exists()) {
                DownloadApkUtils.installApk(host.mActivity, apkFile);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(host.mActivity)
                        .setMessage("您确定要下载此游戏吗？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Logger.log("download:开始下载, apk = " + apkDownloadUrl);
                                DownloadManager downloadmanager = (DownloadManager) host.mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                                Uri uri = Uri.parse(apkDownloadUrl);
                                DownloadManager.Request request = new DownloadManager.Request(uri);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                request.allowScanningByMediaScanner();
                                request.setVisibleInDownloadsUi(true);
                                request.setMimeType("application/vnd.android.package-archive");
                                // The file lands in the public Downloads directory under the
                                // hashed name, the name checked above. Its download id is recorded
                                // so repeat taps are caught by the record check.
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
                                long downloadId = downloadmanager.enqueue(request);
                                FloatViewManager.getInstance().getApkDownloadRecord().put(downloadId, apkName);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                // JavascriptInterface methods run on a background thread, so the dialog is built
                // here but shown on the UI thread.
                host.runOnUiThread(() -> builder.create().show());
            }
        }

        public void recycle() {
            // Clears the reference so every later bridge call sees a null host and returns.
            mDialogRef.clear();
            mDialogRef = null;
        }

        public void setDialogRef(FloatWindowWebViewDialog ref) {
            mDialogRef = new WeakReference<>(ref);
        }

        @JavascriptInterface
        public void switchAccount() {
            FloatWindowWebViewDialog host = getHost();
            if (host == null) {
                return;
            }

            // Runs on the UI thread because it closes the dialog. The switch-login flag is set
            // before logout is called.
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    host.onPageExit();
                    HgAccountManager.getInstance().setSwitchLoginFlag(true);
                    HgAccountManager.getInstance().logout();
                }
            });
        }

        @JavascriptInterface
        public void toast(String msg) {
            Logger.log("调用到了toast");
            FloatWindowWebViewDialog host = getHost();
            if (host == null || host.mActivity == null) {
                return;
            }

            // Posted to the UI thread with the application context, since script can call this on
            // a background thread.
            host.mActivity.runOnUiThread(() -> Toast.makeText(host.mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
        }
    }
}
