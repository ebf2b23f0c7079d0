package com.calbetia.autocapCommon.m4m.domain;

import java.io.Serializable;

/**
 * Resolution information
 */
public class Resolution implements Serializable{
    /**
     * Immutable, so instances are safe as map keys.
     */
    private final int width;
    private final int height;

    /**
     * Creates a new resolution
     *
     * @param width width property
     * @param height height property
     */
    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Get height of the resolution
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Get width of the resolution
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * Checks if the resolutions are equal
     *
     * @param o other resolution object as an object
     *
     * @return true if they are the same
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass never equals a plain Resolution.
        if (o == null || getClass() != o.getClass()) return false;

        Resolution that = (Resolution) o;

        if (height != that.height) return false;
        if (width != that.width) return false;

        return true;
    }

    /**
     * Get the hash code of this resolutions
     *
     * @return hash
     */
    @Override
    public int hashCode() {
        // Example: 1280x720 gives 31*1280+720 = 40400.
        int result = width;
        result = 31 * result + height;
        return result;
    }
}
