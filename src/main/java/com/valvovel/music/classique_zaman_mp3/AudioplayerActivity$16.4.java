package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$16 implements DownloadHelper.DownloadListener {

    AudioplayerActivity$16(AudioplayerActivity l, AudioItem audioitem) {
        outer = l;
        item = audioitem;
    }

    @Override
    public final void onDownloadResult(DownloadResult downloadresult) {
        AudioplayerActivity.access$3300(outer, item, downloadresult);
    }

    @Override
    public final void onDownloadStatus(String s, int i) {
        // Only status codes -3 and -1 keep their message; all other codes are ignored.
        if (i == -3 || i == -1)
            outer.downloadStatusMessage = s;
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
