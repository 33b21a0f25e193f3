/*
 * Lets the logged-in user link the current account to Facebook, Google or Twitter. Tapping a
 * provider row shows loading and starts ThirdController.login with this dialog as the callback. On
 * success, bindThirdAccount posts the main account's token together with the provider's token,
 * open id and extras to the bind endpoint. A request error opens RelationFailedDialog with its
 * message, and any onSuccess reply opens RelationTipDialog. loginPending and dismissLoadingTask
 * hide the loading view 1 second after the activity resumes, unless a login callback arrives first
 * and cancels that task.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ModelCallback;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.ThirdController;
import com.misaza.global.third.ThirdType;
import com.misaza.global.third.data.PayExtras;
import com.misaza.global.third.listener.PayOrderCallback;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关联账号
 */
public class RelationDialog extends BaseDialog implements View.OnClickListener, PayOrderCallback
{
	private ImageView imgClose;
	private TextView txtWelcome;
	private LinearLayout layoutHeroId;
	private LinearLayout layoutFb;
	private LinearLayout layoutGoogle;
	private LinearLayout layoutWechat;
	private LinearLayout layoutTwitter;

	/**
	 * Set when a provider login starts. onResume reads it to detect the return from the provider's
	 * screen, and each login callback clears it.
	 */
	private boolean loginPending = false;

	public RelationDialog(Activity activity)
	{
		super(activity);
	}

