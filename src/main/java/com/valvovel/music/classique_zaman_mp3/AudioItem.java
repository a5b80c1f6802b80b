package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/** One track of a player's list, its file resolved against the base-URL setting. */
public class AudioItem {

    /** The setting that the track files resolve against; its default is R.string.audio_base_url. */
    public static final String BASE_URL_KEY = "audio_base_url";

    public final String title;
    public final String description;
    public final String fileName;
    public final String trackType;
    public final String url;
    /** The track's path on the server. */
    public final String path;
    /** Where the track plays from: the cached file when there is one, else the url. */
    public String location;

    public AudioItem(Context context, Playlist.Track track) {
        title = track.title;
        description = track.description;
        fileName = track.file;
        trackType = track.trackType;
        url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASE_URL_KEY, context.getString(R.string.audio_base_url)) + track.file;
        path = Uri.parse(url).getPath();
        location = url;
    }
}
