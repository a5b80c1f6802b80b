/*
 * Runs when no track details are available. It clears the loading dialog and fills only title and
 * location from the AudioItem, with the other info fields empty, then shows the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287350_62e322e353$18
implements Runnable {

	final Audioplayer_1579287350_62e322e353 this$0;

	final AudioItem audioItem;

	Audioplayer_1579287350_62e322e353$18(final Audioplayer_1579287350_62e322e353 audioplayer_1579287350_62e322e353,
			final AudioItem audioItem) {
		this.this$0 = audioplayer_1579287350_62e322e353;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579287350_62e322e353.clearTrackInfo(this.this$0);
		Audioplayer_1579287350_62e322e353.showNowPlaying(this.this$0);
		this.this$0.infoTitle = this.audioItem.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.audioItem.location;
		Audioplayer_1579287350_62e322e353.updateTrackInfoDialog(this.this$0);
		// Marked ready only after updateTrackInfoDialog has the new values.
		this.this$0.trackInfoReady = true;
		this.this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
