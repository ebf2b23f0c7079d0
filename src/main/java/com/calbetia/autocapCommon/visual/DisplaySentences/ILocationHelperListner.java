/*
 * Callbacks for objects registered with the location helper: location type, frame height and
 * revalidation.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

public interface ILocationHelperListner {
    void setCustomAllLocationType();
    void frameHeightChanged(int frameHeightPX, int displayHeightInPX) ;

    void validate();
}
