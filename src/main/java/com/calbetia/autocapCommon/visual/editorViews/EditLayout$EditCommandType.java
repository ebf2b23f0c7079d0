/*
 * Kinds of edit command: time, text, previous, next, delete, add, play.
 */
package com.calbetia.autocapCommon.visual.editorViews;

public enum EditLayout$EditCommandType {
	Time, Text, Prev, Next, Delete, Add, Play
}
