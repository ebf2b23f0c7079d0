/*
 * Callbacks for switching to custom location, revalidating and frame height changes.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

public interface ILocationHelperListner {
    void setCustomAllLocationType();
    void validate();
    void frameHeightChanged(int oldHeight , int newHeight);
}
