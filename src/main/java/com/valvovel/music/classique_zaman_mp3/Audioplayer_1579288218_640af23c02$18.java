package com.valvovel.music.classique_zaman_mp3;

/**
 * Runnable that shows the track info dialog
 * with empty track details
 */
final class Audioplayer_1579288218_640af23c02$18 implements Runnable {

	final AudioItem item;
	final Audioplayer_1579288218_640af23c02 activity;

	Audioplayer_1579288218_640af23c02$18(Audioplayer_1579288218_640af23c02 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// These are the same steps as onTrackInfo with a null result, except that showNowPlaying is
		// called before the info fields are set rather than after.
		activity.removeDialog(AudioplayerActivity.DIALOG_LOADING_TRACK_INFO);
		Audioplayer_1579288218_640af23c02.clearTrackInfo(activity);
		Audioplayer_1579288218_640af23c02.showNowPlaying( activity );
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoGenre = "";
		activity.infoDescription = "";
		activity.infoComment = "";
		activity.infoUrl = item.url;
		Audioplayer_1579288218_640af23c02.updateTrackInfoDialog(activity);
		activity.trackInfoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
