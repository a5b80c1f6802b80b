package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$18 implements Runnable {

    AudioplayerActivity$18(AudioplayerActivity l, AudioItem audioitem) {
        outer = l;
        item = audioitem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoUrl = item.url;
        AudioplayerActivity.access$5100(outer);
        outer.trackInfoReady = true;
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
