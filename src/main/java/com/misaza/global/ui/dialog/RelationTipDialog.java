/*
 * Success notice shown after an account link. It closes itself about 3 seconds after its views are
 * bound, or earlier through the close icon. A background thread sleeps, then posts the close back
 * to the Handler created in the constructor, so DialogManager is called on the thread that built
 * the dialog rather than the sleeping thread.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.misaza.global.R;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;

/**
 * 成功关联账号
 */
public class RelationTipDialog extends BaseDialog implements View.OnClickListener
{
	private ImageView closeImg;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the dialog.
	 */
	private Handler handler;

	public RelationTipDialog(Activity activity)
	{
		super(activity);
		handler = new Handler();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.hg_sdk_dialog_relate_tip;
	}

	@Override
	public void onClick(View v)
	{
		if(v == closeImg)
		{
			reset();
			//保持原来登录状态,关闭当前窗口
			DialogManager.dismiss(activity);
		}
	}

	@Override
	protected void bindViews()
	{
		closeImg = (ImageView) findView(R.id.img_close);
		closeImg.setOnClickListener(this);

		//延时3秒关闭
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Sleeping on a separate thread keeps the dialog's thread free; the close
					// itself goes back through handler.
					Thread.sleep(3000);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Closed early by its icon: the dialog now on top is another one.
							if (isShowing()) {
								DialogManager.dismiss(activity);
							}
						}
					});
				} catch (InterruptedException e) {
					// An interrupt ends the wait without closing the dialog.
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void initLayoutParams()
	{
		super.initLayoutParams();

		// 根布局
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
		rootParams.gravity = Gravity.CENTER;
		findView(R.id.layout_root).setLayoutParams(rootParams);
	}
}
