/*
 * Fills the track info fields from the stored item alone, with title and URL set and artist,
 * album, description and comment empty, then refreshes and shows the track info dialog.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287575_c9ef81e1b3$18 implements Runnable {

	final AudioItem item;
	final Audioplayer_1579287575_c9ef81e1b3 activity;

	Audioplayer_1579287575_c9ef81e1b3$18(Audioplayer_1579287575_c9ef81e1b3 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579287575_c9ef81e1b3.clearTrackInfo(activity);
		// Unlike the listener in Audioplayer_1579287575_c9ef81e1b3$17, showNowPlaying runs here
		// before the fields are set and before trackInfoReady becomes true.
		Audioplayer_1579287575_c9ef81e1b3.showNowPlaying(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoDescription = "";		
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1579287575_c9ef81e1b3.updateTrackInfoDialog(activity);
		activity.trackInfoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