	// 绑定第三方账号
	private void bindThirdAccount(int loginType, String token, PayExtras extra)
	{
		// 组装回调参数
		JSONObject extraObject = new JSONObject();
		// Copies each extra into JSON. An entry that JSONObject rejects is logged and skipped, and
		// the remaining entries still go out.
		for (Map.Entry<String, Object> extrasEntry : extra.getExtras().entrySet()) {
			try {
				extraObject.put(extrasEntry.getKey(), extrasEntry.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		HashMap<String, Object> params = new HashMap<>();
		// userType is the ThirdType id of the provider just used. accessToken belongs to the
		// current SDK user, so the provider is linked to that account.
		params.put("userType", loginType);
		params.put("accessToken", token); //主账号的token
		params.put("cToken", extra.getToken());  //第三方的token和uid
		params.put("cUid", extra.getOpenId());
		// Sent as a JSON string, for example {} when the provider returned no extras.
		params.put("extra", extraObject.toString());

		HttpClient.post(activity, Endpoints.ApiPath.THIRD_BIND.getUrl(), params, new ModelCallback<UserProfileResponse>() {

			@Override
			public UserProfileResponse newModel() {
				return new UserProfileResponse();
			}

			@Override
			public void onError(int code, String message) {
				hideLoading();
				// error_msg is read by RelationFailedDialog.setArguments and shown as its body
				// text.
				DialogManager.show(activity, RelationFailedDialog.class, getParams().put("key_overlay", true).put("error_msg", message));
			}

			@Override
			public void onSuccess(UserProfileResponse model, boolean fromCache) {
				hideLoading();
				// A refused bind (a non-zero code) keeps the stored guest account and user.
				if (model.getCode() == 0) {
					Prefs.clearAccount(activity, SdkSession.getInstance().getGameId());
					SdkSession.getInstance().updateLoginUser(model);
				}
				// Opened whatever the reply code is, so the tip follows a refused bind as well.
				DialogManager.show(activity, RelationTipDialog.class, getParams().put("key_overlay", true), true);
				ClickThrottle.reset();
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards activity results so provider sign-in flows that return through the activity can
		// complete and reach the callbacks below.
		ThirdController.onActivityResult(activity, requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A resume with a login still pending means the provider's screen has closed. If no
		// callback arrives within 1 second, the loading view is hidden so the dialog can be used
		// again.
		if (loginPending)
		{
			loginPending = false;
			// 延迟关闭
			handler.postDelayed(dismissLoadingTask, 1000);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.hg_sdk_dialog_relate;
	}

	@Override
	public void onClick(View v)
	{
		if(v == imgClose)
		{
			//保持原来登录状态,关闭当前窗口
			DialogManager.dismiss(activity);
		}
		else if(v == layoutHeroId)
		{
			DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true), true);
		}
		else if(v == layoutFb)
		{
			// Set before the login call so onResume can tell a return from the provider apart from
			// an ordinary resume.
			loginPending = true;
			showLoading();
			ThirdController.login(activity, ThirdType.FB, this);
		}
		else if(v == layoutGoogle)
		{
			loginPending = true;
			showLoading();
			ThirdController.login(getActivity(), ThirdType.GOOGLE, this);
		}
		else if(v == layoutTwitter)
		{
			loginPending = true;
			showLoading();
			ThirdController.login(getActivity(), ThirdType.TWITTER, this);
		}
	}

	@Override
	protected void bindViews()
	{
		imgClose = (ImageView) findView(R.id.img_close);
		imgClose.setOnClickListener(this);
		// 主账号关联
		layoutHeroId = (LinearLayout) findView(R.id.layout_heroid);
		layoutHeroId.setOnClickListener(this);

		txtWelcome = (TextView) findView(R.id.txt_welcome);
		// Guest users get the guest greeting and no main-account row; other users get their uid
		// appended to the hero greeting.
		if (SdkSession.getInstance().getLoginUser().getUserType() == ThirdType.TOURIST.getId()) {
			txtWelcome.setText(getString(R.string.hg_str_welcome_tourist));
			layoutHeroId.setVisibility(View.GONE);
		} else {
			txtWelcome.setText(getString(R.string.hg_str_welcome_hero) + SdkSession.getInstance().getLoginUser().getUid());
			layoutHeroId.setVisibility(View.VISIBLE);
		}

		// Facebook
		layoutFb = (LinearLayout) findView(R.id.layout_relate_fb);
		layoutFb.setOnClickListener(this);

		if (!SdkSession.getInstance().isFbLoginEnabled()) {
			layoutFb.setVisibility(View.GONE);
		}

		// Google
		layoutGoogle = (LinearLayout) findView(R.id.layout_relate_google);
		layoutGoogle.setOnClickListener(this);

		if (!SdkSession.getInstance().isGoogleLoginEnabled()) {
			layoutGoogle.setVisibility(View.GONE);
		}

		// 微信
		layoutWechat = (LinearLayout) findView(R.id.layout_relate_wechat);
		layoutWechat.setOnClickListener(this);
		// Hidden unconditionally, while the Facebook, Google and Twitter rows follow the
		// SdkSession switches.
		layoutWechat.setVisibility(View.GONE);

		// Twitter
		layoutTwitter = (LinearLayout) findView(R.id.layout_relate_twitter);
		layoutTwitter.setOnClickListener(this);

		if (!SdkSession.getInstance().isTwitterLoginEnabled()) {
			layoutTwitter.setVisibility(View.GONE);
		}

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

	@Override
	public void onLoginCancel(ThirdType thirdType)
	{
		loginPending = false;
		// Cancels the delayed hide posted by onResume, since the outcome is now known.
		handler.removeCallbacks(dismissLoadingTask);
		hideLoading();
		showToast(getString(R.string.hg_str_login_cancle));
	}

	@Override
	public void onLoginSuccess(ThirdType thirdType, PayExtras extras)
	{
		loginPending = false;
		handler.removeCallbacks(dismissLoadingTask);

		// Loading stays visible here; the bind request's callbacks hide it when the server
		// replies.
		bindThirdAccount(thirdType.getId(), SdkSession.getInstance().getLoginUser().getAccessToken(), extras);
	}

	@Override
	public void onLoginError(ThirdType thirdType, String err)
	{
		loginPending = false;
		handler.removeCallbacks(dismissLoadingTask);
		hideLoading();
		showToast(err);
	}

	private Runnable dismissLoadingTask = new Runnable() {
		@Override
		public void run() {
			hideLoading();
		}
	};
}
