/*
 * Horizontal row placed between words that shows a gap icon and text label when the stored gap
 * duration is above a threshold. While DisplayModel reports shuffling, it can also show a small
 * label naming its sentence and word indexes. The icon and label are added by setGapDuration, and
 * refreshDebugLabel keeps the first two children and replaces whatever follows them.
 */
package app.editor.views;

import res.DrawableRes;
import res.StringIds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbetia.autocapCommon.visual.DisplayModel;

public class GapMarkerView extends LinearLayout {
   ImageButton gapButton;
   Context context;
   public long gapDuration = 0;
   public int sentenceIndex = 0;
   public int wordIndex = 0;
   public int activeIndex = -1;
   /**
    * Compared with gapDuration in setGapDuration, so a change here only affects later calls.
    */
   public long gapThreshold = 1500000;

   public void refreshDebugLabel() {
      // Does nothing unless shuffling is on; the label text is built from sentenceIndex and
      // wordIndex at the time of the call.
      if (DisplayModel.getInstance().isShuffling) {
         //First remove the old label:
         while (this.getChildCount()>2) this.removeViewAt(this.getChildCount()-1);
         //Add the new one:
         TextView tv = new TextView(context);
         // For example sentenceIndex 3 and wordIndex 7 give the label "3_7".
         tv.setText(sentenceIndex + "_" + wordIndex);
         tv.setTextSize(8);
         tv.setTextColor(Color.parseColor("#FFD8D8D8"));
         addView(tv);
      }
   }

   public GapMarkerView(Context context) {
      super(context);
      this.context = context;
      this.setMinimumHeight(2);
      this.setOrientation(LinearLayout.HORIZONTAL);
      this.setGravity(Gravity.CENTER_VERTICAL);
   }

   public long getGapDuration() {
      return gapDuration;
   }

   public void setGapDuration(long gapDuration) {
      this.gapDuration = gapDuration;
      // Strictly greater: a duration equal to the threshold adds nothing. Each call that passes
      // this check appends another icon and label pair.
      if (gapDuration>gapThreshold) {
         //create the gap visual indication:
         gapButton = new ImageButton(context);
         gapButton.setImageResource(DrawableRes.GAP_ICON);
         // Removing the background leaves only the icon drawn, without the usual button frame.
         gapButton.setBackground(null);
         addView(gapButton);
         TextView tv = new TextView(context);
         tv.setText(StringIds.GAP_MARKER_TEXT);
         tv.setTextColor(Color.parseColor("#FFD8D8D8"));
         addView(tv);
      }
   }
}
