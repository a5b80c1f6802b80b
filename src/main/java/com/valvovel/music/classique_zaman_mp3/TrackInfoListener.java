/*
 * Receives a track's TrackInfo, the fields read from its ID3v2 tag.
 */
package com.valvovel.music.classique_zaman_mp3;

public interface TrackInfoListener {

    void onTrackInfo(TrackInfo trackInfo);
}
