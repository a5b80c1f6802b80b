package com.valvovel.music.classique_zaman_mp3;

/**
 * 
 * Shows the track info dialog for an AudioItem
 * without any track info.
 *
 */
final class AudioItemPrepareTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1579287655_ec661c20dc owner;
	AudioItemPrepareTask(final Audioplayer_1579287655_ec661c20dc owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run() {
		
		/**
		 * Remove the loading dialog
		 */
		
		this.owner.removeDialog(3);
		// Reset before the fields below are filled in.
		this.owner.resetTrackInfo();
		this.owner.updateCurrentSongPlaying();
		this.owner.trackTitle = this.item.title;
		// No track info is available on this path, so these fields are left empty.
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackYear = "";
		this.owner.trackComment = "";
		this.owner.trackDescription = this.item.description;
		this.owner.updateTrackInfo();
		this.owner.trackInfoReady = true;
		this.owner.showDialog(2);
		
	}
}
