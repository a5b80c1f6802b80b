package com.valvovel.music.classique_zaman_mp3;

/**
 * 
 * Passes the download result of an AudioItem to the
 * player and keeps the error message of failed downloads.
 * 
 *
 */
final class AudioItemDownloadListener implements Downloader.DownloadListener {
	final AudioItem item;
	final Audioplayer_1579287655_ec661c20dc owner;
	AudioItemDownloadListener(final Audioplayer_1579287655_ec661c20dc owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		
		// The download result is passed on to the owner unchanged.
		Audioplayer_1579287655_ec661c20dc.onTrackHeadFetched(this.owner, this.item, result);
		
	}
	/**
	 * Records the error message for the error codes -3 and -1
	 */
	@Override
	public final void onDownloadStatus(final String message, final int code) {
		// Any other code leaves downloadErrorMessage at its previous value.
		if ((code == Downloader.STATUS_HTTP_ERROR) ||
				(code == Downloader.STATUS_IO_ERROR)) {
			this.owner.downloadErrorMessage = message;
		}
	}
}
