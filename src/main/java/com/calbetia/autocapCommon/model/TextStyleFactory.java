/*
 * Turns a style name into a concrete DisplaySentence subclass instance, so callers can switch a
 * caption's visual style by name alone. Sentences can be built from text with a rect and start/end
 * times, or from a TextSentenceItem, each with or without a StylePack; copyAsSentenceType rebuilds
 * an existing sentence as another class. Every creation path reads the current defaultTextLocation
 * from the DisplayModel singleton, and any unmatched name falls back to WordAfterWordSentence.
 * Names that start with "SpecialKSentence_" build a SpecialKSentence whose preset function name is
 * the text after the first underscore.
 */
package com.calbetia.autocapCommon.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.BasicSubtitileSentnce;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigSmallLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.BigWordsSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence.StyleMode;
import com.calbetia.autocapCommon.visual.DisplaySentences.EmphaziedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.LastWordHighlightedSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.ScalingLineSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SlidingSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SpecialKSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.SubtitleLowSentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.TypeWriterDisplaySentence;
import com.calbetia.autocapCommon.visual.DisplaySentences.WordAfterWordSentence;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

import java.lang.reflect.Type;

/**
 * Holds only static factory methods plus one inner deserializer class; being abstract, it is never
 * instantiated directly and its factories are called through the class name.
 */
public abstract class TextStyleFactory {

	/**
	 * Passes ss and the rect and time arguments unchanged to the chosen constructor, then sets
	 * styleMode to All and the default text location; s must not be null, because startsWith and
	 * the switch both dereference it.
	 */
	public static DisplaySentence createFromText(String s, String ss, int x, int y, int width, int height, long start, long end) {
		String style = s;		
		// The prefix test runs before the switch because switch only matches whole strings;
		// "SpecialKSentence_pop" builds a SpecialKSentence with presetFuncName "pop". A name
		// ending in the bare prefix has nothing at index 1, since split drops trailing empty
		// strings, so the prefix must be followed by a non-empty name.
		if(style.startsWith("SpecialKSentence_")) {
			SpecialKSentence sentence = new SpecialKSentence(ss, x, y, width, height, start, end);
			sentence.styleMode = StyleMode.All;
			// Reads the singleton's default location at call time, so each new sentence gets
			// whatever default is current when it is created.
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			sentence.presetFuncName = style.split("_")[1];
			return sentence;
		}
		
		
		// Cases differ only in the class constructed; every branch applies the same styleMode and
		// location settings before returning.
		switch(style) {
		case "WordAfterWordSentence" :
			WordAfterWordSentence sentence = new WordAfterWordSentence(ss, x, y, width, height, start, end);
			sentence.styleMode = StyleMode.All;
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence;
		case "SubtitleLowSentence" :
			SubtitleLowSentence sentence1 = new SubtitleLowSentence(ss, x, y, width, height, start, end);
			sentence1.styleMode = StyleMode.All;
			sentence1.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence1;
		case "BigWordsSentence" :
			BigWordsSentence sentence2 = new BigWordsSentence(ss, x, y, width, height, start, end);
			sentence2.styleMode = StyleMode.All;
			sentence2.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence2;
		case "TypeWriterDisplaySentence" :
			TypeWriterDisplaySentence sentence4 = new TypeWriterDisplaySentence(ss, x, y, width, height, start, end);
			sentence4.styleMode = StyleMode.All;
			sentence4.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence4;
		case "EmphaziedSentence" :
			EmphaziedSentence sentence5 = new EmphaziedSentence(ss, x, y, width, height, start, end);
			sentence5.styleMode = StyleMode.All;
			sentence5.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence5;
		case "BasicSubtitileSentnce" :
			BasicSubtitileSentnce sentence6 = new BasicSubtitileSentnce(ss, x, y, width, height, start, end);
			sentence6.styleMode = StyleMode.All;
			sentence6.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence6;
		case "SpecialKSentence" :
			SpecialKSentence sentence7 = new SpecialKSentence(ss, x, y, width, height, start, end);
			sentence7.styleMode = StyleMode.All;
			sentence7.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence7;
		case "LastWordHighlightedSentence" :
			LastWordHighlightedSentence sentence8 = new LastWordHighlightedSentence(ss, x, y, width, height, start, end);
			sentence8.styleMode = StyleMode.All;
			sentence8.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence8;
		case "SlidingSentence" :
			SlidingSentence sentence9 = new SlidingSentence(ss, x, y, width, height, start, end);
			sentence9.styleMode = StyleMode.All;
			sentence9.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence9;
		case "ScalingLineSentence" :
			ScalingLineSentence sentence10 = new ScalingLineSentence(ss, x, y, width, height, start,end);
			sentence10.styleMode = StyleMode.All;
			sentence10.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence10;
		case "BigSmallLineSentence" :
			BigSmallLineSentence sentence11 = new BigSmallLineSentence(ss, x, y, width, height, start,end);
			sentence11.styleMode = StyleMode.All;
			sentence11.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence11;
		// Any unrecognised name, including an empty or misspelled one, yields a
		// WordAfterWordSentence, so this method returns a sentence rather than null whenever it
		// returns normally.
		default :
			WordAfterWordSentence sentence3 = new WordAfterWordSentence(ss, x, y, width, height, start, end);
			sentence3.styleMode = StyleMode.All;
			sentence3.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence3;
		
		}
	}
	
