/*
 * Declares seven constants naming edit commands; the enum holds no state or behavior.
 */
package com.calbetia.autocapCommon.visual.editLayer;

public enum  EditLayout$EditCommandType
    {
        Time, Text, Prev, Next, Delete, Add, Play
    }
