/*
 * Drives a three-button floating menu in which a main button and two sub buttons animate together
 * between an open and a closed state. loadAnimations must run before toggle, because toggle starts
 * the four Animation fields and they stay null until then. The expanded flag is the only state:
 * each toggle flips it and sets the sub buttons' clickability to match.
 */
package app.fab;

import android.content.Context;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import res.AnimIds;

/**
 * 管理悬浮按钮的展开和收回动画
 */
public class FabAnimator {
    private final Context context;
    private final FloatingActionButton mainFab;
    private final FloatingActionButton leftFab;
    private final FloatingActionButton rightFab;
    /**
     * Starts false, so the first toggle plays the show animations.
     */
    private boolean expanded = false;
    private Animation subFabShowAnim;
    private Animation subFabHideAnim;
    private Animation mainFabShowAnim;
    private Animation mainFabHideAnim;

    public FabAnimator(Context context,
                       FloatingActionButton mainFab,
                       FloatingActionButton leftFab,
                       FloatingActionButton rightFab) {
        this.context = context;
        this.mainFab = mainFab;
        this.leftFab = leftFab;
        this.rightFab = rightFab;
    }


    public void loadAnimations() {
        subFabShowAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.subFabShow);
        subFabHideAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.subFabHide);
        mainFabShowAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.mainFabShow);
        mainFabHideAnim = AnimationUtils.loadAnimation(context.getApplicationContext(), AnimIds.mainFabHide);

    }

    /**
     * 切换左右两个子 FAB 的展开和收回动画。
     */
    public void toggle() {
        if (expanded) {
            // 收回子 FAB
            mainFab.startAnimation(mainFabHideAnim);
            leftFab.startAnimation(subFabHideAnim);
            rightFab.startAnimation(subFabHideAnim);
            // startAnimation does not change visibility, so the closed sub buttons stay in the
            // layout; turning off clickability keeps them from reacting to taps.
            leftFab.setClickable(false);
            rightFab.setClickable(false);
            expanded = false;
            Log.d("MainActivity", "FabAction is close");
        } else {
            // 展开子 FAB
            mainFab.startAnimation(mainFabShowAnim);
            leftFab.startAnimation(subFabShowAnim);
            rightFab.startAnimation(subFabShowAnim);
            leftFab.setClickable(true);
            rightFab.setClickable(true);
            expanded = true;
            Log.d("MainActivity", "FabAction is open");
        }
    }
}
