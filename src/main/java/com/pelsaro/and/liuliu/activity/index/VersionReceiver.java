/*
 * Checks for, downloads and installs app updates. check sends the current version name to appopen;
 * when the answer has an apk address and newer finds its version greater, the user is asked to
 * confirm, and download queues the apk with DownloadManager and registers a VersionReceiver for
 * that download id. onReceive skips other downloads, unregisters itself, then opens the installer
 * for the finished file or toasts a failure.
 */
package com.pelsaro.and.liuliu.activity.index;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.pelsaro.and.liuliu.BuildConfig;
import com.pelsaro.and.liuliu.util.Alert;
import com.pelsaro.and.liuliu.util.Api;
import com.pelsaro.and.liuliu.util.AppUtil;
import com.pelsaro.and.liuliu.util.HttpTool;
import com.pelsaro.and.liuliu.util.JsonUtil;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * App update: asks the server for the newest version, downloads its apk into the cache's update
 * folder, and opens the installer when the download completes.
 */
public class VersionReceiver extends BroadcastReceiver {

    /**
     * The id from DownloadManager.enqueue; this receiver acts only on the completion broadcast
     * that carries it.
     */
    private final long downloadId;

    /**
     * Instances are made only in download, which passes the queued id.
     */
    private VersionReceiver(long downloadId) {
        this.downloadId = downloadId;
    }

    /**
     * @param manual true when the user asked for the check, who is then also told when the app is
     *               up to date
     */
    public static void check(final Activity activity, final boolean manual) {
        Api.getApi(activity);
        // The version name goes into the query as it is, without encoding.
        String url = Api.url("/v4/version/appopen") + "?type=1&version=" + BuildConfig.VERSION_NAME;
        HttpTool.get(activity, url, new HttpTool.Run() {
            @Override
            public void if100000(JSONObject json) throws Exception {
                JSONObject data = json.getJSONObject("data");
                final String version = JsonUtil.getString(data, "version");
                final String apk = JsonUtil.getString(data, "url");
                // A blank apk address means no update is offered, even when the version is newer.
                if (AppUtil.isNotBlank(apk) && newer(version, BuildConfig.VERSION_NAME)) {
                    Alert.confirm(activity, "发现新版本 " + version + "，是否更新？", new Runnable() {
                        @Override
                        public void run() {
                            download(activity, apk, version);
                        }
                    });
                } else if (manual) {
                    // Automatic checks stay silent when there is nothing new.
                    Alert.alert(activity, "已是最新版本 " + BuildConfig.VERSION_NAME);
                }
            }

            @Override
            public void ifelse(JSONObject json) throws Exception {
                // Server errors are shown only for manual checks.
                if (manual) {
                    Alert.alert(activity, json.getString("msg"));
                }
            }
        });
    }

    /** Compares dotted versions part by part as numbers, e.g. 1.10 is newer than 1.9. */
    private static boolean newer(String version, String current) {
        // A blank server version never counts as newer.
        if (AppUtil.isBlank(version)) {
            return false;
        }
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing part counts as 0, so 1.2 and 1.2.0 are equal; e.g. "1.10" against "1.9"
            // compares 1 with 1, then 10 with 9, and returns true. Equal versions fall through to
            // false.
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            // Non-digits are dropped first, e.g. "3-beta" gives 3; a part with no digits, or a
            // number too large for int, makes parseInt throw and counts as 0.
            return Integer.parseInt(s.replaceAll("[^\\d]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void download(Activity activity, String apk, String version) {
        try {
            File dir = new File(AppUtil.getDiskCacheDir(activity) + "/update");
            // The result of mkdirs is not checked; a folder that already exists is fine.
            dir.mkdirs();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apk));
            request.setTitle("新版本 " + version);
            // The file is named by version, e.g. version 2.1.0 gives update_2.1.0.apk.
            request.setDestinationUri(Uri.fromFile(new File(dir, "update_" + version + ".apk")));
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = dm.enqueue(request);

            // Registered on the application context so the receiver is not tied to the activity,
            // which may be gone when the download ends.
            Context app = activity.getApplicationContext();
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // From TIRAMISU on the export flag is given explicitly; RECEIVER_EXPORTED lets the
            // broadcast sent by the system download manager reach this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                app.registerReceiver(new VersionReceiver(id), filter, Context.RECEIVER_EXPORTED);
            } else {
                app.registerReceiver(new VersionReceiver(id), filter);
            }
            Toast.makeText(activity, "正在下载新版本…", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while queuing falls back to opening the apk address in the browser.
            AppUtil.openUrl(activity, apk);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every registered receiver gets each completion broadcast, so other downloads are
        // skipped; a missing extra reads as -1 and is skipped too.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        // Unregistering first means each receiver handles exactly one download.
        context.unregisterReceiver(this);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = dm.getUriForDownloadedFile(downloadId);
        // DownloadManager gives null when the download did not succeed.
        if (uri == null) {
            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context here is not an activity; the read grant lets the
        // installer open the file.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    /** A byte count in megabytes, e.g. 1572864 gives "1.50M". */
    public static String formatMegabytes(long bytes) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2fM", bytes / 1024.0 / 1024.0);
    }
}
