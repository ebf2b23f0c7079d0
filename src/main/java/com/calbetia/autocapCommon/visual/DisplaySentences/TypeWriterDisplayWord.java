/*
 * Draws a caption word as if it were being typed. On each frame it reveals a leading part of the
 * text that grows with the time elapsed between startTS and endTypeTs. It then fades the text and
 * its shadow out over the last 1000 timestamp units before endTS. The recycle methods and
 * constructors reset the word for new text and style, and drawframeAtTS reads the timing and
 * position fields that the owning sentence sets.
 */
package com.calbetia.autocapCommon.visual.DisplaySentences;

import android.graphics.Canvas;
import android.graphics.Color;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.model.WordItem;
import com.calbetia.autocapCommon.visual.editorViews.util.StylePack;

public class TypeWriterDisplayWord extends DisplayWord {
	double fadeInPercent = 0.1, fateOutPercent = 0.05;

	/**
	 * Count of leading characters drawn in the current frame.
	 */
	int charIndex = 0;

	public double maxCharIndex;

	public TypeWriterDisplayWord() {

	}

	@Override
	public void recycle(WordItem wordItem, StylePack stylePack) {
		super.recycle(wordItem, stylePack);

		maxCharIndex = wordItem.text.length();

	}

	@Override
	public void recycle(String text, StylePack stylePack) {
		super.recycle(text, stylePack);
		maxCharIndex = text.length();

	}

	public TypeWriterDisplayWord(WordItem wordItem, StylePack stylePack) {
		super(wordItem, stylePack);
		this.implamentingClassName = this.getClass().getSimpleName();
		maxCharIndex = wordItem.text.length();

	}

	public TypeWriterDisplayWord(String text, StylePack stylePack) {
		super(text, stylePack);
		this.implamentingClassName = this.getClass().getSimpleName();

		maxCharIndex = text.length() > 0 ? text.length() - 1 : text.length();

	}

	@Override
	public void drawframeAtTS(Canvas canvas, long ts) {
		// With no typing end set, typing spans 50,000 timestamp units after startTS.
		if (endTypeTs == 0)
			endTypeTs = startTS +  50 * 1000;

		try {

			if (ts > startTS && ts < endTS) {

				// Recomputed from the current text on every frame, so the typing covers the whole
				// string whatever value recycle or a constructor stored.
				maxCharIndex =  this.text.length();

				// Number of characters typed so far, growing until endTypeTs
				charIndex = (int) Math.min((((double) (ts - startTS) / (endTypeTs - startTS)) * maxCharIndex),
						maxCharIndex);

				if (ts > endTS - 1000) {
					// Alpha falls linearly to zero; 500 units before endTS gives 255 * 0.5 = 127.
					int animAlpha = (int) (255 * ((endTS - ts) / 1000.0));
					textPaint.setAlpha(animAlpha);

					// A seven-character shadow color keeps its RGB and takes the same alpha.
					if (stylePack.shadowColor.length() == 7) {
						int shadow = (Color.parseColor(stylePack.shadowColor) & 0x00FFFFFF) | (animAlpha << 24);
						textPaint.setShadowLayer(stylePack.shadow_distance, stylePack.shadowRadX * stylePack.textSize,
								stylePack.shadowRadY * stylePack.textSize, shadow);
					}

				} else {
					textPaint.setAlpha(255);
				}

				if (VideoProjectManager.getInstance().getProject().isRtlLanguage) {
					// The typed prefix is shifted right by the width still untyped, so
					// right-to-left text grows from the word's right edge.
					float offset = measureWord().width()
								-textPaint.measureText(text,0,charIndex);
					canvas.drawText(text, 0, charIndex, x + offset, y, textPaint);
					if(bordertextPaint != null) {
						bordertextPaint.setTextSize(textPaint.getTextSize());
						canvas.drawText(text, 0, charIndex, x + offset, y, bordertextPaint);
					}
				}else {
					canvas.drawText(text, 0, charIndex, x, y, textPaint);
					if(bordertextPaint != null) {
						bordertextPaint.setTextSize(textPaint.getTextSize());
						canvas.drawText(text, 0, charIndex, x, y, bordertextPaint);
					}
				}

			}
		}catch (Exception e){
			// A failure only skips this word's frame; it is logged, not rethrown.
			AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(),e);
		}
	}


}
