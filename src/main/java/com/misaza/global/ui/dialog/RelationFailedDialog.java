/*
 * Failure notice built on the shared public dialog layout, shown when a bind request fails. The
 * error text arrives through setArguments under error_msg and is written into the content view
 * during initLayoutParams; blank text falls back to the generic failure string. The confirm button
 * and the close icon both call close(), and the left button is hidden. setContentView makes the
 * dialog window fill the screen around the centred root layout.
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
import com.misaza.global.ui.dialog.manger.BaseDialog;
import com.misaza.global.ui.dialog.manger.DialogManager;
import com.misaza.global.util.LinkTextHelper;
import com.misaza.global.util.ResourceIds;

import java.util.Map;

public class RelationFailedDialog extends BaseDialog implements View.OnClickListener
{
	private TextView txtTitle;
	private ImageView closeImg;

	private TextView txtLeft;
	private TextView txtRight;
	private TextView txtContent;
	private TextView txtUserAgreement;

	private String errorMsg;

	public RelationFailedDialog(Activity activity)
	{
		super(activity);
	}

	@Override
	public void setArguments(Map<String, Object> argMap)
	{
		super.setArguments(argMap);
		// A missing key leaves errorMsg null, which initLayoutParams treats like blank text.
		this.errorMsg = (String)argMap.get("error_msg");
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.hg_sdk_dialog_public;
	}

	@Override
	public void onClick(View v)
	{
		if(v == txtUserAgreement)
		{
			DialogManager.show(activity, ProtocolDialog.class, getParams().put("key_overlay", true).put("protocol_type", 0));
		}
	}

	@Override
	protected void bindViews()
	{
		// 标题
		txtTitle = (TextView) findView(R.id.txt_title);
		txtTitle.setText(getString(R.string.hg_str_relation_failed));
		txtTitle.setTextColor(getActivity().getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_10)));

		closeImg = (ImageView) findView(R.id.img_close);

		txtLeft = (TextView) findView(R.id.txt_left);
		// Single-button layout: only the right button remains, relabelled as confirm.
		txtLeft.setVisibility(View.GONE);

		txtRight = (TextView) findView(R.id.txt_right);
		txtRight.setText(getString(R.string.hg_str_confirm));

		txtContent = (TextView) findView(R.id.txt_content);
		txtContent.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_3)));
		txtRight.setTextColor(activity.getResources().getColor(ResourceIds.getId(activity, R.color.hg_sdk_font_color_12)));
		txtRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		closeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});

		// 用户协议
		txtUserAgreement = (TextView) findView(R.id.txt_user_agreement);
		LinkTextHelper.setAgreementText(activity, txtUserAgreement);
	}

	@Override
	protected void initLayoutParams()
	{
		super.initLayoutParams();

		// 根布局
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(getDialogWidth(), getDialogHeight());
		rootParams.gravity = Gravity.CENTER;
		findView(R.id.layout_root).setLayoutParams(rootParams);

		// Needs txtContent assigned by bindViews and errorMsg by setArguments before this runs;
		// blank or null text shows the failure string instead.
		if (!LinkTextHelper.isBlankText(errorMsg)) {
			txtContent.setText(errorMsg);
		} else {
			txtContent.setText(getString(R.string.hg_str_relation_failed));
		}
	}

	@Override
	public void setContentView(View view) {
		// Uses the two-argument form because calling the one-argument setContentView here would
		// recurse into this override. The content fills the window so the root layout can be
		// centred inside it.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		WindowManager.LayoutParams params = getWindow().getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;

		// Changes to the returned attributes take effect only once they are written back with
		// setAttributes.
		getWindow().setAttributes(params);
	}
}
