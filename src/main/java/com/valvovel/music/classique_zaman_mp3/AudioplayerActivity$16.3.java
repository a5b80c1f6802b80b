package com.valvovel.music.classique_zaman_mp3;

/**
 * Hands the download result for this item to the activity.
 */
final class AudioplayerActivity$16 implements Downloader.DownloadListener {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$16(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(final LoadResult result) {
        AudioplayerActivity.access$3300(player, item, result);
    }

    @Override
    public final void onStatus(String s, int what) {
        // Only status codes -3 and -1 update the message; all other codes are ignored.
        if (what == -3 || what == -1) {
            this.player.downloadStatusMessage = s;
        }
    }
}
