/*
 * Builds the script editor page from a layout resource and connects its scroll view, sentence
 * panel and vertical timeline to the editing activity. setEditor drives everything: it inflates
 * first, then stores the found child views on the activity and registers the activity as scroll
 * and timeline listener.
 */
package app.editor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.calbetia.autocapCommon.EditVideoActivity;
import com.calbetia.autocapCommon.visual.editorViews.script.EditSentencesPanelLayout;
import com.calbetia.autocapCommon.visual.editorViews.timing.VerticalTimeLine;

import res.LayoutIds;
import res.ViewIds;

public class EditorPanelView extends RelativeLayout {

	public ScrollView scrollView; 
	
	public EditSentencesPanelLayout sentencesPanel;

	EditVideoActivity editor;

	public VerticalTimeLine timeLine;

	public EditorPanelView(Context context) {
		super(context);
	}

	/**
	 * Inflates into this view and then looks up children by id; the fields stay null until this
	 * runs.
	 */
	public void inflateViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.EDITOR_PANEL, this, true);
      scrollView = (ScrollView) this.findViewById(ViewIds.SCROLL_VIEW);
      sentencesPanel = (EditSentencesPanelLayout) this.findViewById(ViewIds.SENTENCES_PANEL);
		timeLine = (VerticalTimeLine) this.findViewById(ViewIds.TIME_LINE);
	}

   public void setEditor(EditVideoActivity editorActivity) {
		// Inflation must come first, because the activity fields and listeners below read the
		// freshly found views.
		inflateViews();
		editor = editorActivity;
		editor.scrollView = scrollView;
		editor.sentencesPanel = sentencesPanel;


		// The activity itself receives every scroll change of the panel's scroll view.
		editor.scrollView.getViewTreeObserver().addOnScrollChangedListener(editor);

		editor.verticalTimeLine = timeLine;
      timeLine.setListener(editor);
   }
}
