/*
 * Hosts a ViewPager of style pages under a TabLayout whose tabs carry custom views with a title
 * and an icon. setupTabs builds those tab views once the adapter has created the tabs. The
 * page-change listener, through currentPage, greys the old tab and shows the new one in white with
 * its selected icon. refresh shows the UniqueStyleView and the first tab only in Sentences mode,
 * and leaves the first page in StaticObjects mode. It then passes the page and the event on to the
 * adapter's updatePages.
 */
package com.calbetia.autocapCommon.visual.editorViews.style;

import res.DrawableRes;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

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

import editor.StylePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.calbetia.autocapCommon.model.AnalyticsModel;
import com.calbetia.autocapCommon.visual.DisplayModel;

import selection.SelectionEvent;

public class StylePanel extends LinearLayout {
    public TabLayout tabs;
    public ViewPager pager;
    Context context;
    StylePagerAdapter pagerAdapter;
    UniqueStyleView uniqueStyleView;
    ImageButton actionButton;
    int currentPage = 0;

    public StylePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Unwraps context wrappers by recursion until it reaches an Activity: a wrapper around an
     * Activity returns that Activity after one step. Null, or a context that is not a
     * ContextWrapper, gives null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    public void initViews() {
        inflate(context, LayoutIds.view_style_panel, this);

        actionButton = findViewById(ViewIds.btn_action);

        uniqueStyleView = findViewById(ViewIds.unique_style_view);
        pagerAdapter = new StylePagerAdapter(context);
        pager =  findViewById(ViewIds.style_pager);
        // Runs after the view is posted to its message queue. It sets match-parent params placed
        // below the tabs, so the pager's parent must be a RelativeLayout. If getActivity returns
        // null, the exception is swallowed and the params stay unchanged.
        pager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int height = getActivity(context).getWindow().getDecorView().getHeight();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.BELOW, ViewIds.style_tabs);
                    pager.setLayoutParams(params);
                } catch (Exception ex) {
                }
            }
        });

        tabs =  findViewById(ViewIds.style_tabs);
        // With an adapter set later, TabLayout builds one tab per adapter page, so setupTabs must
        // run after setAdapter to see the right tab count.
        tabs.setupWithViewPager(pager, true);

        // Keeps up to five pages on each side of the current one alive instead of recreating them
        // on each swipe.
        pager.setOffscreenPageLimit(5);

        pager.setAdapter(pagerAdapter);

        setupTabs();


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the old page here, so the old tab gets its normal colour
                // and icon before the index moves on.
                View v = tabs.getTabAt(currentPage).getCustomView();
                TextView txt = v.findViewById(ViewIds.tab_title);
                ImageView im = v.findViewById(ViewIds.tab_icon);

                txt.setTextColor(Color.parseColor("#8C94A8"));
                im.setImageResource(tabIcons[currentPage]);


                // The index must be updated between the two tab updates: the first uses the old
                // value, the second the new position.
                currentPage = position;


                View v2 = tabs.getTabAt(position).getCustomView();
                TextView txt2 = v2.findViewById(ViewIds.tab_title);
                ImageView im2 = v2.findViewById(ViewIds.tab_icon);

                txt2.setTextColor(Color.WHITE);
                im2.setImageResource(selectedTabIcons[position]);

            }
        });


    }

    /**
     * The outer try logs any failure to AnalyticsModel; the inner one quietly drops failures in
     * the tab visibility step so that updatePages still runs.
     */
    public void refresh(int currentpage, SelectionEvent event) {
        try {
            actionButton.setVisibility(GONE);
            uniqueStyleView.setVisibility(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? View.VISIBLE : View.GONE);
            try {
                tabs.getTabAt(0).view.setVisibility(DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.Sentences ? View.VISIBLE : View.GONE);

                // The first tab is hidden outside Sentences mode, so a panel still on page 0 in
                // StaticObjects mode moves to page 1.
                if (DisplayModel.getInstance().editorMode == DisplayModel.EditorMode.StaticObjects && currentPage == 0) {
                    pager.setCurrentItem(1);
                }
            } catch (Exception e) {
            }
            pagerAdapter.updatePages(currentpage, event);
        } catch (Exception e) {
            AnalyticsModel.getInstance().logError("", e);
        }
    }

    /**
     * Indexed by tab position, so with more than five tabs these arrays, and tabTitleIds in
     * setupTabs, would throw an index error.
     */
    private int[] tabIcons = {
            DrawableRes.ic_tab_first,
            DrawableRes.ic_tab_first,
            DrawableRes.ic_tab_third,
            DrawableRes.ic_tab_fourth,
            DrawableRes.ic_tab_fifth

    };
    private int[] selectedTabIcons = {
            DrawableRes.ic_tab_first_selected,
            DrawableRes.ic_tab_second_selected,
            DrawableRes.ic_tab_third_selected,
            DrawableRes.ic_tab_fourth_selected,
            DrawableRes.ic_tab_fourth_selected
    };

    /**
     * Each tab gets a freshly inflated item view with no parent. Tab 0 starts selected, with the
     * white title and its selected icon, and currentPage is reset to match.
     */
    public void setupTabs() {
        int[] tabTitleIds = {StringIds.style_tab_first_title, StringIds.style_tab_second_title, StringIds.style_tab_third_title, StringIds.style_tab_fourth_title, StringIds.style_tab_fifth_title};
        for (int i = 0; i < tabs.getTabCount(); i++) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.item_style_tab, null);
            TextView tab_title = tab.findViewById(ViewIds.tab_title);
            ImageView im = tab.findViewById(ViewIds.tab_icon);
            tab_title.setText(getResources().getString(tabTitleIds[i]));
            if (i == 0) {
                im.setImageResource(selectedTabIcons[i]);
                tab_title.setTextColor(Color.WHITE);
                currentPage = 0;
            } else {
                im.setImageResource(tabIcons[i]);
            }

            tabs.getTabAt(i).setCustomView(tab);
        }

    }


}
