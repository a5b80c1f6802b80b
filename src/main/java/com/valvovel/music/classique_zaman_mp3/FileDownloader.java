package com.valvovel.music.classique_zaman_mp3;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass for downloading a file from a URL.
 * <p>
 * You can specify the Accept HTTP header and MIME types that must not be downloaded. The passed in
 * intent extras will be rebroadcast as is along with additional parameters.
 * <p>
 * The following intent extras (public static final String fields) can be used with this service:
 * <p>
 * EXTRA_ACCEPT_HEADER - Optionally set the Accept header to this String value.
 * EXTRA_FROM_URI - Required String containing the From URL (location of the file to download).
 * EXTRA_OVERWRITE - Optionally specify that a file should be downloaded if the file exists in the filesystem. Default is true.
 * EXTRA_TIMESTAMP - Optionally specify a timestamp that can be used to identify this download.
 * EXTRA_TO_PATH - Required String containing the To Path (location in file system to save the download to).
 * EXTRA_UNACCEPTABLE_MIME_TYPES - Optionally specify what MIME types should not be downloaded.
 */
public class FileDownloader extends IntentService {

    public static final String ACTION_CANCEL = "com.valvovel.music.classique_zaman_mp3.FileDownloader.action.CANCEL";
    public static final String BROADCAST_CANCELLED = "com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOADED = "com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOADING = "com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_ERROR = "com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_PROGRESS = "com.valvovel.music.classique_zaman_mp3.FileDownloader.broadcast.PROGRESS";
    public static final String EXTRA_ACCEPT_HEADER = "com.valvovel.music.classique_zaman_mp3.extra.ACCEPT_HEADER";
    public static final String EXTRA_ERROR_MESSAGE = "com.valvovel.music.classique_zaman_mp3.extra.ERROR_MESSAGE";
    public static final String EXTRA_FROM_URI = "com.valvovel.music.classique_zaman_mp3.extra.FROM_URI";
    public static final String EXTRA_OVERWRITE = "com.valvovel.music.classique_zaman_mp3.extra.OVERWRITE";
    public static final String EXTRA_PROGRESS_BYTES = "com.valvovel.music.classique_zaman_mp3.extra.PROGRESS_BYTES";
    public static final String EXTRA_TIMESTAMP = "com.valvovel.music.classique_zaman_mp3.extra.TIMESTAMP";
    public static final String EXTRA_TOTAL_BYTES = "com.valvovel.music.classique_zaman_mp3.extra.TOTAL_BYTES";
    public static final String EXTRA_TO_PATH = "com.valvovel.music.classique_zaman_mp3.extra.TO_PATH";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.valvovel.music.classique_zaman_mp3.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String SERVICE_TAG = "FileDownloader";
    /**
     * These fields are written on the main thread (onStartCommand, onDestroy) and read on the
     * IntentService worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile String fromUri;

    ProgressListener progressListener;

    /**
     * A {@link HttpDownloader.Listener} implementation that broadcasts download progress.
     */
    final class ProgressListener implements HttpDownloader.Listener {

        /**
         * The service sets this on cancel or destroy. onProgress hands it back to the downloader
         * on every call.
         */
        volatile boolean cancelled;
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;

        ProgressListener(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }

        @Override
        public final int getChunkSize() {
            // The chunk is 5% of the total, never below 2 MiB. A 100 MB file gives 5 MB chunks,
            // while a 10 MB file gives 2 MiB. Before setTotalBytes is called, totalBytes is 0, so
            // the chunk is 2 MiB. Narrowing the double to int saturates at Integer.MAX_VALUE for
            // very large totals.
            return Math.max((int) (totalBytes * 0.05), 1024 * 1024 * 2);
        }

        @Override
        public final boolean onProgress(long downloadedBytes) {
            // Once cancelled, no further progress broadcasts are sent.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PROGRESS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (originalIntent != null) {
                    Bundle extras = originalIntent.getExtras();
                    // The original extras are copied first, so the FROM_URI and byte counts
                    // written after them replace any same-named keys.
                    intent.putExtras(extras);
                }
                intent.putExtra(EXTRA_FROM_URI, fromUri);
                intent.putExtra(EXTRA_PROGRESS_BYTES, downloadedBytes);
                intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
                localBroadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

    }

    private volatile long timestamp;
    LocalBroadcastManager localBroadcastManager;

    public FileDownloader() {
        super(SERVICE_TAG);
    }

