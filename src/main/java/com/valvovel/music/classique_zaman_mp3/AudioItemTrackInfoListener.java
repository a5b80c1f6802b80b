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
		
		this.owner.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		// Reset first, so nothing from the previous track remains in fields not set below.
		Audioplayer_1579287655_ec661c20dc.clearTrackInfo(this.owner);
		this.owner.infoTitle = this.item.title;
		if (trackInfo != null) {
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoYear = trackInfo.year;
		} else {
			// A null track info leaves these fields empty rather than null.
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoYear = "";
		}
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1579287655_ec661c20dc.updateTrackInfoDialog(this.owner);
		// Set after updateTrackInfoDialog and before showDialog, so the dialog sees the new values.
		this.owner.trackInfoReady = true;
		Audioplayer_1579287655_ec661c20dc.showNowPlaying(this.owner);
		this.owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
		
	}
	
}
