/*
 * Lists three named kinds as a package-private enum.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

enum KTYPE
{

    RoseInRoseOut,
    MixInFadeOut,
    SlideInScaleDown
}
