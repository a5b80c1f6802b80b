package com.valvovel.music.classique_zaman_mp3;

import android.os.Binder;

/** Hands a bound client the service itself (same process). */
public class LocalBinder<T> extends Binder {

    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
