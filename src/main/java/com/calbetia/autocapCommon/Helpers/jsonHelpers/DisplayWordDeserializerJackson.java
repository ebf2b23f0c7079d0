/*
 * Jackson reader for DisplayWord. It loads the JSON into a tree, maps the name from
 * implementingName to a word subclass through an exact, case-sensitive switch, and reads the tree
 * again as that class. A missing or null name gives "" and takes the default, the same as any name
 * not listed.
 */
package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.calbetia.autocapCommon.visual.DisplaySentences.BasicSubtitlesWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplayWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.EmphaziedWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.FadeInOutWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.ScalingWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.SlidingWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.SpecialKWord;
import com.calbetia.autocapCommon.visual.DisplaySentences.TypeWriterDisplayWord;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a saved DisplayWord as the subclass named in its own "implamentingClassName" field, with
 * the names DisplaySentence.getDisplayWord builds. Unknown names become FadeInOutWord, the
 * default word class of a sentence.
 */
public class DisplayWordDeserializerJackson extends StdDeserializer<DisplayWord> {

    public DisplayWordDeserializerJackson() {
        super(DisplayWord.class);
    }

    @Override
    public DisplayWord deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The object is loaded as a tree first because the name field can appear anywhere in the
        // object, and the tree must be read a second time as the chosen class.
        JsonNode node = ctxt.readTree(p);
        String name = DisplaySentenceDeserializerJackson.implementingName(node);
        Class<? extends DisplayWord> wordClass;
        switch (name) {
            case "EmphaziedWord":
                wordClass = EmphaziedWord.class;
                break;
            case "SlidingWord":
                wordClass = SlidingWord.class;
                break;
            case "ScalingWord":
                wordClass = ScalingWord.class;
                break;
            case "SpecialKWord":
                wordClass = SpecialKWord.class;
                break;
            case "TypeWriterDisplayWord":
                wordClass = TypeWriterDisplayWord.class;
                break;
            case "BasicSubtitlesWord":
                wordClass = BasicSubtitlesWord.class;
                break;
            // This branch covers "", unlisted names and "FadeInOutWord" itself. For example, a
            // word saved with the name "fadeWord" is read as a FadeInOutWord.
            default:
                wordClass = FadeInOutWord.class;
                break;
        }
        // The same tree is read again, this time with the concrete class chosen above.
        return ctxt.readTreeAsValue(node, wordClass);
    }
}
