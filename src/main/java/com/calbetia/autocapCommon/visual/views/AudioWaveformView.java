/*
 * Draws a mirrored bar waveform from the shared IntegerListHolder values, only while active.
 * Starting at the right edge, it walks leftwards from a start index: the newest value in RECORD
 * mode, playIndex in PLAY mode.
 */
package com.calbetia.autocapCommon.visual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calbetia.autocapCommon.model.IntegerListHolder;

public class AudioWaveformView extends View {

		int width;
		int height;
		Paint whitePaint;
		Paint labelPaint;
		float barSpacing;
		int lastIndex = -1;
		int barCount = 15;
		Context context;
		boolean active = false;
		public int playIndex = 0;
	enum WaveformMode {
		RECORD,
		PLAY
	}
		public WaveformMode  mode = WaveformMode.RECORD;
		public AudioWaveformView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			init();
		}
	public void init(){
		whitePaint = new Paint();
		whitePaint.setAntiAlias(false);
		whitePaint.setColor(
				Color.parseColor("#ffffff"));
		whitePaint.setStyle(Paint.Style.FILL);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(false);
		labelPaint.setColor(
				Color.parseColor("#FFD8D8D8"));
		labelPaint.setTextSize(30);
		labelPaint.setStyle(Paint.Style.FILL);

	}

		@Override
	protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		if(!active ){return;}

			width = getMeasuredWidth();
			height = getMeasuredHeight();
            // Integer division: a width of 600 with 15 bars gives 40, so each bar is 8 px wide and
            // the next one starts 12 px further left.
            barSpacing = width/barCount;

			int ind = 0;
			float xL = width;
			if(mode==WaveformMode.RECORD) {
				 ind = IntegerListHolder.getInstance().values.size() - 1;
			}else {

				ind = playIndex;
			}

			// Applies in RECORD mode too, where drawing stops once playIndex reaches the last
			// value.
			if(playIndex >= IntegerListHolder.getInstance().values.size()-1)return;

			// draw bars right to left, mirrored around the vertical center
			while (ind>0 && xL>0){
				// A value of 1200 reaches a quarter of the height above the centre, and the second
				// rect mirrors it below.
				canvas.drawRect(
						xL-(barSpacing/4),
						height/2f,
						xL-2,
						height/2f - ((float)((Integer) IntegerListHolder.getInstance()
								.values.get(ind)).intValue()/1200f) *
								(height/4f), whitePaint);

				canvas.drawRect(
						xL-(barSpacing/4),
						height/2f,
						xL-2,
						height/2f + ((float)((Integer) IntegerListHolder.getInstance()
								.values.get(ind)).intValue()/1200f)
								*(height/4f), whitePaint);
				ind--;xL-=(barSpacing/4)+2;
			}
		}
		public void setActive(boolean a) {
			this.active = a;
		}


	}
