package com.calbetia.autocapCommon.m4m.domain.graphics;

public enum TextureType {
    GL_TEXTURE_2D,
    GL_TEXTURE_EXTERNAL_OES
}
