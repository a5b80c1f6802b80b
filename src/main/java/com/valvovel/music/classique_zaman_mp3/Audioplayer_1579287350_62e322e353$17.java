/*
 * Receives track details for one AudioItem and fills the player's info fields. Title and location
 * come from the item; artist, album and genre come from the TrackInfo and become empty strings
 * when it is null. It then replaces the loading dialog with the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287350_62e322e353$17
implements TrackInfoListener {

	final Audioplayer_1579287350_62e322e353 this$0;

	final AudioItem audioItem;

	Audioplayer_1579287350_62e322e353$17(final Audioplayer_1579287350_62e322e353 audioplayer_1579287350_62e322e353,
			final AudioItem audioitem) {
		this.this$0 = audioplayer_1579287350_62e322e353;
		this.audioItem = audioitem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo) {
		this.this$0.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579287350_62e322e353.clearTrackInfo(this.this$0);
		this.this$0.infoTitle = this.audioItem.title;
		if (trackinfo != null) {
			this.this$0.infoArtist = trackinfo.artist;
			this.this$0.infoAlbum = trackinfo.album;
			this.this$0.infoGenre = trackinfo.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoLocation = this.audioItem.location;
		Audioplayer_1579287350_62e322e353.updateTrackInfoDialog(this.this$0);
		// Set after the dialog text is updated, once every info field holds this item's values.
		this.this$0.trackInfoReady = true;
		Audioplayer_1579287350_62e322e353.showNowPlaying(this.this$0);
		this.this$0.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
