/*
 * Enumerates four program type constants that hold no fields or methods.
 */
package com.calbetia.autocapCommon.gles;

public enum Texture2dProgram$ProgramType {
    TEXTURE_2D, TEXTURE_EXT, TEXTURE_EXT_BW, TEXTURE_EXT_FILT
}
