/*
 * Declares a texture-drawing contract. Implementations build a texture from an int type and a
 * program from vertex and fragment shader source, and take a texture transform matrix with an
 * offset. Each draw call combines a program handle, vertex buffer, MVP and model matrices, a
 * transform, alpha, a TextureType, a texture name, two resolutions and a TextureRenderer fill
 * mode. release ends use of the drawer.
 */
package com.calbetia.autocapCommon.m4m.domain.graphics;

import com.calbetia.autocapCommon.m4m.domain.Resolution;

import java.nio.FloatBuffer;

import gl.TextureHandle;

public interface TextureDrawer {

    void setDebugTag(String debugTag);

    /**
     * Takes the same parameters as drawTexture, but names its resolutions surface and source.
     */
    void drawTextureToSurface(TextureHandle handle0,
                              FloatBuffer vertexBuf, float[] matMVP, float[] matModel,
                              float[] transform,
                              float alpha,
                              TextureType texType,
                              int texName, Resolution surfaceResolution, Resolution sourceResolution, TextureRenderer.FillMode fillMode);

    void drawTexture(TextureHandle handle0,
                     FloatBuffer vertexBuf, float[] matMVP, float[] matModel,
                     float[] transform,
                     float alpha,
                     TextureType texType,
                     int texName, Resolution resolution, Resolution textureResolution, TextureRenderer.FillMode fillMode);

    int createTexture(int type);

    TextureHandle createProgram(String vs, String fs);

    void setTextureTransform(float[] matTex, int offset);

    void release();
}
