package com.quaravik.app.executor;

/**
 * Hands out the implementation of an interface to use on this platform. Subclasses give the
 * interface and its default implementation; no platform-specific one is registered, so build()
 * returns the default.
 */
public abstract class PlatformSupportManager<T> {

    private final T defaultImplementation;

    protected PlatformSupportManager(Class<T> managedInterface, T defaultImplementation) {
        this.defaultImplementation = defaultImplementation;
    }

    public final T build() {
        return defaultImplementation;
    }
}
