/*
 * EditText that calls the display model's reset callback when the back key reaches it before the
 * input method.
 */
package com.calbetia.autocapCommon.visual.editorViews.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calbetia.autocapCommon.visual.DisplayModel;

public class KeybordTextEdit extends EditText {

	public KeybordTextEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The key action is not checked, so the callback can run for both the down and the up
		// event of one press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			DisplayModel.getInstance().callback.onReset();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
