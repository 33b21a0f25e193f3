/*
 * Checks the payment rules under Robolectric. It covers how PayItem reads its JSON, how PayChannel
 * maps pay ids to channels and parents, and how PayGroup folds MyCard children into one group and
 * hides items by network. It also covers how PayUtils picks the order endpoint and response class,
 * decides whether an item is payable and builds order parameters from the session's login user.
 * Items are built from lenient org.json literals with unquoted keys. groupOn sets the shadow
 * connectivity manager's active network before grouping, so the network type is the only input
 * that changes between the two grouping runs.
 */
package com.misaza.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.OrderResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.model.PayTypeResponse;
import com.misaza.global.model.UserProfileResponse;
import com.misaza.global.session.SdkSession;
import com.misaza.global.third.pay.PayChannel;
import com.misaza.global.third.pay.PayGroup;
import com.misaza.global.third.pay.PayItem;
import com.misaza.global.third.pay.PayUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private static PayItem item(String json) throws Exception {
        PayItem item = new PayItem();
        item.fromJson(new JSONObject(json));
        return item;
    }

    /**
     * Five items: ids 2 and 11 stand alone, 3 and 9 end up as MyCard children, and 99 is left out
     * of every grouping. Only 11 has showOnWifi switched off.
     */
    private static PayItem[] items() throws Exception {
        return new PayItem[]{item("{payId:2,showOnWifi:1}"), item("{payId:3,showOnWifi:1}"), item("{payId:11,showOnWifi:0}"),
                item("{payId:9,showOnWifi:1}"), item("{payId:99,showOnWifi:1}")};
    }

    private static List<PayItem> groupOn(int networkType) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The arguments after the type are subtype 0 and available true, and they stay the same on
        // every call.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        return PayGroup.group(items(), context);
    }

    @Test
    public void groupMergesMyCardChildrenAndHonoursShowOnWifi() throws Exception {
        // On Wi-Fi, HMS (id 11, showOnWifi 0) is hidden and id 99 is dropped. That leaves Google
        // Play, then the MyCard group holding its two children in input order (3 before 9).
        List<PayItem> wifi = groupOn(ConnectivityManager.TYPE_WIFI);
        assertEquals(2, wifi.size());
        assertSame(PayChannel.GOOGLE_PLAY, wifi.get(0).getChannel());
        PayGroup myCard = (PayGroup) wifi.get(1);
        assertSame(PayChannel.MY_CARD, myCard.getChannel());
        assertEquals(2, myCard.getItems().size());
        assertSame(PayChannel.MYCARDBILLING_ZH839, myCard.getItems().get(0).getChannel());
        assertSame(PayChannel.MYCARDPOINT, myCard.getItems().get(1).getChannel());
        // None of the input items carries the MyCard parent's own code (-2), and getSelf stays
        // null.
        assertNull(myCard.getSelf());

        // On mobile data the Wi-Fi flag no longer hides HMS, so it follows as the third entry. A
        // null array groups to an empty list rather than throwing.
        List<PayItem> mobile = groupOn(ConnectivityManager.TYPE_MOBILE);
        assertEquals(3, mobile.size());
        assertSame(PayChannel.HMS, mobile.get(2).getChannel());
        assertTrue(PayGroup.group(null, RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void payItemAndChannelFromJson() throws Exception {
        // The label is copied from the channel's getLabel, and showOnWifi 1 reads as true.
        PayItem full = item("{payId:9,propId:7,propName:'Gems',goodsId:'g',price:30,currency:'TWD',showOnWifi:1}");
        assertSame(PayChannel.MYCARDPOINT, full.getChannel());
        assertEquals(7, full.propId);
        assertEquals(30.0, full.price, 0);
        assertTrue(full.showOnWifi);
        assertEquals(PayChannel.MYCARDPOINT.getLabel(), full.label);

        // With no payId the channel is __MAX__, and missing price and label stay null. Only 1
        // reads as true for showOnWifi, so 2 reads false.
        PayItem bare = item("{showOnWifi:2}");
        assertSame(PayChannel.__MAX__, bare.getChannel());
        assertNull(bare.price);
        assertNull(bare.label);
        assertFalse(bare.showOnWifi);

        // fromCode maps -2 to the MyCard parent and -1 to __MAX__. A code with no channel, such as
        // 42, yields a channel whose isValid is false.
        assertSame(PayChannel.GOOGLE_PLAY, PayChannel.fromCode(2));
        assertSame(PayChannel.MY_CARD, PayChannel.fromCode(-2));
        assertSame(PayChannel.MYCARDBILLING_TGD, PayChannel.fromCode(5));
        assertSame(PayChannel.MY_CARD, PayChannel.MYCARDINGAME.getParent());
        assertSame(PayChannel.__MAX__, PayChannel.fromCode(-1));
        assertFalse(PayChannel.fromCode(42).isValid());
    }

    @Test
    public void payUtilsRoutesChannelsAndBuildsOrders() throws Exception {
        // Order endpoints follow the parent: a MyCard child such as MYCARDBILLING_YC shares
        // PAY_ORDER_MYCARD, while __MAX__ gets null. Response classes work the same way, and
        // anything unmatched falls back to the bare ApiResponse.
        assertSame(ApiPath.PAY_ORDER, PayUtils.toOrderType(PayChannel.GOOGLE_PLAY));
        assertSame(ApiPath.PAY_ORDER_HMS, PayUtils.toOrderType(PayChannel.HMS));
        assertSame(ApiPath.PAY_ORDER_MYCARD, PayUtils.toOrderType(PayChannel.MY_CARD));
        assertSame(ApiPath.PAY_ORDER_MYCARD, PayUtils.toOrderType(PayChannel.MYCARDBILLING_YC));
        assertNull(PayUtils.toOrderType(PayChannel.__MAX__));
        assertSame(PayRequestResponse.class, PayUtils.toResponseClass(PayChannel.HMS));
        assertSame(OrderResponse.class, PayUtils.toResponseClass(PayChannel.MYCARDPOINT));
        assertSame(ApiResponse.class, PayUtils.toResponseClass(PayChannel.__MAX__));

        // An empty item and an item with the unmatched id 99 are refused. An item with showOnWifi
        // 0 is refused when the first argument is 1 and allowed when it is 2.
        assertFalse(PayUtils.checkPayable(2, new PayItem()));
        assertFalse(PayUtils.checkPayable(2, item("{payId:99}")));
        assertFalse(PayUtils.checkPayable(1, item("{payId:2,showOnWifi:0}")));
        assertTrue(PayUtils.checkPayable(2, item("{payId:2,showOnWifi:0}")));

        // buildParams reads the access token from the session's login user. So a user is installed
        // here and cleared in finally, which keeps later tests from inheriting it.
        UserProfileResponse user = new UserProfileResponse();
        user.parseJson("{accessToken:'tok'}");
        SdkSession.getInstance().setLoginUser(user);
        try {
            OrderInfo order = new OrderInfo().setGoodsId("gems_60").setCpOrder("cp").setServerId("s1");
            HashMap<String, Object> p = PayUtils.buildParams(item("{payId:9}"), order);
            assertEquals("tok", p.get("accessToken"));
            assertEquals("gems_60", p.get("goodsId"));
            assertEquals("cp", p.get("cpOrder"));
            // The MyCard child 9 gets a type entry equal to its pay id, while Google Play (2) and
            // HMS (11) get no type key at all.
            assertEquals(9, p.get("type"));
            assertFalse(PayUtils.buildParams(item("{payId:2}"), order).containsKey("type"));
            assertFalse(PayUtils.buildParams(item("{payId:11}"), order).containsKey("type"));
        } finally {
            SdkSession.getInstance().setLoginUser(null);
        }
    }

    @Test
    public void payModelsReadTheirKeys() throws Exception {
        PayTypeResponse types = new PayTypeResponse();
        // An empty list and a reply with a non-zero code both leave payTypes null. A list with a
        // non-object element (7) still gets an entry for it, whose channel is null.
        types.parseJson("{code:0,paytypeList:[]}");
        assertNull(types.payTypes);
        types.parseJson("{code:3,msg:'none'}");
        assertNull(types.payTypes);
        assertEquals(3, types.getCode());
        types.parseJson("{paytypeList:[{payId:11},7]}");
        assertEquals(2, types.payTypes.length);
        assertSame(PayChannel.HMS, types.payTypes[0].getChannel());
        assertNull(types.payTypes[1].getChannel());

        OrderResponse order = new OrderResponse();
        // Both callback URLs stay null until a reply carries them.
        order.parseJson("{hgOrderNum:'HG1',orderUrl:'http://pay/page'}");
        assertEquals("HG1", order.getHgOrderNum());
        assertEquals("http://pay/page", order.getOrderUrl());
        assertNull(order.getCallbackUrl());
        assertNull(order.getFailedCallbackUrl());
        order.parseJson("{callbackUrl:'http://pay/done',failedCallbackUrl:'http://pay/failed'}");
        assertEquals("http://pay/done", order.getCallbackUrl());
        assertEquals("http://pay/failed", order.getFailedCallbackUrl());

        PayRequestResponse request = new PayRequestResponse();
        // The payload is read from the _p_ key, and amount reads 0 when the reply has none.
        request.parseJson("{hgOrderNum:'HG2',goodsId:'gems_60',_p_:'store-key'}");
        assertEquals("HG2", request.getHgOrderNum());
        assertEquals("gems_60", request.getGoodsId());
        assertEquals("store-key", request.getPayload());
        assertEquals(0, request.getAmount(), 0);
    }
}
