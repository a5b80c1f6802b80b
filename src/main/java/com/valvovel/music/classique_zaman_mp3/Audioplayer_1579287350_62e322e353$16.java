package com.valvovel.music.classique_zaman_mp3;

/**
 * Download listener bound to one AudioItem. It hands load results for that item back to the outer
 * activity.
 */
final class Audioplayer_1579287350_62e322e353$16
implements Downloader.DownloadListener {

	final Audioplayer_1579287350_62e322e353 this$0;

	final AudioItem audioItem;

	Audioplayer_1579287350_62e322e353$16(final Audioplayer_1579287350_62e322e353 audioplayer_1579287350_62e322e353,
			final AudioItem audioitem) {

		this.this$0 = audioplayer_1579287350_62e322e353;
		this.audioItem = audioitem;
	}

	@Override
	public final void onDownloadFinished(final DownloadResult result) {
		Audioplayer_1579287350_62e322e353.onTrackHeadFetched(this.this$0, this.audioItem, result);
	}

	@Override
	public final void onDownloadStatus(final String message, final int code) {
		// Only -3 and -1 record the message in downloadErrorMessage. Any other value is ignored and
		// leaves an earlier message in place.
		switch (code) {
			case Downloader.STATUS_HTTP_ERROR:
				// fallthrough
			case Downloader.STATUS_IO_ERROR:
				this.this$0.downloadErrorMessage = message;
				break;
		}
	}
}
