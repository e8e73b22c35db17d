package com.alnerex.common;

/**
 * Stand-in for the platform's paging helper (not available here).
 */
public class Page {

    /**
     * Row offset of a 1-based page number; null or below 1 gives 0.
     */
    public static int toStart(Integer index, int size) {
        return index == null || index < 1 ? 0 : (index - 1) * size;
    }
}
