package com.valvovel.music.classique_zaman_mp3;

/** The state of the shared-element transition that a dashboard click starts. */
public final class TransitionState {

    public static boolean active;
    public static int count;

    private TransitionState() {
    }
}
