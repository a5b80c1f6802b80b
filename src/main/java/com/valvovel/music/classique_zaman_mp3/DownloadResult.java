package com.valvovel.music.classique_zaman_mp3;

/** What a Downloader fetched: the HTTP response code and the bytes read, null when the fetch failed. */
public class DownloadResult {

    public final String url;
    public final int responseCode;
    public final byte[] data;

    public DownloadResult(String url, int responseCode, byte[] data) {
        this.url = url;
        this.responseCode = responseCode;
        this.data = data;
    }

    public boolean isSuccessful() {
        return data != null;
    }
}
