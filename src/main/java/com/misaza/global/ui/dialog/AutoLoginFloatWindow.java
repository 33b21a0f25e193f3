/*
 * Shows a small switch-account badge at the top of the current activity's window. The badge slides
 * down, stays about 1.5 seconds, then slides back up and removes itself. The constructor builds
 * the view and window parameters from AppContext.activity. show() adds the view to the activity's
 * WindowManager and starts the slide-in. When the slide-in ends, two Handler tasks start:
 * attachTask checks every 500 ms which dialog is on top and moves the badge's window token onto
 * it, and dismissTask runs the slide-out after 1500 ms. Tapping the change button cancels the
 * timed dismissal, slides the badge out and starts an account switch through SDKManager.
 */
package com.misaza.global.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.misaza.global.R;
import com.misaza.global.SDKManager;
import com.misaza.global.ui.dialog.manger.ActiveDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.AppContext;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ResourceIds;
import com.misaza.global.widget.fancybuttons.FancyButton;

/**
 * 改帐号浮标
 */
public class AutoLoginFloatWindow {
	/**
	 * Captured once in the constructor; every view lookup, the WindowManager and the top-dialog
	 * checks use this activity.
	 */
	private Activity activity;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;
	private View rootView, contentView;
	private ImageView headImage;

	private Handler handler = new Handler();
	/**
	 * Last top dialog seen by attachTask. The token is rewritten only when DialogManager reports a
	 * different dialog, so the window is not relaid out on every 500 ms tick.
	 */
	private ActiveDialog activeDialog = null;

	public AutoLoginFloatWindow()
	{
		this.activity = AppContext.activity;

		initView();
	}

	/**
	 * Maps the R id through ResourceIds before the lookup and returns the view cast to whatever
	 * type the caller assigns it to, so a wrong type fails at the assignment.
	 */
	private <T extends View> T findView(View parent, int id)
	{
		return parent.findViewById(ResourceIds.getId(activity, id));
	}

	/**
	 * 设置第三方图标
	 */
	public static void setLoginIcon(ImageView imageView, int loginType) {
		// Any failure, such as a null imageView or a missing resource, is swallowed and the image
		// stays as it was.
		try {
			int resourceID;
			Context context = imageView.getContext();
			// Login types 1 to 4 pick a provider icon; every other value, including 0 or
			// negatives, falls to the guest icon. Example: loginType 3 selects hg_sdk_logo_wechat.
			switch (loginType) {
				case 1: // facebook
					resourceID = ResourceIds.getId(context, R.drawable.hg_sdk_icon_facebook);
					break;
				case 2: // google
					resourceID = ResourceIds.getId(context, R.drawable.hg_sdk_icon_google);
					break;
				case 3: // wechat
					resourceID = ResourceIds.getId(context, R.drawable.hg_sdk_logo_wechat);
					break;
				case 4: // twitter
					resourceID = ResourceIds.getId(context, R.drawable.hg_sdk_icon_twitter);
					break;
				default:// tourist
					resourceID = ResourceIds.getId(context, R.drawable.hg_sdk_icon_tourist);
					break;
			}
			imageView.setImageResource(resourceID);
		} catch (Exception e) {
		}
	}

