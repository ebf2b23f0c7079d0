/*
 * Three drag modes, Move, Start and End, with no behaviour.
 */
package com.calbetia.autocapCommon.visual.timelines;

public enum SentencesBarView$DragMode
{
    Move,
    Start,
    End
}
