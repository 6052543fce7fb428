/*
 * Started service that downloads the file at the url extra on a background thread into app
 * storage. Back on the main thread it then either opens the system installer on the file or shows
 * a failure toast, and stops itself in both cases. One downloading flag, read and written only on
 * the main thread, turns away repeat start requests while a transfer runs.
 */
package com.gallevan.communityapp.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.gallevan.communityapp.util.Dlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后交给系统安装程序
 * 启动参数：url 安装包地址，version 当前版本名
 */
public class UpdateService extends Service {

    private static final String APK_NAME = "communityapp_update.apk";

    /**
     * Bound to the main looper so the result runnable posted from the worker thread runs on the UI
     * thread, where the toast, startActivity and the flag are handled.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean downloading = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a download already under way ends the request at once; START_NOT_STICKY
        // keeps the system from restarting the service with a null intent after killing it.
        if (intent == null || downloading) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        Dlog.e("下载新版本：" + url + "，当前版本：" + intent.getStringExtra("version"));
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        final File apkFile = new File(dir, APK_NAME);
        // Set before the thread starts, so a second start command that arrives meanwhile is
        // rejected by the check above.
        downloading = true;
        Toast.makeText(this, "正在下载新版本", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = download(url, apkFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading = false;
                        if (success) {
                            install(apkFile);
                        } else {
                            Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                        stopSelf();
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * 下载文件
     */
    private boolean download(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any code other than 200 returns false before the output file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Dlog.e("下载失败，状态码：" + connection.getResponseCode());
                return false;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1, writing only len bytes because the last
            // chunk is usually partial: a 20000-byte body arrives as 8192, 8192, 3616.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            Dlog.e("下载完成：" + file.getAbsolutePath() + "，" + file.length() + " 字节");
            return true;
        } catch (Exception e) {
            Dlog.e("下载失败：" + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 打开安装界面
     */
    private void install(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package-archive MIME type routes the intent to the system installer; NEW_TASK is
        // required because a Service has no activity task to start into.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