	/**
	 * 延时隐藏
	 */
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			animateDismiss();
		}
	};

	private void animateDismiss()
	{
		try {
			// Stops the token polling first so attachTask does not call updateViewLayout on a view
			// that is about to be removed.
			handler.removeCallbacks(attachTask);
			// windowManager is null only when initView threw before assigning it; then there is
			// nothing to animate or remove.
			if (windowManager != null) {
				// 往上移开
				ObjectAnimator dismissAnim = ObjectAnimator.ofFloat(contentView, "translationY", 0, -rootView.getMeasuredHeight());
				dismissAnim.setInterpolator(new DecelerateInterpolator());
				dismissAnim.setDuration(500);
				dismissAnim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							// The view leaves the window only after the 500 ms slide-out finishes;
							// the catch covers a view that was never added or is already gone.
							windowManager.removeView(rootView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				dismissAnim.start();
			}
		} catch (Exception e) {
		}
	}

	private Runnable attachTask = new Runnable() {
		@Override
		public void run() {
			// 顶层窗口变化时，更新浮标的窗口令牌
			try {
				// Falls back to the activity's decor view when no dialog is active or the dialog
				// has no view.
				ActiveDialog dialog = DialogManager.getActiveDialog(activity);
				if (activeDialog != dialog) {
					try {
						activeDialog = dialog;
						View topView = null;
						if (activeDialog != null)
							topView = activeDialog.getView();
						if (topView == null)
							topView = activity.getWindow().getDecorView();

						if (topView != null) {
							// Taking the top window's token moves the badge onto that window, so
							// it stays above a dialog opened after the badge appeared.
							windowParams.token = topView.getWindowToken();
						}

						windowManager.updateViewLayout(rootView, windowParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reposts itself whether or not the top dialog changed; the loop stops through
				// removeCallbacks in animateDismiss or an exception outside the inner try.
				handler.postDelayed(attachTask, 500);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * 切换帐号
	 */
	private void switchAccount()
	{
		// Starts the slide-out before the switch; the view is removed 500 ms later by the
		// animation listener.
		animateDismiss();
		SDKManager.switchAccount(activity);
	}

	private void initView()
	{
		try {
			// 根视图
			rootView = View.inflate(activity, ResourceIds.getId(activity, R.layout.hg_sdk_dialog_auto_login), null);
			contentView = findView(rootView, R.id.layoutContent);

			// 头像
			headImage = findView(rootView, R.id.imgHead);

			FancyButton changeButton = findView(rootView, R.id.btnChange);
			changeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the button stops a second tap from starting another switch.
					// Removing dismissTask stops the timed slide-out from running a second
					// animation.
					v.setEnabled(false);
					handler.removeCallbacks(dismissTask);
					switchAccount();
				}
			});

			// 窗口布局
			windowManager = activity.getWindowManager();
			// TYPE_APPLICATION ties the window to an activity token. Not focusable and not
			// touch-modal let keys and touches outside the badge reach the window beneath.
			windowParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSPARENT);
			// Replaces the flags passed to the constructor, so FLAG_NOT_FOCUSABLE is repeated here
			// to keep it.
			windowParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// Top centre with zero offsets; the slide animations move only contentView, never the
			// window itself.
			windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			windowParams.x = 0;
			windowParams.y = 0;
		} catch (Exception e) {
		}
	}

	/**
	 * 显示窗口
	 */
	public void show()
	{
		try {
			setLoginIcon(headImage, AppContext.loginType);
			// Measuring before adding gives the natural height used as the slide distance.
			// Example: a 120 px badge starts at translationY -120 and ends at 0.
			rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			windowManager.addView(rootView, windowParams);

			// 往下滑入
			ObjectAnimator showAnim = ObjectAnimator.ofFloat(contentView, "translationY", -rootView.getMeasuredHeight(), 0);
			showAnim.setInterpolator(new DecelerateInterpolator());
			showAnim.setDuration(500);
			showAnim.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Records the current top dialog as the baseline, so the first attachTask run
					// relinks only if another dialog has come up since.
					activeDialog = DialogManager.getActiveDialog(activity);
					handler.postDelayed(attachTask, 500);
					// 1500 ms after the slide-in ends, plus the 500 ms slide-out, puts removal
					// about 2 seconds after the badge first appears.
					handler.postDelayed(dismissTask, 1500);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			showAnim.start();
		} catch (Exception e) {
			AppLogger.info("添加浮标出错");
			// On failure it still schedules the dismissal, which drops pending attachTask runs and
			// slides out only if the window manager exists.
			handler.postDelayed(dismissTask, 1500);
		}
	}

}
