package com.valvovel.music.classique_zaman_mp3;

/**
 * What a playlist manager is doing or last did. The managers persist the name in their Shared
 * Preferences, so the constants keep their names.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
