/*
 * Runnable base holding a tag and a posted flag; its run does nothing.
 */
package com.calbetia.autocapCommon.visual.editorViews.util;

public abstract class NamedRunnable implements Runnable {
    public String tag;
    public boolean posted = false;

    @Override
    public void run() {}
}
