/*
 * Takes the result of a track info lookup for one item and shows it in the player's track info
 * dialog. The loading dialog is removed and the old info cleared first. Title and path come from
 * the item in every case, while a null result leaves artist, album and genre empty.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288284_9e032dd2df$17 
implements TrackInfoListener {
	final Audioplayer_1579288284_9e032dd2df player;
	final AudioItem item;
	
	Audioplayer_1579288284_9e032dd2df$17 
	(final Audioplayer_1579288284_9e032dd2df audioplayer, final AudioItem item) {
		this.player = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// Dialog 3: loading, dialog 2: track info
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579288284_9e032dd2df.clearTrackInfo(player);

		player.infoTitle = this.item.title;
		if (trackInfo != null) {
			player.infoArtist = trackInfo.artist;
			player.infoAlbum = trackInfo.album;
			player.infoGenre = trackInfo.genre;
		} else {
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoGenre = "";
		}
		// The year is never read from trackInfo, so it is left empty even when a result arrives.
		player.infoYear = "";
		player.infoPath = this.item.path;
		
		Audioplayer_1579288284_9e032dd2df.updateTrackInfoDialog(player);
		// trackInfoReady is set before showNowPlaying and before showing the dialog.
		player.trackInfoReady = true;
		Audioplayer_1579288284_9e032dd2df.showNowPlaying(player);
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
