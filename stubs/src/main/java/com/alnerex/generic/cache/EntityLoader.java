package com.alnerex.generic.cache;

/**
 * Stand-in for the platform's cache loader (not available here): loads what the cache misses.
 */
public interface EntityLoader<T> {

    T loadOnMiss();
}
