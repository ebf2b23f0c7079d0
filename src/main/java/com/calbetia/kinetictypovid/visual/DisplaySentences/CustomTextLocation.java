/*
 * Stores a rectangle as fractions of the surface size held by BasicTextLocationHelper, so it
 * follows any later change of surface size. setLocation turns pixels into fractions using the
 * current size. getLocation turns them back into a new Rect using the size at call time. The type
 * constructor fills in preset fractions.
 */
package com.calbetia.kinetictypovid.visual.DisplaySentences;

import android.graphics.Rect;

public class CustomTextLocation {

    public double leftRelation;
    public double topRelation;
    public double rightRelation;
    public double buttomRelation;
    public CustomTextLocation(){

    }
    /**
     * Each call builds a new Rect from the current surface size, and the result is cut to int:
     * fraction 0.15 on width 1080 gives 162.
     */
    public Rect getLocation() {
        Rect location = new Rect();
        int width = BasicTextLocationHelper.getInstance().width;
        int height = BasicTextLocationHelper.getInstance().height;
        location.set((int) (width * leftRelation), (int) (height * topRelation), (int) (width * rightRelation), (int) (height * buttomRelation));
        return location;
    }
    public void setLocation(Rect loc) {
        int width = BasicTextLocationHelper.getInstance().width;
        int height = BasicTextLocationHelper.getInstance().height;
        // Dividing by a double keeps the fraction; pixel 540 on width 1080 stores 0.5.
        leftRelation = loc.left/(double)width;
        topRelation = loc.top/(double)height;
        rightRelation = loc.right/(double)width;
        buttomRelation = loc.bottom/(double)height;
    }

    /**
     * Types with no case here, such as Subtitle, CustomUniq and CustomAll, leave every fraction at
     * 0, which gives an empty rectangle at the origin.
     */
    public CustomTextLocation(DisplaySentence.TextLocationType type){
        switch (type) {

            case LowerMiddle:
                leftRelation = 0.15;
                topRelation = 0.7;
                rightRelation = 0.85;
                buttomRelation = 0.95;
                break;
            case UpperMiddle:
                // These UpperMiddle fractions differ from the rectangle
                // BasicTextLocationHelper.getLocation builds for the same type.
                leftRelation = 0.05;
                topRelation = 0.01;
                rightRelation = 0.95;
                buttomRelation = 0.25;
                break;
            case RightSide:
                leftRelation = 0.55;
                topRelation = 0.15;
                rightRelation = 0.95;
                buttomRelation = 0.95;
                break;
            case LeftSide:
                leftRelation = 0.05;
                topRelation = 0.15;
                rightRelation = 0.45;
                buttomRelation = 0.95;
                break;
            case Center:
                leftRelation = 0.15;
                topRelation = 0.1;
                rightRelation = 0.85;
                buttomRelation = 0.9;

                break;
            default:
                break;
        }

    }
}
