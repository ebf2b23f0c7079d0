/*
 * Shows a horizontal RecyclerView strip that either lists saved projects or lists the device's
 * videos for import. setupSlider fills it from AppSettings.listProjectPaths with a SliderAdapter.
 * getVideoList instead queries MediaStore, shows the results with a ListAdapter, and imports the
 * video that is tapped. Both store the paths in projectPaths, which selectFirstProject and the
 * click handlers index into. Each call adds a new RecyclerView child to this LinearLayout.
 */
package com.calbetia.kinetictypovid.visual.views;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.model.AppLogger;
import com.calbetia.kinetictypovid.model.AppSettings;
import com.calbetia.kinetictypovid.visual.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ProjectSliderListView extends LinearLayout implements View.OnClickListener
{
    private RecyclerView recyclerView;
    private SliderAdapter sliderAdapter;
    private ListAdapter listAdapter;
    /**
     * Lets callers know a load has already been tried. It is set even when nothing was shown: no
     * saved projects, or the storage permission was not granted.
     */
    public boolean loadAttempted = false;


    /**
     * Lays children out horizontally with an empty divider between them. The item size is set to
     * 150dp in pixels.
     */
    public ProjectSliderListView(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        String tagS = (String)getTag();
        setDividerDrawable(ContextCompat.getDrawable(context,R.drawable.empty_width_divider));
        itemSize = DensityUtils.dpToPx(150,context);
        DensityUtils.dpToPx(100,context);
    }

    /**
     * Needs projectPaths to hold at least one path, so setupSlider or getVideoList must have
     * filled it first.
     */
    public void selectFirstProject()
    {
        AppSettings.getInstance().selectProject(projectPaths[0]);
    }

    public void setupSlider()
    {
        try{
            setDividerDrawable(ContextCompat.getDrawable(context,R.drawable.empty_width_divider));
            itemSize = DensityUtils.dpToPx(150,context);
            DensityUtils.dpToPx(100,context);
            String[] paths = AppSettings.getInstance().listProjectPaths(context);
            projectPaths = paths;
            // With no saved projects no RecyclerView is added, so the view stays empty apart from
            // the flag.
            if (projectPaths.length == 0)
            {
                loadAttempted = true;
                return;
            }
            recyclerView = new RecyclerView(context);
            addView(recyclerView);
            // The slider items take the shared itemSize, which is reset to 150dp at the top of
            // this method.
            sliderAdapter = new SliderAdapter(projectPaths, itemSize);
            LinearLayoutManager horizontalLayoutManager =
                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(sliderAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(context,LinearLayoutManager.HORIZONTAL));
        }catch (Exception e){
            AppLogger.getInstance().logException(ProjectSliderListView.class.getSimpleName(),e);
        }
    }

    Context context;
    float itemSize;
    String[] projectPaths;

    /**
     * Lists every external video's file path and shows them in a new RecyclerView. A tap or a long
     * press both import the chosen video.
     */
    public void getVideoList()
    {
        loadAttempted = true;
        try{

            // Loading stops unless the first permission in AppSettings' list is granted;
            // loadAttempted is already true by then.
            if (!AppSettings.getInstance().permissions.get(0).granted)
            {
                return;
            }

            Uri allVideosuri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Video.Media.DATA };
            Cursor cursor = context.getContentResolver().query(allVideosuri, projection, null, null, null);
            ArrayList<String> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    list.add(path);

                }
                cursor.close();
            }
            // The list is reversed from the order the query returned, since no sort order was
            // passed to the query.
            Collections.reverse(list);
            projectPaths = new String[list.size()];
            list.toArray(projectPaths);

            recyclerView = new RecyclerView(context);
            addView(recyclerView);
            listAdapter = new ListAdapter(projectPaths, itemSize);
            LinearLayoutManager horizontalLayoutManager =
                    new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(listAdapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL));
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The import project's source path is set before importVideo runs, and
                    // position indexes projectPaths as filled above.
                    AppSettings.getInstance().getImportProject().originalMp4FilePath = projectPaths[position];
                    AppSettings.getInstance().importVideo(projectPaths[position]);
                }

                @Override
                public void onLongItemClick(View view, int position) {
                    AppSettings.getInstance().getImportProject().originalMp4FilePath = projectPaths[position];
                    AppSettings.getInstance().importVideo(projectPaths[position]);
                }
            }));
        }catch(Exception e){
            AppLogger.getInstance().logException(ProjectSliderListView.class.getSimpleName(),e);
        }
    }

    /**
     * A clicked item's tag holds the project path, which is selected in AppSettings and then
     * logged.
     */
    @Override
    public void onClick(View v)
    {
        String tagS = (String)v.getTag();
        AppSettings.getInstance().selectProject(tagS);
        AppLogger.getInstance().logAction("VideoProjectClicked");
    }

}
