package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$17 implements TrackInfoListener {

    AudioplayerActivity$17(AudioplayerActivity l, AudioItem audioitem) {
        outer = l;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        outer.infoTitle = item.title;
        // With no track info, the fields are blanked so values from an earlier track never show.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoComment = "";
        outer.infoUrl = item.url;
        AudioplayerActivity.access$5100(outer);
        // Set before showDialog so the dialog finds the fields filled in.
        outer.trackInfoReady = true;
        AudioplayerActivity.access$5500(outer);
        outer.showDialog(2);
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
