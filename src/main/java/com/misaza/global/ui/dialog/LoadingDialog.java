/*
 * Modal loading dialog whose animation checks a group of radio buttons one after another. show()
 * starts rotateTask 500 ms later; each run checks the next button and reposts itself, and
 * dismiss() stops the loop. The title view stays hidden unless setTitle receives non-empty text.
 */
package com.misaza.global.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.ui.dialog.manger.ContextDialog;
import com.misaza.global.util.ResourceIds;

/**
 * 加载等待对话框
 */
public class LoadingDialog extends ContextDialog{
	private RadioGroup radioGroup;
	private TextView titleView;

	/**
	 * Starts at -1 so the first tick advances to index 0.
	 */
	private int currentIndex = -1;
	private int radioCount;
	
	private Handler handler = new Handler();
	
	public LoadingDialog(Context context) {
		super(context);
		
		// The constructor always passes a null title, so the title view starts hidden until
		// setTitle is called.
		setupDialog(context, null);
	}
	
	private void setupDialog(Context context, CharSequence title) {
		// requestFeature has to run before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(ResourceIds.getId(context, R.layout.hg_sdk_dialog_loading));
		setCanceledOnTouchOutside(false);
		
		radioGroup = (RadioGroup)findViewById(ResourceIds.getId(context, R.id.rdoGroup));
		radioGroup.setVisibility(View.VISIBLE);
		// Cached once; rotateTask wraps the index against this count.
		radioCount = radioGroup.getChildCount();

		titleView = (TextView)findViewById(ResourceIds.getId(context, R.id.txtTitle));
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		// Removing the task stops the loop from checking buttons on a dialog that is no longer
		// shown.
		handler.removeCallbacks(rotateTask);
	}

	@Override
	public void setTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		if (radioGroup != null) {
			handler.postDelayed(rotateTask, 500L);
		}
	}
	
	// 依次选中单选按钮，形成加载动画
	private Runnable rotateTask = new Runnable() {
		
		@Override
		public void run() {
			currentIndex++;
			
			// Wraps to 0 past the last button. Example: with 4 buttons the checked index goes 0,
			// 1, 2, 3, 0.
			if (currentIndex >= radioCount || currentIndex < 0)
				currentIndex = 0;
			
			((RadioButton)radioGroup.getChildAt(currentIndex)).setChecked(true);
			
			// Removing before reposting leaves a single pending copy, even if show() queued
			// another one while the loop was running.
			handler.removeCallbacks(rotateTask);
			handler.postDelayed(rotateTask, 500L);
		}
	};
}
