/*
 * Builds a four-tab editing panel: it inflates its layout, links a TabLayout to a ViewPager backed
 * by a StylePagerAdapter, and replaces each tab with a custom icon-and-title view. A page-change
 * listener restyles the tab held in selectedTab as unselected and the newly chosen tab as
 * selected. For this to work, selectedTab must always name the tab currently drawn as selected.
 * updateSentence is the entry point used from outside. It forwards the sentence index and time
 * range to the adapter, and it shows or hides the style-mode button according to DisplayModel's
 * editor mode and the selected sentence's style mode.
 */
package com.calbetia.autocapCommon.visual.editLayer.TextualEditSentence;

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
import com.calbetia.autocapCommon.model.AppLogger;
import com.calbetia.autocapCommon.visual.DisplayModel;
import com.calbetia.autocapCommon.visual.DisplaySentences.DisplaySentence;

import u9.SentenceTimeRange;
import w9.StylePagerAdapter;

import z8.DrawableIds;
import z8.LayoutIds;
import z8.StringIds;
import z8.ViewIds;

public class StylePanel extends LinearLayout {

    /**
     * Indexed by tab position: setupTabs and onPageSelected read entry i for tab i. The order must
     * therefore match the adapter's pages, and each of the three arrays needs at least as many
     * entries as there are tabs.
     */
    private int[] unselectedIcons = {
            DrawableIds.video_textual_grey,
            DrawableIds.video_style_grey,
            DrawableIds.video_location_grey,
            DrawableIds.video_times_grey,
    };
    private int[] tabTitles = {
            StringIds.edit_tab_textual,
            StringIds.edit_tab_style,
            StringIds.edit_tab_location,
            StringIds.edit_tab_times};
    private int[] selectedIcons = {
            DrawableIds.video_textual_dark,
            DrawableIds.video_style_dark,
            DrawableIds.video_location_dark,
            DrawableIds.video_times_dark};
    StylePagerAdapter adapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    ImageButton styleButton;
    Context context;
    /**
     * Position of the tab currently drawn with the selected icon and white title. onPageSelected
     * uses it to undo that styling before it moves on to the new page.
     */
    int selectedTab = 0;

    /**
     * The whole view tree is built here at construction, so setupViews runs once per panel.
     */
    public StylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }


    /**
     * Unwraps ContextWrapper layers recursively until an Activity is found. It returns null when
     * the chain ends without one, for example with an Application context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public void setupViews() {
        // Inflates into this view itself, so the findViewById calls below search the panel's own
        // children.
        View.inflate(context, LayoutIds.style_panel, this);
        styleButton = (ImageButton) findViewById(ViewIds.style_mode_button);
        // Registers the style-mode button with the shared DisplayModel. updateSentence also
        // toggles its visibility directly.
        DisplayModel.getInstance().registerStyleModeButton(styleButton);

        // Find the view pager that will allow the user to swipe between pages
        adapter = new StylePagerAdapter(context);

        viewPager = (ViewPager) findViewById(ViewIds.style_pager);
        // Deferred with post so it runs after the pager is attached. It then gives the pager new
        // layout params that fill the parent below the tab strip. Any exception, including a null
        // Activity from getActivity, is swallowed, and the pager keeps its previous params.
        viewPager.post(new Runnable() {
            @Override
            public void run() {

                try {
                    int panelHeight = getActivity(context).getWindow().getDecorView().getHeight();
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.BELOW, ViewIds.style_tabs);
                    viewPager.setLayoutParams(lp);
                } catch (Exception e) {

                }
            }
        });

        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) findViewById(ViewIds.style_tabs);
        // The true argument lets the TabLayout rebuild its tabs when the adapter changes. Calling
        // this before setAdapter means the tabs are created as soon as the adapter is attached.
        // setupTabs must come after both, because it decorates tabs that already exist.
        tabLayout.setupWithViewPager(viewPager, true);
        // Keeps up to four pages on each side alive, so with four tabs every page stays created
        // while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        // create the tabs
        setupTabs();

        // add change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // remove style from current selected image
                View v = tabLayout.getTabAt(selectedTab).getCustomView();
                TextView txt = (TextView) v.findViewById(ViewIds.tab_title);
                ImageView img = (ImageView) v.findViewById(ViewIds.tab_icon);
                txt.setTextColor(Color.parseColor("#8C94A8"));
                img.setImageResource(unselectedIcons[selectedTab]);
                selectedTab = position;

                View v2 = tabLayout.getTabAt(position).getCustomView();
                TextView txt2 = (TextView) v2.findViewById(ViewIds.tab_title);
                ImageView img2 = (ImageView) v2.findViewById(ViewIds.tab_icon);
                txt2.setTextColor(Color.WHITE);
                img2.setImageResource(selectedIcons[position]);

            }
        });
    }


    /**
     * Called whenever the edited sentence changes. The style-mode button is shown only in
     * Sentences editor mode and only when the selected sentence's style mode is Uniq. Exceptions
     * are logged instead of thrown. An exception in the visibility check also skips the adapter
     * update.
     */
    public void updateSentence(int sentenceIndex, SentenceTimeRange currentRange) {
        try {
            styleButton.setVisibility(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences && DisplayModel.getInstance().getSelectedSentence().styleMode == DisplaySentence.StyleMode.Uniq ? VISIBLE : GONE);
            adapter.setSentence(sentenceIndex, currentRange);
        } catch (Exception e) {
            AppLogger.getInstance().logException("", e);
        }
    }

    /**
     * Decorates every tab that setupWithViewPager created: tab 0 starts selected, with the dark
     * icon and a white title, and the rest start unselected. This must run after the adapter is
     * set, since getTabCount is zero before that.
     */
    public void setupTabs() {
        // add the tabs to tablayout with its respective images
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Inflated without a parent; setCustomView below attaches it to the tab.
            LinearLayout tabView = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.style_tab, null);
            TextView txt = (TextView) tabView.findViewById(ViewIds.tab_title);
            ImageView img = (ImageView) tabView.findViewById(ViewIds.tab_icon);
            txt.setText(getResources().getString(tabTitles[i]));
            if (i == 0) {
                img.setImageResource(selectedIcons[i]);
                txt.setTextColor(Color.WHITE);
                selectedTab = 0;
            } else {
                img.setImageResource(unselectedIcons[i]);
            }
            tabLayout.getTabAt(i).setCustomView(tabView);
        }
    }
}
