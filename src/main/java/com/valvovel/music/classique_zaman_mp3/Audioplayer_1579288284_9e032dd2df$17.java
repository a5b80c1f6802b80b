package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288284_9e032dd2df$17 
extends Object 
implements TrackInfoListener {
	final Audioplayer_1579288284_9e032dd2df player;
	final AudioItem item;
	
	Audioplayer_1579288284_9e032dd2df$17 
	(final Audioplayer_1579288284_9e032dd2df audioplayer, final AudioItem item) {
		super();
		this.player = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo m) {
		// Dialog 3: loading, dialog 2: track info
		player.removeDialog(3);
		Audioplayer_1579288284_9e032dd2df.resetTrackFields(player);

		player.itemName = this.item.name;
		// When no track info is available, artist, album and genre are cleared. The year is always
		// cleared.
		if (m != null) {
			player.trackArtist = m.artist;
			player.trackAlbum = m.album;
			player.trackGenre = m.genre;
		} else {
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackGenre = "";
		}
		player.trackYear = "";
		player.itemPath = this.item.path;
		
		Audioplayer_1579288284_9e032dd2df.applyTrackFields(player);
		// infoReady is set before prepareDialog and before showing the dialog.
		player.infoReady = true;
		Audioplayer_1579288284_9e032dd2df.prepareDialog(player);
		player.showDialog(2);
	}
}
