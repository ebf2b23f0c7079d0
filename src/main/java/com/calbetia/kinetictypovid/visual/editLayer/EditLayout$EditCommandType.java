/*
 * Lists the edit command kinds: time, text, navigation, delete, add, play.
 */
package com.calbetia.kinetictypovid.visual.editLayer;

public enum EditLayout$EditCommandType {
    Time,
    Text,
    Prev,
    Next,
    Delete,
    Add,

    Play

}
