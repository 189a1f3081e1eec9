/*
 * Two download paths. downloadApkViaBrowser hands the URL to a browser. DownloadManager downloads
 * end in DownloadCompleteReceiver, which maps the finished id back to an apk name through
 * FloatViewManager's record, rebuilds the file path with getLocalFileName and passes the file to
 * installApk. installApk looks the file up among DownloadManager's successful downloads to get a
 * URI the installer can open.
 */
package com.obnofen.sdk.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUriExposedException;

import com.obnofen.sdk.manager.FloatViewManager;

import java.io.File;

/**
 * Game apk downloads started from the float window's web page.
 */
public class DownloadApkUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Opens the URL in a browser, which then downloads the file.
     */
    public static void downloadApkViaBrowser(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    /**
     * Absolute path of the apk in the public Downloads directory, where DownloadManager stores
     * it (Request.setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, apkName)).
     */
    public static String getLocalFileName(String apkName) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, apkName).getAbsolutePath();
    }

    /**
     * Starts the package installer for the file, through the content URI of the DownloadManager
     * download that wrote it. From Android 7 on a file:// URI may not be handed out
     * (FileUriExposedException, only logged), so it is the fallback for a file that DownloadManager
     * does not know.
     */
    public static void installApk(Context context, File apk) {
        Uri apkUri = null;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only successful downloads are searched; try-with-resources closes the cursor even when a
        // lookup throws.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL))) {
            while (apkUri == null && cursor != null && cursor.moveToNext()) {
                String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                // Matching is by path: a local URI whose path equals the file's absolute path,
                // such as the one getLocalFileName built, selects that download's row.
                if (localUri != null && apk.getAbsolutePath().equals(Uri.parse(localUri).getPath())) {
                    apkUri = downloadManager.getUriForDownloadedFile(cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)));
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        // Reached when no row matched or the query failed; the file URI is then used as is.
        if (apkUri == null) {
            apkUri = Uri.fromFile(apk);
        }
        Logger.log("installApk , uri : " + apkUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkUri, APK_MIME_TYPE);
        // The read grant lets the installer open a content URI. NEW_TASK is needed because the
        // context may not be an Activity, as when this is called from the receiver.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (FileUriExposedException e) {
            Logger.error(e);
        } catch (ActivityNotFoundException e) {
            Logger.error(e);
        }
    }

    /**
     * Installs an apk once the download that FloatWindowWebViewDialog enqueued has finished.
     * Declared in the manifest for DownloadManager.ACTION_DOWNLOAD_COMPLETE. Downloads that are
     * not in FloatViewManager's record are ignored; a finished one is removed from the record, so
     * the same apk can be downloaded again if it failed.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions reaching the receiver are ignored.
            if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }
            // A missing extra gives -1, which goes through the same record lookup.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Removed before the file check, so an id leaves the record even when its file turns
            // out to be missing.
            String apkName = FloatViewManager.getInstance().getApkDownloadRecord().remove(downloadId);
            if (apkName == null) {
                return;
            }

            File apkFile = new File(getLocalFileName(apkName));
            Logger.log("download:下载结束, id = " + downloadId + " , apk = " + apkFile + " , exists = " + apkFile.exists());
            if (!apkFile.exists()) {
                return;
            }
            installApk(context, apkFile);
        }
    }

}
