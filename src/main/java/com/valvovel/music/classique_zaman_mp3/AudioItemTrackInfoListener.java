package com.valvovel.music.classique_zaman_mp3;

/**
 * 
 * Shows the track info dialog for an AudioItem
 * once its track info has been received.
 * 
 *
 */
final class AudioItemTrackInfoListener implements TrackInfoListener {
	final AudioItem item;
	final Audioplayer_1579287655_ec661c20dc owner;
	AudioItemTrackInfoListener(final Audioplayer_1579287655_ec661c20dc owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		
		/**
		 * Remove the loading dialog
		 */
		
		this.owner.removeDialog(3);
		// Reset first, so nothing from the previous track remains in fields not set below.
		this.owner.resetTrackInfo();
		this.owner.trackTitle = this.item.title;
		if (trackInfo != null) {
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackYear = trackInfo.year;
		} else {
			// A null track info leaves these fields empty rather than null.
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackYear = "";
		}
		this.owner.trackComment = "";
		this.owner.trackDescription = this.item.description;
		this.owner.updateTrackInfo();
		// Set after updateTrackInfo and before showDialog, so the dialog sees the new values.
		this.owner.trackInfoReady = true;
		this.owner.updateCurrentSongPlaying();
		this.owner.showDialog(2);
		
	}
	
}
