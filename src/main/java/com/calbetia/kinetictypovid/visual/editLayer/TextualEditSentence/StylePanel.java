/*
 * Hosts the style editor: a ViewPager of style pages from StylePagerAdapter, a tab strip with
 * custom icon-and-label tabs, and a play/pause button registered with the DisplayModel. Each tab's
 * look is switched between "on" and "off" resources as pages change, with selectedTab recording
 * which tab currently looks active. showStyle jumps to the first page and binds a style and item
 * into the adapter.
 */
package com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calbetia.kinetictypovid.R;
import com.calbetia.kinetictypovid.visual.DisplayModel;
import com.calbetia.kinetictypovid.visual.editLayer.EditLayerItem;
import com.calbetia.kinetictypovid.visual.editLayer.TextualEditSentence.stylepager.StylePagerAdapter;
import com.calbetia.kinetictypovid.model.AppLogger;

public class StylePanel extends LinearLayout {

    Context context;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    ImageButton playPauseButton;
    StylePagerAdapter pagerAdapter;
    int selectedTab = 0;

    /**
     * The three arrays below are indexed by tab position and share the same order (font, size,
     * color, animation), so the pager may expose at most four tabs.
     */
    private int[] tabIconsOff = {
            R.drawable.ic_style_font,
            R.drawable.ic_style_size,
            R.drawable.ic_style_color,
            R.drawable.ic_style_animation
    };

    private int[] tabLabels = {
            R.string.style_tab_font,
            R.string.style_tab_size,
            R.string.style_tab_color,
            R.string.style_tab_animation
    };

    private int[] tabIconsOn = {
            R.drawable.ic_style_font_on,
            R.drawable.ic_style_size_on,
            R.drawable.ic_style_color_on,
            R.drawable.ic_style_animation_on
    };


    public StylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    /**
     * Unwraps nested ContextWrappers recursively until it reaches an Activity, returning null if
     * the chain ends without one.
     */
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public void initViews() {
        View.inflate(context, R.layout.style_pager_panel, this);
        playPauseButton = findViewById(R.id.play_pause_btn);
        DisplayModel.getInstance().setPlayButton(playPauseButton);
        pagerAdapter = new StylePagerAdapter(context);
        viewPager = findViewById(R.id.view_pager);
        // Deferred until after the view is laid out, it replaces the pager's layout params so the
        // pager fills the space below the tab strip. Any exception in this block is silently
        // dropped.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    findActivity(context).getWindow().getDecorView().getHeight();
                    RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    pagerParams.addRule(RelativeLayout.BELOW, R.id.tabDots);
                    viewPager.setLayoutParams(pagerParams);
                } catch (Exception e){}
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabDots);
        // The tab strip is linked before the adapter is set; tabs are created from the adapter's
        // pages once setAdapter runs, which is why setupTabs follows it.
        tabLayout.setupWithViewPager(viewPager, true);
        // A limit of 4 keeps neighbouring pages alive instead of recreating them when switching
        // tabs.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Restores the previously active tab to grey text and its "off" icon, records the
                // new index, then gives the new tab white text and its "on" icon.
                View otabView = tabLayout.getTabAt(selectedTab).getCustomView();
                TextView labelV = otabView.findViewById(R.id.nav_label);
                ImageView iconI = otabView.findViewById(R.id.nav_icon);
                labelV.setTextColor(Color.parseColor("#8C94A8"));
                iconI.setImageResource(tabIconsOff[selectedTab]);
                selectedTab = i;
                View tabV = tabLayout.getTabAt(i).getCustomView();
                TextView labelV2 = tabV.findViewById(R.id.nav_label);
                ImageView iconI2 = tabV.findViewById(R.id.nav_icon);
                labelV2.setTextColor(Color.WHITE);
                iconI2.setImageResource(tabIconsOn[i]);
            }
        });
    }

    /**
     * Resets to the first page before binding, and logs any exception rather than throwing it.
     */
    public void showStyle(int style, EditLayerItem item) {
        try {
            viewPager.setCurrentItem(0);
            pagerAdapter.bindStyle(style, item);
        } catch (Exception e) {
            AppLogger.getInstance().logException("",e);
        }

    }

    /**
     * Builds a custom nav_tab view for every existing tab. Tab 0 starts in the "on" look with
     * white text and is recorded as selectedTab; the others get their "off" icon.
     */
    public void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout tabV = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            TextView labelV = tabV.findViewById(R.id.nav_label);
            ImageView iconI = tabV.findViewById(R.id.nav_icon);
            labelV.setText(getResources().getString(tabLabels[i]));
            if (i == 0) {
                iconI.setImageResource(tabIconsOn[i]);
                labelV.setTextColor(Color.WHITE);
                selectedTab = 0;
            } else {
                iconI.setImageResource(tabIconsOff[i]);
            }
            tabLayout.getTabAt(i).setCustomView(tabV);
        }
    }
}
