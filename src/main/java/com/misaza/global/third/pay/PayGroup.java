/*
 * Folds the pay items offered to a user into the list a picker shows. Items that are not payable
 * on the current network type are dropped. An item whose channel has a parent joins a single
 * PayGroup for that parent, and any other item passes through unchanged.
 */
package com.misaza.global.third.pay;

import android.content.Context;

import com.misaza.global.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class PayGroup extends PayItem {
    private PayItem parent;

    private List<PayItem> items;

    /**
     * group calls this only for items whose channel has a parent, so the group's channel is that
     * parent and is never null.
     */
    public PayGroup(PayItem item, Context context) {
        super();
        this.channel = item.channel.getParent();
        this.items = new ArrayList<>(1);
        items.add(item);
    }

    /**
     * A group takes the list position of its first member. Example: GOOGLE_PLAY, MYCARDPOINT, HMS,
     * MYCARDINGAME gives [GOOGLE_PLAY item, MY_CARD group of two, HMS item]. A null array gives an
     * empty list.
     */
    public static List<PayItem> group(PayItem[] items, Context context) {
        int nets = NetworkUtils.getNetworkType(context);
        List<PayItem> list = new ArrayList<>();
        if (items != null) {
            List<PayGroup> groups = new ArrayList<>();
            PayGroup group;
            for (PayItem item : items) {
                if (item.isValidFor(nets)) {
                    PayChannel parent = item.channel.getParent();
                    if (parent != null) {
                        group = null;
                        // Compares by enum identity. The groups list holds at most one group for
                        // each parent channel.
                        for (PayGroup g : groups) {
                            if (g.channel == parent) {
                                group = g;
                                break;
                            }
                        }
                        if (group == null) {
                            group = new PayGroup(item, context);
                            groups.add(group);
                            list.add(group);
                        } else {
                            group.addItem(item);
                        }
                    } else {
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }

    private void addItem(PayItem item) {
        this.items.add(item);
    }

    @Override
    public PayItem getSelf() {
        // A group stands for no single item, so this returns null unless parent is set, and
        // callers must handle that null.
        return parent == null ? null : parent.getSelf();
    }

    @Override
    public PayChannel getChannel() {
        return parent == null ? channel : parent.getChannel();
    }

    public List<PayItem> getItems() {
        return items;
    }
}
