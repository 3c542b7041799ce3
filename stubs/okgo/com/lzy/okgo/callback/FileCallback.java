package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Part of the OkGo replacement: saves the answer into destDir under fileName, or the URL's last
 * segment, calling back on the main thread.
 */
public abstract class FileCallback implements Callback {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String destDir;
    private final String fileName;

    public FileCallback(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file, Call call, Response response);

    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
    }

    public void onError(Call call, Response response, Exception e) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        mainHandler.post(() -> onError(call, null, e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // With fileName null this takes only the URL's last path segment, while OkGo first tries
        // the response's Content-Disposition header.
        File file = new File(destDir, fileName != null ? fileName : new File(call.request().url().encodedPath()).getName());
        long total = response.body().contentLength();
        long start = System.currentTimeMillis();
        try (InputStream in = response.body().byteStream()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long size = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    size += n;
                    long current = size;
                    long speed = size * 1000 / Math.max(1, System.currentTimeMillis() - start);
                    mainHandler.post(() -> downloadProgress(current, total, total > 0 ? (float) current / total : 0, speed));
                }
            }
            mainHandler.post(() -> onSuccess(file, call, response));
        } catch (IOException e) {
            mainHandler.post(() -> onError(call, response, e));
        }
    }
}
