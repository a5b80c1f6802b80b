package com.valvovel.music.classique_zaman_mp3;

/**
 * Listener that receives the download result and
 * download status for an audio item
 */
final class Audioplayer_1579288218_640af23c02$16 implements Downloader.DownloadListener {

	final Audioplayer_1579288218_640af23c02 activity;
	final AudioItem item;

	Audioplayer_1579288218_640af23c02$16(Audioplayer_1579288218_640af23c02 activity, AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished (DownloadResult result) {
		Audioplayer_1579288218_640af23c02.onTrackHeadFetched(activity, item, result);
	}

	@Override
	public final void onDownloadStatus (String message, int status) {
		// Only statuses -3 and -1 store the message in the activity's downloadErrorMessage field. Every
		// other status value is ignored here.
		if ((status == Downloader.STATUS_HTTP_ERROR) || (status == Downloader.STATUS_IO_ERROR)) {
			activity.downloadErrorMessage = message;
		}
	}
}
