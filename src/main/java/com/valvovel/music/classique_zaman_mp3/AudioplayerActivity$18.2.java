package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$18 implements Runnable {
    final AudioplayerActivity activity;
	final AudioItem item;
	
	// Callbacks:
	@Override
	public final void run() {
    	activity.removeDialog(3);  // Dismiss info dialog
    	activity.finishInfoRequest();
    	activity.hideProgressIndicator();
    	// Same as the track-info callback, but with no info at all, so every tag field starts
    	// empty.
    	activity.downloadUrl = item.url;
    	activity.downloadTitle = "";
    	activity.downloadArtist = "";
    	activity.downloadAlbum = "";
    	activity.downloadComment = "";
    	activity.downloadFilename = item.filename;
    	// Every download field must be set before this call, and the dialog is shown only after
    	// it.
    	activity.prepareDownloadDialog();
    	activity.downloadDialogShown = true;
        activity.showDialog(2);
    }
    
    AudioplayerActivity$18(AudioplayerActivity activity, final AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
}
