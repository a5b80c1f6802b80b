/*
 * Fetches only the first headSize bytes of a URL on a new thread, then passes a DownloadResult to
 * the listener on that same thread. A failure is reported twice: first onDownloadStatus gets a
 * message and a negative status code, then onDownloadFinished gets a result whose data is null.
 */
package com.valvovel.music.classique_zaman_mp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches the head of a track (its first bytes) over HTTP on a worker thread. */
public class Downloader {

    /** Status codes given to DownloadListener.onDownloadStatus. */
    public static final int STATUS_IO_ERROR = -1;
    public static final int STATUS_HTTP_ERROR = -3;

    public interface DownloadListener {
        void onDownloadFinished(DownloadResult result);

        void onDownloadStatus(String message, int code);
    }

    private final int headSize;

    public Downloader(int headSize) {
        this.headSize = headSize;
    }

    /**
     * Returns at once, and both listener callbacks run on the worker thread rather than the
     * caller's thread.
     */
    public void download(final String url, final DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFinished(fetch(url, listener));
            }
        }).start();
    }

    DownloadResult fetch(String url, DownloadListener listener) {
        // Stays 0 when the connection fails before any response code is read.
        int code = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Asks for bytes 0 through headSize-1, so a headSize of 4096 sends the header
            // bytes=0-4095.
            connection.setRequestProperty("Range", "bytes=0-" + (headSize - 1));
            try {
                code = connection.getResponseCode();
                if (code >= 400) {
                    listener.onDownloadStatus(url + ": HTTP " + code, STATUS_HTTP_ERROR);
                    return new DownloadResult(url, code, null);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Each read asks only for the bytes still missing, so a server that ignores Range
                // and sends the whole file still yields at most headSize bytes, and a shorter file
                // ends the loop at end of stream.
                while (head.size() < headSize && (n = in.read(buffer, 0, Math.min(buffer.length, headSize - head.size()))) > 0) {
                    head.write(buffer, 0, n);
                }
                return new DownloadResult(url, code, head.toByteArray());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            listener.onDownloadStatus(url + ": " + e.getMessage(), STATUS_IO_ERROR);
            return new DownloadResult(url, code, null);
        }
    }
}
