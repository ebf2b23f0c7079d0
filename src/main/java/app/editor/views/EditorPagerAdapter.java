/*
 * Supplies a ViewPager with three editor pages that are built fresh whenever the pager asks for a
 * position. Position 0 (and any unexpected position) gives an EditorPanelView, 1 a StaticTextPanel
 * and 2 a FormatPanel. The first two get the activity through setEditor, and the page view is
 * itself the pager's key object.
 */
package app.editor.views;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.visual.editorViews.format.FormatPanel;

import app.editor.panels.StaticTextPanel;

public class EditorPagerAdapter extends PagerAdapter {

	private EditVideoActivity activity;

	public EditorPagerAdapter(EditVideoActivity activity) {
	   this.activity = activity;
   }

	@Override
	public int getCount() {
		// Fixed page count; it must match the three cases handled in instantiateItem.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so identity comparison is
		// enough.
		return object == view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position,
			Object object) {
		// Undoes the addView from instantiateItem; the key object is that same view.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

      ViewGroup layout;
      switch (position) {
         case 0:
         {
            layout = new EditorPanelView(activity);
            ((EditorPanelView)layout).setEditor(activity);
            break;
         }
         case 1:
         {
            layout = new StaticTextPanel(activity);
            ((StaticTextPanel)layout).setEditor(activity);
            break;
         }
         case 2:
         {
            layout = new FormatPanel(activity);
            break;
         }
         // Out-of-range positions fall back to the editor panel rather than leaving layout unset.
         default:
         {
            layout = new EditorPanelView(activity);
            ((EditorPanelView)layout).setEditor(activity);
            break;
         }
      }
		// The pager expects the page already attached to the container when instantiateItem
		// returns.
		container.addView(layout);
		return layout;
	}

}
