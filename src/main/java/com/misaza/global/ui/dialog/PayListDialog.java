/*
 * Non-cancelable grid dialog listing payment channels from the given PayItem list. A tap marks the
 * cell as selected in the ChannelAdapter. After 50 ms the dialog closes and the tapped position
 * goes to the listener set through setItemClickListener.
 */
package com.misaza.global.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misaza.global.R;
import com.misaza.global.view.adapter.ChannelAdapter;
import com.misaza.global.third.pay.PayItem;
import com.misaza.global.ui.dialog.manger.ContextDialog;
import com.misaza.global.util.ResourceIds;

import java.util.List;

/**
 * 支付列表对话框
 */
public class PayListDialog extends ContextDialog
{
	private ChannelAdapter adapter;
	private GridView gridView;
	
	/**
	 * Passed straight to the adapter; the position reported to the listener indexes this list.
	 */
	private List<PayItem> payItems;
	
	/**
	 * May be null, in which case a selection only closes the dialog.
	 */
	private ItemClickListener listener;
	
	public static interface ItemClickListener {
		void onItemSelected(int item);
	}
	
	public PayListDialog(Context context, List<PayItem> items) {
		super(context);
		
		payItems = items;
		
		initWindow();
	}
	
	private void initWindow() {
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(ResourceIds.getId(activity, R.layout.hg_sdk_layout_paylist_dialog));
		// Neither the back key nor an outside touch closes it, so within this class it closes only
		// after a grid selection.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		initGrid();
	}
	
	private void initGrid() {
		gridView = (GridView)findViewById(ResourceIds.getId(activity, R.id.gridview));
		adapter = new ChannelAdapter(activity, payItems, 0);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The selection is marked first so the highlight can show during the 50 ms before
				// the dialog closes.
				adapter.setSelectedPosition(position);
				
				// 延迟50毫秒后关闭并回调
				gridView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Dismissal comes before the callback, so a listener that opens another
						// dialog does so after this one has closed.
						dismiss();
						
						if (listener != null)
							listener.onItemSelected(position);
					}
				}, 50L);
			}
		});
	}
	
	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
