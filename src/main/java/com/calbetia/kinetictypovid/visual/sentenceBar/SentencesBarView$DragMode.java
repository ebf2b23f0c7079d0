/*
 * Declares an enum with three constants, Move, Start and End, and no other members.
 */
package com.calbetia.kinetictypovid.visual.sentenceBar;

public enum SentencesBarView$DragMode {
    Move,
    Start,
    End

}
