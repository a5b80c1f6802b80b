package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579288284_9e032dd2df$18 
extends Object 
implements Runnable {
	final Audioplayer_1579288284_9e032dd2df player;
	final AudioItem item;
	
	Audioplayer_1579288284_9e032dd2df$18 
	(final Audioplayer_1579288284_9e032dd2df audioplayer, final AudioItem item) {
		super();
		this.player = audioplayer;
		this.item = item;
	}

	/**
	 * Shows the track info dialog with only the item's name and path; all other fields are empty.
	 * prepareDialog runs before the fields are set here.
	 */
	@Override
	public final void run() {
		// Dialog 3: loading, dialog 2: track info
		player.removeDialog(3);
		Audioplayer_1579288284_9e032dd2df.resetTrackFields(player);
		Audioplayer_1579288284_9e032dd2df.prepareDialog(player);
		
		player.itemName = this.item.name;
		player.trackArtist = "";
		player.trackAlbum = "";
		player.trackGenre = "";
		player.trackYear = "";
		player.itemPath = this.item.path;
		
		Audioplayer_1579288284_9e032dd2df.applyTrackFields(player);
		player.infoReady = true;
		player.showDialog(2);
	}
}
