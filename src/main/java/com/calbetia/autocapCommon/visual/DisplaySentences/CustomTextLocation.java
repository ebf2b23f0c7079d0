/*
 * Stores a text box as fractions of the frame size held by BasicTextLocationHelper, so one box can
 * become pixels for whatever width and height that helper currently holds. The constructor presets
 * the fractions for a named placement. getLocation scales them to a pixel Rect, and setLocation
 * turns a pixel Rect back into fractions. The fields are public and plain, so the object can be
 * copied or stored as data.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Rect;

import com.calbetia.autocapCommon.model.VideoProjectManager;

public class CustomTextLocation {

    /**
     * Each field is a fraction of the frame: left and right of its width, top and bottom
     * ("buttom") of its height, nominally 0 to 1.
     */
    public double leftRelation;
    public double topRelation;
    public double rightRelation;
    public double buttomRelation;

    public CustomTextLocation() {}

    public CustomTextLocation(DisplaySentence.TextLocationType textLocationType){
        // Placement types with no case here, and the no-argument constructor, leave all four
        // fractions at 0, which is an empty box until setLocation is called.
        switch (textLocationType)
        {
            case UpperMiddle:  {
                leftRelation = 0.05;
                topRelation = 0.01;
                rightRelation = 0.95;
                buttomRelation = 0.25;
                break;
            }

            case RightSide:  {
                leftRelation = 0.55;
                topRelation = 0.15;
                rightRelation = 0.95;
                buttomRelation = 0.95;
                break;
            }

            case LeftSide:  {
                leftRelation = 0.05;
                topRelation = 0.15;
                rightRelation = 0.45;
                buttomRelation = 0.95;
                break;
            }

            case LowerMiddle:  {
                leftRelation = 0.15;
                topRelation = 0.7;
                rightRelation = 0.85;
                buttomRelation = 0.95;
                break;
            }

            case Center:  {
                leftRelation = 0.15;
                topRelation = 0.1;
                rightRelation = 0.85;
                buttomRelation = 0.9;
                break;
            }

            case Shuffle: {
                // Shuffle reads the current project, so a project must already be loaded; vertical
                // projects get a shorter box that ends at 65% of the height instead of 90%.
                if (VideoProjectManager.getInstance().getProject().isVertical()) {
                    leftRelation = 0.15;
                    topRelation = 0.10;
                    rightRelation = 0.85;
                    buttomRelation = 0.65;
                }
                else {
                    leftRelation = 0.15;
                    topRelation = 0.10;
                    rightRelation = 0.85;
                    buttomRelation = 0.9;
                }
                break;
            }
        }
    }

    public Rect getLocation(){
        Rect location = new Rect();
        int width = BasicTextLocationHelper.getInstance().width;
        int height = BasicTextLocationHelper.getInstance().height;

        // Each product is truncated toward zero; with a 1000 by 2000 frame, LeftSide gives about
        // (50, 300, 450, 1900).
        int left   = (int) ( leftRelation*width);
        int top    = (int) ( topRelation*height);
        int right  = (int) (rightRelation*width);
        int buttom = (int)(buttomRelation*height);
        location.set(left , top , right , buttom );
        return location;
    }

    public void setLocation(Rect location){
        int width = BasicTextLocationHelper.getInstance().width;
        int height = BasicTextLocationHelper.getInstance().height;

        // The cast to double keeps the fraction instead of truncating it to 0; for example, left
        // 270 in a 1080 wide frame stores 0.25. A round trip through getLocation can lose a pixel
        // to truncation.
        leftRelation = location.left / (double)width;
        topRelation = location.top / (double)height;
        rightRelation = location.right / (double)width;
        buttomRelation = location.bottom / (double)height;
    }
}
