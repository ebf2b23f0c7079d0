/*
 * Enumerates two image constants, COARSE and FINE, without other members.
 */
package com.calbetia.autocapCommon.gles;

public enum GeneratedTexture$Image {
    COARSE,

    FINE
}
