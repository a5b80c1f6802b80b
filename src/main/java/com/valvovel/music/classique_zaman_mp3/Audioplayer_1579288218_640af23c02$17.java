package com.valvovel.music.classique_zaman_mp3;

/**
 * Listener that receives the track information
 * and shows it in the track info dialog
 */
final class Audioplayer_1579288218_640af23c02$17 implements TrackInfoListener {

	final Audioplayer_1579288218_640af23c02 activity;
	final AudioItem item;

	Audioplayer_1579288218_640af23c02$17(Audioplayer_1579288218_640af23c02 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Called when track information has been retrieved
	 *
	 * @param result The TrackInfo object for the
	 *               track if successful, null otherwise
	 */
	@Override
	public final void onTrackInfo(TrackInfo result) {
		// Every info field is set before showDialog(2), so the dialog is built from current
		// values. A null result blanks artist, genre and description. infoComment is always
		// cleared.
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579288218_640af23c02.clearTrackInfo(activity);
		activity.infoTitle = item.title;
		if (result != null) {
			activity.infoArtist = result.artist;
			activity.infoGenre = result.genre;
			activity.infoDescription = result.description;
		} else {
			activity.infoArtist = "";
			activity.infoGenre = "";
			activity.infoDescription = "";
		}
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1579288218_640af23c02.updateTrackInfoDialog(activity);
		activity.trackInfoReady = true;
		Audioplayer_1579288218_640af23c02.showNowPlaying(activity);
		// Display the track information
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