    /**
     * Downloads a file from the Internet and writes it to a file on the device.
     * <p>
     * IOExceptions encountered here are broadcast as errors.
     *
     * @param fromUri                The URL to the file to download.
     * @param toPath                 The device path where the file will be stored.
     * @param acceptHeader           The value of the Accept HTTP header or null or empty to not use this header.
     * @param unacceptableMimeTypes  The value of content type MIME headers which should cause an error and prevent download.
     * @param overwrite              If true, then the file will be overwritten on the device if it exists. Otherwise, if the file already exists, it will not write it.
     * @param originalIntent         The Intent that was passed to this service.
     * @return The downloaded or already existing file, or null if a parameter is invalid or an IOException occurred.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent originalIntent) {

        File result = null;

        // If either argument is null, this returns null without any broadcast.
        if (fromUri != null && toPath != null) {

            File file = new File(toPath);

            if (file.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename == null) {
                    // This is not an IOException, so the handler below does not catch it. It
                    // propagates to the caller instead of becoming an error broadcast.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
                file = new File(file, filename);
            }

            // When overwrite is false and the file exists, no request is made. The existing file
            // is returned and still reported as DOWNLOADED by onHandleIntent.
            if (overwrite || !file.exists()) {

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-" + SERVICE_TAG);

                try {
                    if (wifiLock != null) {
                        // With reference counting off, the single release in finally frees the
                        // lock no matter how often it was acquired.
                        wifiLock.setReferenceCounted(false);
                        try {
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            // The download continues without the lock.
                            e.printStackTrace();
                        }
                    }
                    String path = file.getAbsolutePath();
                    Intent intent = new Intent();
                    intent.setAction(BROADCAST_DOWNLOADING);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (originalIntent != null) {
                        Bundle extras = originalIntent.getExtras();
                        intent.putExtras(extras);
                    }
                    intent.putExtra(EXTRA_FROM_URI, fromUri);
                    intent.putExtra(EXTRA_TO_PATH, path);
                    localBroadcastManager.sendBroadcast(intent);
                    // The listener is stored before the download starts, so a cancel arriving in
                    // onStartCommand can flag it mid-transfer. The Intent copy keeps the
                    // listener's extras apart from the caller's intent.
                    progressListener = new ProgressListener(fromUri, new Intent(originalIntent));
                    HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, progressListener);
                    // This is reached only if download returns without an IOException.
                    result = file;
                } catch (IOException e) {
                    e.printStackTrace();
                    sendError(fromUri, e.getMessage(), originalIntent);
                } finally {
                    // The lock is released only if held, since acquire may have thrown above.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } else {
                result = file;
            }
        }

        return result;
    }

    private void sendCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            Bundle extras = originalIntent.getExtras();
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void sendError(String fromUri, String errorMsg, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (originalIntent != null && originalIntent.getExtras() != null) {
            Bundle extras = originalIntent.getExtras();
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMsg);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Flagging both stops a running download at its next progress callback.
        cancelled = true;
        if (progressListener != null) {
            progressListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was acted on in onStartCommand; it is queued only so that IntentService stops
        // the service once the queue is empty.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        // The URI and timestamp are kept in fields so that onStartCommand can match cancel
        // requests against the active download. A missing timestamp reads as 0.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);

        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);

        if (fromUri != null && toPath != null) {

            File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // A cancelled download never reports DOWNLOADED. When the cancel came through
            // onStartCommand, CANCELLED was already sent there, so receivers may see it twice.
            if (cancelled) {
                sendCancelled(fromUri, intent);
                return;
            }

            if (downloadedFile != null) {
                String path = downloadedFile.getAbsolutePath();
                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction(BROADCAST_DOWNLOADED);
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                downloadedIntent.putExtras(intent.getExtras());
                downloadedIntent.putExtra(EXTRA_FROM_URI, fromUri);
                downloadedIntent.putExtra(EXTRA_TO_PATH, path);
                localBroadcastManager.sendBroadcast(downloadedIntent);
            }

        } else {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String uri = intent.getStringExtra(EXTRA_FROM_URI);
                long targetTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
                // A cancel applies if either timestamp is 0 or the target is not older. For a
                // download started at 100, a target of 90 is ignored, while 100, 150 or 0 apply.
                boolean valid = (targetTimestamp == 0 || timestamp == 0 || targetTimestamp >= timestamp);
                // A null URI cancels whatever is running. An empty URI cancels nothing. Otherwise
                // the URI must equal the active one and the timestamp must be valid.
                if (uri == null || (uri.length() > 0 && (uri.equals(fromUri) && valid))) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    // The broadcast carries the active download's URI, not the one in the cancel
                    // request.
                    sendCancelled(fromUri, intent);
                    stopSelf();
                }
            }
        }
        // Cancel intents still go to IntentService, which queues them like any other intent;
        // onHandleIntent skips them.
        return super.onStartCommand(intent, flags, startId);
    }
}
