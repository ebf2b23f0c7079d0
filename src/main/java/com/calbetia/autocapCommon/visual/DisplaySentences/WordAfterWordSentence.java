/*
 * Lays out a sentence whose words appear one after another. splitSentnceTextIntoWords staggers
 * each word's start across the first part of the sentence's time span and writes that timing back
 * into the word items. DisplayWordsFromTextWords reuses the word items as they are and refreshes
 * only end times and positions. validate chooses between the two, and each constructor names
 * FadeInOutWord as the display word class.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import com.calbetia.autocapCommon.model.TextSentenceItem;
import com.calbetia.autocapCommon.model.WordItem;

public class WordAfterWordSentence extends DisplaySentence {

	/**
	 * Fraction of the sentence span over which word starts are spread; with 0.5, the last word
	 * starts before the midpoint.
	 */
	public double animationDurationPercent = 0.5;

	public WordAfterWordSentence() {

	}

	public WordAfterWordSentence(TextSentenceItem textSentenceItem, int screenWidth, int screenHeight, int topPadding,
                                 int bottomPadding) {
		super(textSentenceItem, screenWidth, screenHeight, topPadding, bottomPadding);
		this.implamentingClassName = this.getClass().getSimpleName();
		displayWordImplementingClassName = "FadeInOutWord";
		// Set default Paint properties
		startPaintStyle();

	}

	public WordAfterWordSentence(String text, int screenWidth, int screenHeight, int topPadding, int bottomPadding,
			long timeStart, long timeEnd) {
		super(text, screenWidth, screenHeight, topPadding, bottomPadding, timeStart, timeEnd);
		this.implamentingClassName = this.getClass().getSimpleName();
		this.textSentenceItem = null;
		displayWordImplementingClassName = "FadeInOutWord";
		// Set default Paint properties
		startPaintStyle();
		calculateLines();
		splitSentnceTextIntoWords();

	}

	public WordAfterWordSentence(DisplaySentence displaySetence) {
		super(displaySetence);
		this.implamentingClassName = this.getClass().getSimpleName();
		displayWordImplementingClassName = "FadeInOutWord";
	}

	public void DisplayWordsFromTextWords() {
		try {

			if (wordItems.size() > 0) {
				WordItem prevWord = wordItems.get(wordItems.size() - 1);
				for (int i = 0; i < wordItems.size(); i++) {
					// The cast throws if another word class is returned, and the catch then calls
					// cleanExtraWords(0).
					DisplayWord displayWord = (FadeInOutWord) getDisplayWord(i, wordItems.get(i), getStylePack());

					// Only the end time and position are refreshed here; staggered starts are not
					// recomputed.
					displayWord.endTS = endTime;
					displayWord.x = wordItems.get(i).x;
					displayWord.y = wordItems.get(i).y;

				}
				fixDisplayWordsTiming();
			}
			cleanExtraWords(wordItems.size());
		} catch (Exception e) {
			cleanExtraWords(0);
		}

	}

	@Override
	public void splitSentnceTextIntoWords() {
		try {
			// Example: a span of 4,000,000 and 4 words give 4,000,000 * 0.5 / 4 = 500,000, so word
			// 3 starts 1,500,000 after startTime.
			long animationLength = (long) (((endTime - startTime) * animationDurationPercent) / wordItems.size());

			for (int i = 0; i < wordItems.size(); i++) {
				DisplayWord displayWord = (FadeInOutWord) getDisplayWord(i, wordItems.get(i), getStylePack());
				// Stored divided by 1E06, so an offset of 500,000 becomes 0.5.
				wordItems.get(i).starttime = (startTime + (animationLength * i)) / 1E06;
				wordItems.get(i).duration = animationLength / 1E06;
				displayWord.startTS = startTime + (animationLength * i);

				// Every word stays visible until the sentence ends.
				displayWord.endTS = endTime;

				displayWord.measureWord().width();

				displayWord.x = wordItems.get(i).x;

				displayWord.y = wordItems.get(i).y;
			}
			fixDisplayWordsTiming();

			cleanExtraWords(wordItems.size());
			if (textSentenceItem == null) {
				textSentenceItem = new TextSentenceItem();
			}
			// Once the timed words are kept here, a later validate can take the
			// DisplayWordsFromTextWords path.
			textSentenceItem.wordItems = wordItems;
		} catch (Exception e) {
			cleanExtraWords(0);
		}

	}

	@Override
	public void validate() {

		// In newSentenceMode, layout and timing are skipped entirely.
		if (!newSentenceMode) {
			if (!newSentenceMode) {
				validatedlocation();

				calculateMaxLines();

				calculateLines();

				// Stored word timing is reused unless timeTextUpdated asks for recomputation; the
				// flag is cleared afterwards.
				if (textSentenceItem != null && !timeTextUpdated) {
					DisplayWordsFromTextWords();
				} else {
					splitSentnceTextIntoWords();
				}
				timeTextUpdated = false;
			}
		}

	}

}
