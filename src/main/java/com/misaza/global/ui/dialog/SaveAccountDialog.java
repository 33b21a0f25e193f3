/*
 * Confirmation dialog that offers to keep the current game account by binding it, built on the
 * shared public dialog layout. The right button shows loading and posts the game uid stored for
 * the current game, with the SDK user's access token, to the tourist bind endpoint. A request
 * error opens RelationFailedDialog with the server message, and any onSuccess reply opens
 * RelationTipDialog. The left button calls reset(), the close icon is hidden, and the agreement
 * text is set up by LinkTextHelper. setContentView stretches the window to the screen around the
 * centred root layout.
 */
package com.misaza.global.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.http.ReflectModelCallback;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.AppLogger;
import com.misaza.global.util.ClickThrottle;
import com.misaza.global.util.HttpClient;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.Prefs;
import com.misaza.global.util.ResourceIds;

import java.util.HashMap;

/**
 * 保存当前账号确认框
 */
public class SaveAccountDialog extends BaseDialog implements View.OnClickListener{

	private TextView txtTitle;
	private ImageView closeImg;

	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtContent;
	private TextView txtUserAgreement;

	public SaveAccountDialog(Activity activity)
	{

		super(activity);
	}

	/**
	 * The token itself is not logged, only whether it is set.
	 */
	private void bindTouristAccount(String suid, String token) {
		AppLogger.info("bindThirdAccount suid:" + suid);
		AppLogger.info("bindThirdAccount token set:" + (token != null));
		AppLogger.info("bindThirdAccount loginType:" + SdkSession.getInstance().getLoginUser().getUserType());
		HashMap<String, Object> params = new HashMap<String, Object>();
		// suid is the uid kept in Prefs for the current game id; the main account's token tells
		// the server which account to bind it to.
		params.put("suid", suid);
		params.put("accessToken", token); //主账号的token
		HttpClient.post(getActivity(), Endpoints.ApiPath.TOURIST_BIND.getUrl(), params, new ReflectModelCallback<UserProfileResponse>(UserProfileResponse.class) {
			@Override
			public void onError(int code, String message) {
				hideLoading();
				// Loading is hidden before the failure dialog opens, and error_msg becomes that
				// dialog's body text.
				DialogManager.show(activity, RelationFailedDialog.class, getParams().put("key_overlay", true).put("error_msg", message));
			}

			@Override
			public void onSuccess(UserProfileResponse data, boolean fromCache) {
				hideLoading();
				ClickThrottle.reset();
				// A refused bind (a non-zero code) keeps the stored guest account and user.
				if (data.getCode() == 0) {
					Prefs.clearAccount(activity, SdkSession.getInstance().getGameId());
					SdkSession.getInstance().updateLoginUser(data);
				}
				// Opened whatever the reply code is, so the tip also follows a refused bind.
				DialogManager.show(activity, RelationTipDialog.class, getParams().put("key_overlay", true), true);
			}
		});
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.hg_sdk_dialog_public;
	}

	@Override
	public void onClick(View v) {
		if(v == txtLeft) {
			reset();
		} else if (v == txtRight) {
			showLoading();
			// Loading is shown before the request, and both callbacks hide it, so it stays up
			// until the server replies.
			bindTouristAccount(Prefs.getGameUid(activity, SdkSession.getInstance().getGameId()), SdkSession.getInstance().getLoginUser().getAccessToken());
		} else if (v == closeImg) {
			DialogManager.dismiss(activity);
		} else if (v == txtUserAgreement) {
			DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true));
		}

	}

	@Override
	protected void bindViews() {
		// 内容
		txtTitle = (TextView) findView(R.id.txt_title);
		txtContent = (TextView) findView(R.id.txt_content);
		txtContent.setText(getString(R.string.hg_str_save_content));
		txtTitle.setText(getString(R.string.hg_str_save_account));
		txtTitle.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_8)));

		closeImg = (ImageView) findView(R.id.img_close);
		closeImg.setOnClickListener(this);
		// With the close icon hidden, the left and right buttons are the ways to answer.
		closeImg.setVisibility(View.GONE);

		txtLeft = (TextView) findView(R.id.txt_left);
		txtLeft.setText(getString(R.string.hg_str_new_game));
		txtLeft.setOnClickListener(this);
		txtLeft.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_8)));
		txtLeft.setOnClickListener(this);

		txtRight = (TextView) findView(R.id.txt_right);
		txtRight.setText(getString(R.string.hg_str_relation));
		txtRight.setOnClickListener(this);
		txtRight.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_12)));
		txtRight.setOnClickListener(this);

		txtUserAgreement = (TextView) findView(R.id.txt_user_agreement);
		LinkTextHelper.setAgreementText(activity, txtUserAgreement);
	}

	@Override
	protected void initLayoutParams() {
		super.initLayoutParams();

		// 根布局
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
		rootParams.gravity = Gravity.CENTER;
		// Sizes the root layout to the base dialog's width and height, centred in the full-screen
		// window set up by setContentView.
		findView(R.id.layout_root).setLayoutParams(rootParams);
	}

	@Override
	public void setContentView(View view) {
		// Uses the two-argument form because calling the one-argument setContentView here would
		// recurse into this override.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;

		// Changes to the attributes apply only once they are written back here; width and height
		// then fill the screen.
		getWindow().setAttributes(params);
	}
}
