package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$16 implements Downloader.DownloadListener {
    final AudioplayerActivity activity;
	final AudioItem item;
	
	// Callbacks:
    @Override
    public final void onFinished(DownloadResult result) {
    	activity.handleDownloadResult(item, result);
    }
    
    @Override
    public final void onProgress(String text, int progress) {
    	// Text that comes with any other progress value is dropped, so the status message changes
    	// only for these two codes.
    	if (progress == -3 || progress == -1) activity.statusMessage = text;
    }
    
    AudioplayerActivity$16(AudioplayerActivity activity, final AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
}
