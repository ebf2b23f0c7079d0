/*
 * Horizontal strip that lists saved projects in a RecyclerView. refresh recomputes the item sizes
 * and queues loadProjects on a single background thread. That thread reads the project file list
 * and posts setProjectNames back to the UI thread, where setupRecycler builds the list. A click on
 * an item, or openFirstProject, loads a project by path through VideoProjectManager.
 */
package com.calbetia.autocapCommon.visual.views;

import res.DrawableRes;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.model.VideoProjectManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.media.ProjectListAdapter;
import logging.ErrorLogger;
import util.DensityUtil;

public class ProjectSliderListView extends LinearLayout implements View.OnClickListener{

     String[] projectNames;
    private RecyclerView recyclerView;
    private ProjectListAdapter adapter;
    Context context;
    float itemWidth, itemHeight ;
    public boolean empty = false;
    /**
     * A single thread, so overlapping refresh calls load one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ProjectSliderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);

		String tag = (String)getTag();
        setDividerDrawable(ContextCompat.getDrawable(context, DrawableRes.divider));
        // Item size in pixels, from 150 by 100 dp at the current display density.
        itemWidth = DensityUtil.dpToPx(150f, context);
        itemHeight = DensityUtil.dpToPx(100f, context);
	}

    private void setProjectNames(String[] names) {
        this.projectNames = names;
        setupRecycler();
    }

    private void loadProjects() {
    	try {
			final String[] names = VideoProjectManager.getInstance().listProjectFiles(context);
			final Activity activity = (Activity) context;
			// Skips the UI update when the hosting activity is going away; the context must be an
			// Activity, or the cast throws and the exception is logged.
			if (activity.isFinishing() || activity.isDestroyed()) return;
			activity.runOnUiThread(() -> setProjectNames(names));
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
    		return;
    	}
    }
    
    private void setupRecycler() {
		try {
			// An empty list only sets empty and builds no RecyclerView; otherwise a RecyclerView
			// is created and added as a child on this call.
			if(projectNames.length==0){
				empty = true;
				return;
			}

			    recyclerView = new RecyclerView(context);
				addView(recyclerView);
				adapter = new ProjectListAdapter(projectNames, itemWidth);
				LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setItemAnimator(new DefaultItemAnimator());
				recyclerView.setAdapter(adapter);
				recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
		}catch (Exception e){
			AnalyticsModel.getInstance().logError(this.getClass().getSimpleName(), e);
		}
		
    }
    
    public void openFirstProject() {
        // Needs a finished, non-empty load; projectNames is null until setProjectNames runs.
        VideoProjectManager.getInstance().loadProjectFromPath(projectNames[0]);
    }
	public boolean refresh() {
		try {
			setDividerDrawable(ContextCompat.getDrawable(context, DrawableRes.divider));
			itemWidth = DensityUtil.dpToPx(150f, context);
			itemHeight = DensityUtil.dpToPx(100f, context);
			// Returns true once the load is queued, before any names arrive; returns false only
			// when setup or queueing throws.
			executor.execute(this::loadProjects);
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
			return false;
		}
		return true;
	}


    @Override
    public void onClick(View v) {
         // The clicked view's tag must hold the project path.
         String name = (String) v.getTag();

        VideoProjectManager.getInstance().loadProjectFromPath(name);
        AnalyticsModel.getInstance().logEventSimple("VideoProjectClicked");
    }
}
