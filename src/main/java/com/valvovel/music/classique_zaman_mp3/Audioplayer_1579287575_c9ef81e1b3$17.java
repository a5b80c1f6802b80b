/*
 * Fills the activity's track info fields from a TrackInfo result for the stored item, then closes
 * the loading dialog's place with the track info dialog after refreshing it and the now-playing
 * view.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287575_c9ef81e1b3$17 implements TrackInfoListener {

	final AudioItem item;
	final Audioplayer_1579287575_c9ef81e1b3 activity;

	Audioplayer_1579287575_c9ef81e1b3$17(Audioplayer_1579287575_c9ef81e1b3 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo) {
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579287575_c9ef81e1b3.clearTrackInfo(activity);
		// Title and URL always come from the item; a null result leaves artist, album and
		// description empty, and the comment is always emptied.
		activity.infoTitle = item.title;
		if(trackinfo != null) {
			activity.infoArtist = trackinfo.artist;
			activity.infoAlbum = trackinfo.album;
			activity.infoDescription = trackinfo.description;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoDescription = "";
		}		
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1579287575_c9ef81e1b3.updateTrackInfoDialog(activity);
		// Set before showNowPlaying and showDialog(2) run.
		activity.trackInfoReady = true;
		Audioplayer_1579287575_c9ef81e1b3.showNowPlaying(activity);
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
