package com.valvovel.music.classique_zaman_mp3;

import android.content.Context;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, name and metadata, and its tracks. PlaylistLoader keeps it in a file in
 * the app's files directory; PlaylistExpander builds one from a player's four string arrays.
 */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One track; the file is a name relative to the base URL of the tracks. */
    public static class Track implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String file;
        public final String title;
        public final String description;
        public final String trackType;

        public Track(final String file, final String title, final String description, final String trackType) {
            this.file = file;
            this.title = title;
            this.description = description;
            this.trackType = trackType;
        }
    }

    public final String id;
    public final String name;
    public String title;
    public String author;
    public String description;
    public String artwork;
    public final List<Track> tracks = new ArrayList<>();

    public Playlist(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads a playlist file (load reads its timestamp, getPlaylist the playlist after it) or
     * saves one. The file holds the timestamp first, so a stale file is refused unread.
     */
    public static class PlaylistLoader {
        public enum LoaderState { IDLE, LOADING, LOADED, SAVING, SAVED, FAILED, CANCELLED }

        /** Set to CANCELLED from another thread to stop the work. */
        public volatile LoaderState state = LoaderState.IDLE;
        /** When the file was saved, in ms since the epoch. */
        public long timestamp;
        private Playlist playlist;
        private String fileName;

        public PlaylistLoader() {
        }

        public PlaylistLoader(final Playlist playlist) {
            this.playlist = playlist;
        }

        /** Opens the file and reads its timestamp; a missing file throws FileNotFoundException. */
        public void load(final Context context, final String fileName) throws IOException {
            if (!moveTo(LoaderState.LOADING)) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
                timestamp = in.readLong();
                this.fileName = fileName;
            } catch (final IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
        }

        /** Reads the playlist of the file that load opened; null if cancelled. */
        public Playlist getPlaylist(final Context context) throws IOException {
            if (isCancelled()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
                in.readLong();
                playlist = (Playlist) in.readObject();
            } catch (final ClassNotFoundException | ClassCastException e) {
                moveTo(LoaderState.FAILED);
                throw new IOException(e);
            } catch (final IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
            moveTo(LoaderState.LOADED);
            return playlist;
        }

        /** Writes the timestamp (now) and the playlist to the file, replacing it. */
        public void save(final Context context, final String fileName) throws IOException {
            if (!moveTo(LoaderState.SAVING)) {
                throw new InterruptedIOException("cancelled");
            }
            timestamp = System.currentTimeMillis();
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
                out.writeLong(timestamp);
                out.writeObject(playlist);
            } catch (final IOException e) {
                moveTo(LoaderState.FAILED);
                throw e;
            }
            moveTo(LoaderState.SAVED);
        }

        /** A cancel is final: no later step overwrites it. */
        private synchronized boolean moveTo(final LoaderState next) {
            if (state == LoaderState.CANCELLED) {
                return false;
            }
            state = next;
            return true;
        }

        public boolean isLoading() {
            return state == LoaderState.LOADING;
        }

        public boolean isSaving() {
            return state == LoaderState.SAVING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasError() {
            return state == LoaderState.FAILED;
        }
    }

    /**
     * Builds a playlist with the given id, name and metadata whose tracks come from four
     * parallel arrays (files, titles, descriptions, track types).
     */
    public static class PlaylistExpander {
        private enum State { PENDING, RUNNING, BUILT, CANCELLED }

        public final String id;
        public final String name;
        public String title;
        public String author;
        public String description;
        public String artwork;
        private final List<Track> tracks = new ArrayList<>();
        private volatile State state = State.PENDING;

        public PlaylistExpander(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander expand(final String[] files, final String[] titles, final String[] descriptions, final String[] trackTypes) {
            if (moveTo(State.RUNNING)) {
                for (int i = 0; i < files.length && !isCancelled(); i++) {
                    tracks.add(new Track(files[i], titles[i], descriptions[i], trackTypes[i]));
                }
            }
            return this;
        }

        /** The playlist expanded so far; null if cancelled. */
        public Playlist build() {
            if (!moveTo(State.BUILT)) {
                return null;
            }
            final Playlist playlist = new Playlist(id, name);
            playlist.title = title;
            playlist.author = author;
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.tracks.addAll(tracks);
            return playlist;
        }

        public void cancel() {
            moveTo(State.CANCELLED);
        }

        private synchronized boolean moveTo(final State next) {
            if (state == State.CANCELLED) {
                return false;
            }
            state = next;
            return true;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isRunning() {
            return state == State.RUNNING;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }
    }
}
