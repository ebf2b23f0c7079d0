/*
 * Custom Jackson reader for the DisplayObject base type. It loads the JSON into a tree, gets the
 * class name from DisplaySentenceDeserializerJackson.implementingName, and reads the same tree
 * again as the concrete class. Only DisplayImage and DisplayTimer are handled here. Every other
 * name, including the "" returned when the field is missing, goes to the sentence reader, which
 * falls back to WordAfterWordSentence.
 */
package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayImage;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayObject;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayTimer;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a saved static object (VideoProject.staticObjects) as the subclass named in its own
 * "implamentingClassName" field: DisplayImage, DisplayTimer, or else a sentence class as
 * DisplaySentenceDeserializerJackson picks it.
 */
public class DisplayObjectDeserializerJackson extends StdDeserializer<DisplayObject> {

    public DisplayObjectDeserializerJackson() {
        super(DisplayObject.class);
    }

    @Override
    public DisplayObject deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The object is loaded as a tree first because the name field can appear anywhere among
        // its fields, and the tree can then be read a second time.
        JsonNode node = ctxt.readTree(p);
        String name = DisplaySentenceDeserializerJackson.implementingName(node);
        switch (name) {
            case "DisplayImage":
                return ctxt.readTreeAsValue(node, DisplayImage.class);
            case "DisplayTimer":
                return ctxt.readTreeAsValue(node, DisplayTimer.class);
            default:
                return DisplaySentenceDeserializerJackson.readSentence(node, ctxt);
        }
    }
}
