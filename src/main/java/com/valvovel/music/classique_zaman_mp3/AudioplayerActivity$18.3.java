package com.valvovel.music.classique_zaman_mp3;

/**
 * Shows dialog 2 with only the item's title and URL, and every metadata field blank.
 */
final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        AudioplayerActivity.access$5300(this.player);
        AudioplayerActivity.access$5500(this.player);
        this.player.infoTitle = this.item.title;
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoComment = "";
        this.player.infoUrl = this.item.url;
        AudioplayerActivity.access$5100(this.player);
        this.player.trackInfoChanged = true;
        this.player.showDialog(2);
    }
}
