package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288284_9e032dd2df$18 
implements Runnable {
	final Audioplayer_1579288284_9e032dd2df player;
	final AudioItem item;
	
	Audioplayer_1579288284_9e032dd2df$18 
	(final Audioplayer_1579288284_9e032dd2df audioplayer, final AudioItem item) {
		this.player = audioplayer;
		this.item = item;
	}

	/**
	 * Shows the track info dialog with only the item's name and path; all other fields are empty.
	 * showNowPlaying runs before the fields are set here.
	 */
	@Override
	public final void run() {
		// Dialog 3: loading, dialog 2: track info
		player.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579288284_9e032dd2df.clearTrackInfo(player);
		Audioplayer_1579288284_9e032dd2df.showNowPlaying(player);
		
		player.infoTitle = this.item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoGenre = "";
		player.infoYear = "";
		player.infoPath = this.item.path;
		
		Audioplayer_1579288284_9e032dd2df.updateTrackInfoDialog(player);
		player.trackInfoReady = true;
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
