/*
 * Jackson reader for DisplaySentence. The same logic is also called statically by
 * DisplayObjectDeserializerJackson for objects that are neither images nor timers. deserialize
 * loads a tree and passes it to readSentence, which removes "wordKList" and then reads the tree as
 * the class chosen by sentenceClassFor. implementingName is shared by all three readers in this
 * package, so they treat a missing name the same way.
 */
package com.calbetia.autocapCommon.Helpers.jsonHelpers;

import com.calbetia.autocapCommon.visual.DisplaySentences.BasicSubtitileSentnce;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigSmallLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigWordsSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.EmphaziedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.LastWordHighlightedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.ScalingLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SlidingSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SpecialKSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SubtitleLowSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.TypeWriterDisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.WordAfterWordSentence;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Reads a saved DisplaySentence as the subclass named in its own "implamentingClassName" field
 * (a SpecialKSentence may carry its preset after an underscore, e.g. "SpecialKSentence_doTheKTypeIn").
 * Unknown names become WordAfterWordSentence, as in TextStyleFactory.
 */
public class DisplaySentenceDeserializerJackson extends StdDeserializer<DisplaySentence> {

    public DisplaySentenceDeserializerJackson() {
        super(DisplaySentence.class);
    }

    @Override
    public DisplaySentence deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return readSentence(ctxt.readTree(p), ctxt);
    }

    /**
     * This method is public and static so the DisplayObject reader can use it. It changes the node
     * it is given. A node that is not an object (an array, for example) skips the removal, gets ""
     * from implementingName, and is read as WordAfterWordSentence.
     */
    public static DisplaySentence readSentence(JsonNode node, DeserializationContext ctxt) throws IOException {
        if (node instanceof ObjectNode) {
            // SpecialKSentence's per-word animations (WordK, an inner class Jackson cannot build,
            // ignored as IgnoreType) are not read: doTheK rebuilds them from presetFuncName.
            ((ObjectNode) node).remove("wordKList");
        }
        return ctxt.readTreeAsValue(node, sentenceClassFor(node));
    }

    /** The saved object's "implamentingClassName", or "" when it has none. */
    static String implementingName(JsonNode node) {
        JsonNode nameNode = node.get("implamentingClassName");
        // Both a missing field and a JSON null give "". Any other value is converted with asText,
        // so the number 5 becomes "5", which matches no class name.
        return nameNode != null && !nameNode.isNull() ? nameNode.asText() : "";
    }

    private static Class<? extends DisplaySentence> sentenceClassFor(JsonNode node) {
        String name = implementingName(node);
        // The prefix check has to run before the switch, because a switch only matches whole
        // strings. Without it, "SpecialKSentence_doTheKTypeIn" would fall to the default and be
        // read as WordAfterWordSentence. The bare name "SpecialKSentence" is matched in the switch
        // below.
        if (name.startsWith("SpecialKSentence_")) {
            return SpecialKSentence.class;
        }
        // A string switch compares with equals, so matching is exact and case-sensitive. For
        // example, "wordAfterWordSentence" with a lower-case first letter falls through to the
        // default.
        switch (name) {
            case "WordAfterWordSentence":
                return WordAfterWordSentence.class;
            case "SubtitleLowSentence":
                return SubtitleLowSentence.class;
            case "BigWordsSentence":
                return BigWordsSentence.class;
            case "TypeWriterDisplaySentence":
                return TypeWriterDisplaySentence.class;
            case "EmphaziedSentence":
                return EmphaziedSentence.class;
            case "BasicSubtitileSentnce":
                return BasicSubtitileSentnce.class;
            case "SpecialKSentence":
                return SpecialKSentence.class;
            case "LastWordHighlightedSentence":
                return LastWordHighlightedSentence.class;
            case "SlidingSentence":
                return SlidingSentence.class;
            case "ScalingLineSentence":
                return ScalingLineSentence.class;
            case "BigSmallLineSentence":
                return BigSmallLineSentence.class;
            default:
                // The default also covers the "" returned for an object with no name field.
                return WordAfterWordSentence.class;
        }
    }
}
