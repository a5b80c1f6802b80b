/*
 * Passes the result of a track download to onTrackHeadFetched for the stored activity and item,
 * and records the status message on the activity only when the code is an HTTP or IO error; other
 * codes are ignored.
 */
package com.valvovel.music.classique_zaman_mp3;

final class Audioplayer_1579287575_c9ef81e1b3$16 implements Downloader.DownloadListener {

	final AudioItem item;
	final Audioplayer_1579287575_c9ef81e1b3 activity;

	Audioplayer_1579287575_c9ef81e1b3$16(Audioplayer_1579287575_c9ef81e1b3 activity, AudioItem audioitem) {
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onDownloadFinished(DownloadResult downloadresult) {
		Audioplayer_1579287575_c9ef81e1b3.onTrackHeadFetched(activity, item, downloadresult);
	}

	@Override
	public final void onDownloadStatus(String message, int code) {
		if(code == Downloader.STATUS_HTTP_ERROR || code == Downloader.STATUS_IO_ERROR)
			activity.downloadErrorMessage = message;
	}
}
