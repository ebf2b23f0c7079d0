/*
 * Snapshots four project settings (export mode, horizontal and vertical transform, and scale) into
 * a ProjectSettings object at construction and again in captureNewState. On undo or redo it copies
 * the chosen snapshot back into the current project and calls onSentenceSplit on the display
 * callback. Construct the action before changing the settings and call captureNewState afterwards.
 */
package app.editor.actions;

import com.calbetia.autocapCommon.model.VideoProject;
import com.calbetia.autocapCommon.model.VideoProjectManager;
import com.calbetia.autocapCommon.visual.DisplayModel;

public class VideoProjectAction extends BaseSentenceAction{

    /**
     * The field defaults of 0, 0 and 1 are always overwritten, because both snapshot sites copy
     * all four project values.
     */
    class ProjectSettings{
        public VideoProject.ExportMode exportMode;
        public float transformX = 0;
        public float transformY = 0;
        public float scale = 1.0f;
    }
    /**
     * Typed as Object but only ever assigned a ProjectSettings. newState stays null until
     * captureNewState runs, so that call must come before redo.
     */
    Object newState;
    Object oldState;

    public VideoProjectAction(String attribute) {
        this.attribute = attribute;
        ProjectSettings s = new ProjectSettings();
        s.exportMode = VideoProjectManager.getInstance().getProject().exportMode;
        s.transformX = VideoProjectManager.getInstance().getProject().transformX;
        s.transformY = VideoProjectManager.getInstance().getProject().transformY;
        s.scale = VideoProjectManager.getInstance().getProject().scale;
        oldState = s;
    }

    @Override
    public void redo() {
        ProjectSettings state = (ProjectSettings) newState;
        VideoProjectManager.getInstance().getProject().exportMode = state.exportMode;
        VideoProjectManager.getInstance().getProject().transformX = state.transformX;
        VideoProjectManager.getInstance().getProject().transformY=state.transformY;
        VideoProjectManager.getInstance().getProject().scale = state.scale;

        DisplayModel.getInstance().callback.onSentenceSplit();
    }

    @Override
    public void undo() {
        ProjectSettings state = (ProjectSettings) oldState;
        VideoProjectManager.getInstance().getProject().exportMode = state.exportMode;
        VideoProjectManager.getInstance().getProject().transformX = state.transformX;
        VideoProjectManager.getInstance().getProject().transformY=state.transformY;
        VideoProjectManager.getInstance().getProject().scale = state.scale;
        DisplayModel.getInstance().callback.onSentenceSplit();
    }

    public void captureNewState(){
        ProjectSettings  s = new ProjectSettings();
        s.exportMode = VideoProjectManager.getInstance().getProject().exportMode;
        s.transformX = VideoProjectManager.getInstance().getProject().transformX;
        s.transformY = VideoProjectManager.getInstance().getProject().transformY;
        s.scale = VideoProjectManager.getInstance().getProject().scale;
        newState = s;
    }
}
