package com.valvovel.music.classique_zaman_mp3;

final class AudioplayerActivity$17 implements TrackInfoListener {
    final AudioplayerActivity activity;
	final AudioItem item;
	
	// Callbacks:
    @Override
    public final void onTrackInfo(TrackInfo info) {
    	activity.removeDialog(3);  // Dismiss info dialog
    	activity.finishInfoRequest();
    	activity.downloadUrl = item.url;
    	// Without track info, the fields are cleared to empty strings instead of keeping the
    	// values from an earlier download.
    	if (info != null) {
    		activity.downloadTitle = info.title;
        	activity.downloadArtist = info.artist;
        	activity.downloadAlbum = info.album;
    	} else {
    		activity.downloadTitle = "";
        	activity.downloadArtist = "";
        	activity.downloadAlbum = "";
    	}
    	activity.downloadComment = "";
    	activity.downloadFilename = item.filename;
    	// Every download field must be set before this call, and the dialog is shown only after
    	// it.
    	activity.prepareDownloadDialog();
    	activity.downloadDialogShown = true;
        activity.hideProgressIndicator();
        activity.showDialog(2);
    }
    
    AudioplayerActivity$17(AudioplayerActivity activity, final AudioItem item) {
    	this.activity = activity;
    	this.item = item;
    }
}
