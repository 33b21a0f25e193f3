/*
 * Backs a pay-channel grid with a list of PayItems. Each cell is built in code as a vertical
 * LinearLayout holding an icon and a label, and cells are recycled. One selected position is
 * tracked; setSelectedPosition redraws the grid so that the highlight moves, and getSelectedItem
 * reads the choice back.
 */
package com.misaza.global.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misaza.global.third.pay.PayItem;
import com.misaza.global.third.pay.PayUtils;
import com.misaza.global.util.ResourceIds;

import java.util.List;

/**
 * A grid of pay channels: icon and label, the selected one highlighted. The views are built in
 * code.
 */
public class ChannelAdapter extends BaseAdapter {

    private final Context context;
    private final List<PayItem> items;
    /**
     * Starts as INVALID_POSITION (-1), so no cell is highlighted and getSelectedItem returns null
     * until a position is set.
     */
    private int selectedPosition = AbsListView.INVALID_POSITION;

    /**
     * @param columnCount the grid's columns; each cell takes its column's width from the grid
     */
    public ChannelAdapter(Context context, List<PayItem> items, int columnCount) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public PayItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every visible cell, which moves the highlight.
        notifyDataSetChanged();
    }

    /**
     * The selected item, or null when none is.
     */
    public PayItem getSelectedItem() {
        // Any position outside 0 to count-1, including the initial -1, gives null.
        if (selectedPosition < 0 || selectedPosition >= getCount()) {
            return null;
        }
        return getItem(selectedPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        // Only new cells are built; a recycled cell keeps its children, icon at index 0 and label
        // at index 1, and the binding below relies on that order.
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // 8 dp in pixels; at density 2.0 this gives 16 px of padding on every side.
            int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(padding, padding, padding, padding);
            cell.addView(new ImageView(context));
            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            cell.addView(label);
            // The cell is a child of an AbsListView, so it needs that class's LayoutParams; its
            // width fills the column.
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }

        PayItem item = getItem(position);
        ImageView icon = (ImageView) cell.getChildAt(0);
        int iconId = PayUtils.iconResource(item.getChannel());
        // 0 means the channel has no icon. The icon is then set to GONE so the label centres
        // alone, and visibility is set both ways because a recycled cell may carry either state.
        if (iconId != 0) {
            icon.setImageResource(ResourceIds.getId(context, iconId));
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        TextView label = (TextView) cell.getChildAt(1);
        // An item without a channel shows its propName instead.
        label.setText(item.getChannel() != null ? item.getChannel().getLabel() : item.propName);

        // Colours are set on every bind because a recycled cell may have been the selected one.
        boolean selected = position == selectedPosition;
        cell.setBackgroundColor(selected ? Color.rgb(0xFF, 0xE0, 0xB2) : Color.TRANSPARENT);
        label.setTextColor(selected ? Color.rgb(0x8A, 0x3B, 0x00) : Color.DKGRAY);
        return cell;
    }
}
