/*
 * Downloads the APK links that page JavaScript sends, one at a time, and reports progress to a
 * listener that drives a progress dialog. downloadUrls starts a new batch or appends to the
 * running one. download takes the head of the queue, and each completion callback calls it again
 * until the queue is empty. Both methods and the callbacks share the batch counters, and the
 * dialog is hidden with the success and failure totals.
 */
package com.talrotia.gameclubandroid.tool;

import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

/**
 * Android webview JS的接口监听
 */

public class WebviewJs {

    AppCompatActivity context;

    /**
     * Links still waiting; each is removed just before its download starts, so this holds only
     * files not yet begun.
     */
    ArrayList<String> apkUrls = new ArrayList<String>();
    int finishApk = 0;
    int failedApk = 0;
    /**
     * Total APKs in the current batch; a batch counts as running while finished plus failed is
     * below this, e.g. 1 + 0 < 3.
     */
    int maxSize = 0;
    private WebviewJs.IWebViewJs mListener;

    public WebviewJs(AppCompatActivity ctx, WebviewJs.IWebViewJs listener) {
        this.context = ctx;
        this.mListener = listener;
    }



    public interface IWebViewJs {
        public void showProgressHUD(String msg);
        public void setProgressHUD(int progress);
        public void hideProgressHUD(int successNum,int failedNum);
    }

    @JavascriptInterface
    public void downloadUrls(String[] urls) {
        System.out.println("JS调用了Android的hello方法");
        // A call during a batch adds its APKs to that batch's queue.
        boolean running = finishApk + failedApk < maxSize;
        if (!running) {
            apkUrls = new ArrayList<>();
            finishApk = 0;
            failedApk = 0;
            maxSize = 0;
        }

        for (String item:urls){
            // Any link containing .apk anywhere is kept and the rest are dropped, so a call with
            // no such link and no running batch starts nothing.
            if (item.contains(".apk")){
                apkUrls.add(item);
                maxSize++;
            }
        }

        if (!running && apkUrls.size() > 0){
            download();
        }
    }

    // Downloads the queued APKs one after another; the progress dialog is hidden only after the last one
    public void download() {
        if (apkUrls.size() > 0) {


            String url = apkUrls.get(0);
            // Numbers the file as completed count plus one, e.g. after one success and one failure
            // in a batch of 3 it shows 3/3.
            String msg = "正在下載" + (finishApk + failedApk + 1) + "/" + maxSize;
            apkUrls.remove(0);


            mListener.showProgressHUD(msg);

            DownloadUtil.get().download(url, "download", new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloadSuccess(String filePath) {

                    finishApk++;

                    if (apkUrls.size() == 0) {
                        mListener.hideProgressHUD(finishApk,failedApk);
                    }
                    else {
                        download();
                    }
                }

                @Override
                public void onDownloading(int progress) {

                    mListener.setProgressHUD(progress);
                }

                @Override
                public void onDownloadFailed() {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failedApk++;
                            if (apkUrls.size() == 0) {
                                mListener.hideProgressHUD(finishApk,failedApk);
                            }
                            else {
                                download();
                            }
                        }
                    });
                }
            });
        }
    }
}
