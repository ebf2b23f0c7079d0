/*
 * Lists drag targets for a sentence: whole move, start, or end.
 */
package com.calbetia.autocapCommon.visual.sentenceBar;

public enum SentencesBarView$DragMode {

    Move,
    Start,
    End
}
