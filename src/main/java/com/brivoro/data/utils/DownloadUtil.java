/*
 * download builds an OkHttp request, stores its Call in a field of the one shared instance and
 * enqueues it. OkHttp's callback thread then streams the body into saveDir/fileName in 8 KB
 * chunks, and every listener call is posted to the main Looper. A bad URL, a network error, a
 * non-2xx status, a missing body, or a folder or write error each ends in onDownloadFailed. cancel
 * reaches only the Call stored last.
 */
package com.brivoro.data.utils;

import android.os.Handler;
import android.os.Looper;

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
import okhttp3.ResponseBody;

/**
 * Downloads a file (the app update) in the background with OkHttp into a folder, reporting the
 * progress in percent, the saved file's path or the failure on the main thread.
 */
public class DownloadUtil {

    public interface OnDownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private static DownloadUtil instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest call; a new download overwrites it without cancelling the earlier one.
     */
    private Call call;

    private DownloadUtil() {
    }

    /**
     * Synchronized so two threads calling it first cannot create two instances, each with its own
     * client.
     */
    public static synchronized DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void download(String url, final String saveDir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException | NullPointerException e) {
            // A null or unparsable url makes the builder throw. The failure is still posted rather
            // than called directly, so the listener hears on the main thread here too.
            mainHandler.post(listener::onDownloadFailed);
            return;
        }
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(listener::onDownloadFailed);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(saveDir, fileName);
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a null body goes to the same catch as I/O errors, which
                    // deletes the target file and reports failure.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    File dir = new File(saveDir);
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // contentLength is -1 when the length is unknown; then no progress is posted,
                    // only success or failure.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (total > 0) {
                                // Multiplying before dividing keeps the percent exact in long
                                // arithmetic: 524288 bytes done of 2097152 gives
                                // 524288*100/2097152 = 25.
                                final int progress = (int) (done * 100 / total);
                                // Posting only when the whole percent changes limits progress
                                // calls to at most 101, starting at 0 because lastProgress begins
                                // at -1.
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    mainHandler.post(() -> listener.onDownloading(progress));
                                }
                            }
                        }
                    }
                    final String path = file.getAbsolutePath();
                    mainHandler.post(() -> listener.onDownloadSuccess(path));
                } catch (IOException e) {
                    // Removes a partial file so a failed download leaves nothing that looks
                    // complete.
                    file.delete();
                    mainHandler.post(listener::onDownloadFailed);
                }
            }
        });
    }

    /** Stops the running download; its listener then gets onDownloadFailed. */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
