/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and streams response bodies to
 * files, reporting progress in whole percent. download enqueues the request and returns at once.
 * The callback then either reports failure or copies the body in 2 KB chunks and reports the
 * file's absolute path.
 */
package com.talrotia.gameclubandroid.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file off the UI thread into a folder under external storage, named after the last
 * segment of its URL. The listener is called on the download's thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    public interface OnDownloadListener {
        public void onDownloadSuccess(String filePath);
        public void onDownloading(int progress);
        public void onDownloadFailed();
    }

    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    // Closes the unread response so its connection is released. No file is
                    // created.
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                // The result of mkdirs is not checked. If the folder cannot be made, the
                // FileOutputStream below throws and the catch reports failure.
                dir.mkdirs();
                // Keeps everything after the last slash, query included: for example
                // ".../app.apk?v=2" becomes "app.apk?v=2".
                File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
                // try-with-resources closes the file, the stream and the response even when the
                // copy throws.
                try (Response res = response;
                     InputStream is = res.body().byteStream();
                     OutputStream fos = new FileOutputStream(file)) {
                    // contentLength is -1 when the server sends no length. The guard below then
                    // skips all progress calls.
                    long total = res.body().contentLength();
                    long sum = 0;
                    byte[] buf = new byte[2048];
                    for (int len; (len = is.read(buf)) != -1;) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // Computed in long so large files cannot overflow. For example,
                            // 1048576 of 2097152 bytes gives 50.
                            listener.onDownloading((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    listener.onDownloadFailed();
                    return;
                }
                // Reached only after the streams have closed, so the file is complete when the
                // listener sees it.
                listener.onDownloadSuccess(file.getAbsolutePath());
            }
        });
    }
}
