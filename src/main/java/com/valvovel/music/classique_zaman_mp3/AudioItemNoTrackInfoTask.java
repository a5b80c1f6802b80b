/*
 * Runs when an AudioItem has no track info: it swaps the owner's loading dialog for the track info
 * dialog, filling the owner's info fields from the item alone, then refreshing the dialog, marking
 * the info ready and showing it.
 */
package com.valvovel.music.classique_zaman_mp3;

/**
 * 
 * Shows the track info dialog for an AudioItem
 * without any track info.
 *
 */
final class AudioItemNoTrackInfoTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1579287655_ec661c20dc owner;
	AudioItemNoTrackInfoTask(final Audioplayer_1579287655_ec661c20dc owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		
		/**
		 * Remove the loading dialog
		 */
		
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579287655_ec661c20dc.clearTrackInfo(this.owner);
		Audioplayer_1579287655_ec661c20dc.showNowPlaying(this.owner);
		// Only title and description come from the item; artist, album, year and comment are
		// blanked, as no track info exists to fill them.
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoYear = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1579287655_ec661c20dc.updateTrackInfoDialog(this.owner);
		this.owner.trackInfoReady = true;
		this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
		
	}
}
