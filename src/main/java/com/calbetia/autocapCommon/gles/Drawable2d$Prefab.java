/*
 * Enumerates three prefab shape constants with no fields or methods.
 */
package com.calbetia.autocapCommon.gles;

public enum Drawable2d$Prefab {
    TRIANGLE,

    RECTANGLE,

    FULL_RECTANGLE
}