	/**
	 * The style name comes from the StylePack's implemantingDisplaySentenceClass rather than a
	 * separate argument; stylePack itself must not be null because that field is read first.
	 */
	public static DisplaySentence createFromStylePack(String ss, int x, int y, int width, int height, long start, long end, StylePack stylePack) {
		// A null class name becomes "", which matches no case and so selects the
		// WordAfterWordSentence default.
		String style = stylePack.implemantingDisplaySentenceClass != null ? stylePack.implemantingDisplaySentenceClass : "";		
		if(style.startsWith("SpecialKSentence_")) {
			SpecialKSentence sentence = new SpecialKSentence(ss, x, y, width, height, start, end);
			sentence.styleMode = StyleMode.All;
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			sentence.setStylePack(stylePack);
			// This path stores the preset through setPresetFuncNameInner after the StylePack has
			// been set, whereas the other prefixed paths assign the presetFuncName field directly.
			sentence.setPresetFuncNameInner(style.split("_")[1]);
			return sentence;
		}
		
		// Declared as the base type so that the settings shared by every branch can be applied
		// once after the switch.
		DisplaySentence sentence = null;
		
		switch(style) {
		case "WordAfterWordSentence" :
			sentence = new WordAfterWordSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SubtitleLowSentence" :
			sentence = new SubtitleLowSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BigWordsSentence" :
			sentence = new BigWordsSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "TypeWriterDisplaySentence" :
			sentence = new TypeWriterDisplaySentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "EmphaziedSentence" :
			sentence = new EmphaziedSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BasicSubtitileSentnce" :
			sentence = new BasicSubtitileSentnce(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SpecialKSentence" :
			sentence = new SpecialKSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "LastWordHighlightedSentence" :
			sentence = new LastWordHighlightedSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SlidingSentence" :
			sentence = new SlidingSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "ScalingLineSentence" :
			sentence = new ScalingLineSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BigSmallLineSentence" :
			sentence = new BigSmallLineSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		default :
			sentence = new WordAfterWordSentence(ss, x, y, width, height, start, end);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;		
		}
		
		// These assignments run for every non-prefixed branch; the text location is set again
		// here, so it holds no matter which branch built the sentence.
		sentence.styleMode = StyleMode.All;
		sentence.setStylePack(stylePack);
		sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
		
		return sentence;
	}
	
	/**
	 * Same mapping as createFromText, but each constructor receives a TextSentenceItem and a rect
	 * with no times, and no StylePack is attached. There is no "SpecialKSentence_" prefix check
	 * here, so such a name matches no case and yields a WordAfterWordSentence.
	 */
	public static DisplaySentence createFromItem(String s, TextSentenceItem item, int x, int y, int width, int height) {
		String style = s;		
		switch(style) {
		case "WordAfterWordSentence" :
			WordAfterWordSentence sentence = new WordAfterWordSentence(item, x, y, width, height);
			sentence.styleMode = StyleMode.All;
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;

			return sentence;
		case "SubtitleLowSentence" :
			SubtitleLowSentence sentence1 = new SubtitleLowSentence(item, x, y, width, height);
			sentence1.styleMode = StyleMode.All;
			sentence1.textLocationType = DisplayModel.getInstance().defaultTextLocation;

			return sentence1;
		case "BigWordsSentence" :
			BigWordsSentence sentence2 = new BigWordsSentence(item, x, y, width, height);
			sentence2.styleMode = StyleMode.All;
			sentence2.textLocationType = DisplayModel.getInstance().defaultTextLocation;

			return sentence2;
		case "TypeWriterDisplaySentence" :
			TypeWriterDisplaySentence sentence4 = new TypeWriterDisplaySentence(item, x, y, width, height);
			sentence4.styleMode = StyleMode.All;
			sentence4.textLocationType = DisplayModel.getInstance().defaultTextLocation;

			return sentence4;
		case "EmphaziedSentence" :
			EmphaziedSentence sentence5 = new EmphaziedSentence(item, x, y, width, height);
			sentence5.styleMode = StyleMode.All;
			sentence5.textLocationType = DisplayModel.getInstance().defaultTextLocation;

			return sentence5;
		case "BasicSubtitileSentnce" :
			BasicSubtitileSentnce sentence6 = new BasicSubtitileSentnce(item, x, y, width, height);
			sentence6.styleMode = StyleMode.All;
			sentence6.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence6;
		case "SpecialKSentence" :
			SpecialKSentence sentence7 = new SpecialKSentence(item, x, y, width, height);
			sentence7.styleMode = StyleMode.All;
			sentence7.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence7;
		case "LastWordHighlightedSentence" :
			LastWordHighlightedSentence sentence8 = new LastWordHighlightedSentence(item, x, y, width, height);
			sentence8.styleMode = StyleMode.All;
			sentence8.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence8;
		case "SlidingSentence" :
			SlidingSentence sentence9 = new SlidingSentence(item, x, y, width, height);
			sentence9.styleMode = StyleMode.All;
			sentence9.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence9;
		case "ScalingLineSentence" :
			ScalingLineSentence sentence10 = new ScalingLineSentence(item, x, y, width, height);
			sentence10.styleMode = StyleMode.All;
			sentence10.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence10;
		case "BigSmallLineSentence" :
			BigSmallLineSentence sentence11 = new BigSmallLineSentence(item, x, y, width, height);
			sentence11.styleMode = StyleMode.All;
			sentence11.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence11;
		// Unmatched names, including any prefixed SpecialKSentence name, end here.
		default :
			WordAfterWordSentence sentence3 = new WordAfterWordSentence(item, x, y, width, height);
			sentence3.styleMode = StyleMode.All;
			sentence3.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			return sentence3;
		
		}
	}
	
	/**
	 * Combines the item-based constructors with a StylePack; unlike createFromStylePack, the style
	 * name comes from s rather than from the StylePack.
	 */
	public static DisplaySentence createFromItemWithStylePack(String s, TextSentenceItem item, int x, int y, int width, int height, StylePack stylePack) {
		String style = s;		
		if(style.startsWith("SpecialKSentence_")) {
			SpecialKSentence sentence = new SpecialKSentence(item, x, y, width, height);
			sentence.styleMode = StyleMode.All;
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			sentence.setStylePack(stylePack);
			// For "SpecialKSentence_wave" this stores "wave"; the same rule as above applies, so
			// the prefix must be followed by a non-empty name.
			sentence.presetFuncName = style.split("_")[1];
			return sentence;
		}
		
		// Left null until the switch assigns it; the default branch guarantees it is set before
		// the shared settings below dereference it.
		DisplaySentence sentence = null;
		
		switch(style) {
		case "WordAfterWordSentence" :
			sentence = new WordAfterWordSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SubtitleLowSentence" :
			sentence = new SubtitleLowSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BigWordsSentence" :
			sentence = new BigWordsSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "TypeWriterDisplaySentence" :
			sentence = new TypeWriterDisplaySentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "EmphaziedSentence" :
			sentence = new EmphaziedSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BasicSubtitileSentnce" :
			sentence = new BasicSubtitileSentnce(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SpecialKSentence" :
			sentence = new SpecialKSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "LastWordHighlightedSentence" :
			sentence = new LastWordHighlightedSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "SlidingSentence" :
			sentence = new SlidingSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "ScalingLineSentence" :
			sentence = new ScalingLineSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		case "BigSmallLineSentence" :
			sentence = new BigSmallLineSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;
		default :
			sentence = new WordAfterWordSentence(item, x, y, width, height);
			sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
			break;		
		}
		
		// The location, styleMode and StylePack are applied after the switch, so adding a new case
		// only needs its constructor call.
		sentence.textLocationType = DisplayModel.getInstance().defaultTextLocation;
		sentence.styleMode = StyleMode.All;
		sentence.setStylePack(stylePack);
		return sentence;
	}
	
	
	/**
	 * Rebuilds an existing sentence as the class named by s through that class's constructor
	 * taking a DisplaySentence. Most branches then copy textLocationType and customTextLocation
	 * from the source, keeping its placement; styleMode and StylePack are not touched here.
	 */
	public static DisplaySentence copyAsSentenceType(String s, DisplaySentence sentence) {
		String style = s;		
		
		if(style.startsWith("SpecialKSentence_")) {
			SpecialKSentence newSentnce = new SpecialKSentence(sentence);
			newSentnce.textLocationType = sentence.textLocationType;
			newSentnce.customTextLocation = sentence.customTextLocation;
			// The preset name comes from s, the requested style, not from the source sentence.
			newSentnce.presetFuncName = s.split("_")[1];
			
			return newSentnce;
		}
		
		switch(style) {
		case "WordAfterWordSentence" :
			WordAfterWordSentence sentence2 = new WordAfterWordSentence(sentence);
			sentence2.textLocationType = sentence.textLocationType;
			sentence2.customTextLocation = sentence.customTextLocation;
			return sentence2;
		case "SubtitleLowSentence" :
			// This branch and the BasicSubtitileSentnce one return the new object as its
			// constructor built it, without copying textLocationType or customTextLocation from
			// the source.
			SubtitleLowSentence sentence1 = new SubtitleLowSentence(sentence);
			return sentence1;
		case "BigWordsSentence" :
			BigWordsSentence sentence3 = new BigWordsSentence(sentence);
			sentence3.textLocationType = sentence.textLocationType;
			sentence3.customTextLocation = sentence.customTextLocation;
			return sentence3;
		case "TypeWriterDisplaySentence" :
			TypeWriterDisplaySentence sentence5 = new TypeWriterDisplaySentence(sentence);
			sentence5.textLocationType = sentence.textLocationType;
			sentence5.customTextLocation = sentence.customTextLocation;
			return sentence5;
		case "EmphaziedSentence" :
			EmphaziedSentence sentence6 = new EmphaziedSentence(sentence);
			sentence6.textLocationType = sentence.textLocationType;
			sentence6.customTextLocation = sentence.customTextLocation;
			return sentence6;
		case "BasicSubtitileSentnce" :
			BasicSubtitileSentnce sentence7 = new BasicSubtitileSentnce(sentence);
			return sentence7;
		case "SpecialKSentence" :
			SpecialKSentence sentence8 = new SpecialKSentence(sentence);
			sentence8.textLocationType = sentence.textLocationType;
			sentence8.customTextLocation = sentence.customTextLocation;
			return sentence8;
		case "LastWordHighlightedSentence" :
			LastWordHighlightedSentence sentence9 = new LastWordHighlightedSentence(sentence);
			sentence9.textLocationType = sentence.textLocationType;
			sentence9.customTextLocation = sentence.customTextLocation;
			return sentence9;
		case "SlidingSentence" :
			SlidingSentence sentence10 = new SlidingSentence(sentence);
			sentence10.textLocationType = sentence.textLocationType;
			sentence10.customTextLocation = sentence.customTextLocation;
			return sentence10;
		case "ScalingLineSentence" :
			ScalingLineSentence sentence11 = new ScalingLineSentence(sentence);
			sentence11.textLocationType = sentence.textLocationType;
			sentence11.customTextLocation = sentence.customTextLocation;
			return sentence11;
		case "BigSmallLineSentence" :
			BigSmallLineSentence sentence12 = new BigSmallLineSentence(sentence);
			sentence12.textLocationType = sentence.textLocationType;
			sentence12.customTextLocation = sentence.customTextLocation;
			return sentence12;
		// An unknown target name converts the sentence to WordAfterWordSentence while still
		// copying its location fields.
		default :
			WordAfterWordSentence sentence4 = new WordAfterWordSentence(sentence);
			sentence4.textLocationType = sentence.textLocationType;
			sentence4.customTextLocation = sentence.customTextLocation;
			return sentence4;
		
		}
	}
	
	/**
	 * A non-static inner class, so each instance needs an enclosing TextStyleFactory instance;
	 * since the outer class is abstract, that instance must come from a subclass.
	 */
	public class DisplaySentenceDeserializer implements JsonDeserializer {
		@Override
		public DisplaySentence deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			// getAsJsonObject throws IllegalStateException if the element is not a JSON object.
			// For a missing key, get returns null, so the chained getAsString or getAsInt call
			// throws NullPointerException.
			JsonObject s = json.getAsJsonObject();
			s.get("implamentingClassName").getAsString();
			s.get("year").getAsInt();
			s.get("month").getAsInt();
			s.get("day").getAsInt(); 
			return null;
		}
		
	}
}
