package com.valvovel.music.classique_zaman_mp3;

/**
 * Download callback bound to a single item. A successful result goes to the player's static
 * handler.
 */
final class Audioplayer_1579288284_9e032dd2df$16 
implements Downloader.DownloadListener {
	final Audioplayer_1579288284_9e032dd2df player;
	final AudioItem item;
	
	Audioplayer_1579288284_9e032dd2df$16 
	(final Audioplayer_1579288284_9e032dd2df audioplayer, final AudioItem item) {
		this.player = audioplayer;
		this.item = item;
	}

	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		Audioplayer_1579288284_9e032dd2df.onTrackHeadFetched(player, item, result);
	}
	
	@Override
	public final void onDownloadStatus(final String anErrorMsg, final int aErrorCode) {
		// Only these two error codes keep the message
		if (aErrorCode == Downloader.STATUS_HTTP_ERROR
				|| aErrorCode == Downloader.STATUS_IO_ERROR) {
			// Other error codes are ignored and leave downloadErrorMessage unchanged.
			player.downloadErrorMessage = anErrorMsg;
		}
	}
}
