package com.valvovel.music.classique_zaman_mp3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/** Downloads a URL into a file over HTTP(S), reporting progress to a listener. */
public final class HttpDownloader {

    public interface Listener {
        /** Bytes between two onProgress calls. */
        int getChunkSize();

        /** Returns true to cancel the download. */
        boolean onProgress(long downloadedBytes);

        /** The response's length, or -1 when the server gives none. */
        void setTotalBytes(long totalBytes);
    }

    private HttpDownloader() {
    }

    /**
     * Fetches fromUri into file. Sends acceptHeader as Accept when non-empty and refuses a
     * response whose content type is one of unacceptableMimeTypes. onProgress is called after
     * each chunk and at the end. A cancelled or failed download leaves no file behind.
     */
    public static void download(String fromUri, File file, String acceptHeader,
                                Collection<String> unacceptableMimeTypes, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        boolean complete = false;
        try {
            if (acceptHeader != null && acceptHeader.length() > 0) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + fromUri);
            }
            String type = connection.getContentType();
            String mimeType = type == null ? "" : type.split(";")[0].trim();
            if (unacceptableMimeTypes != null) {
                for (String unacceptable : unacceptableMimeTypes) {
                    if (unacceptable.equalsIgnoreCase(mimeType)) {
                        throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                    }
                }
            }
            listener.setTotalBytes(connection.getContentLength());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                long reported = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= listener.getChunkSize()) {
                        reported = done;
                        if (listener.onProgress(done)) {
                            return;
                        }
                    }
                }
                complete = reported == done || !listener.onProgress(done);
            }
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
