/*
 * Maps a PayChannel to what an order needs: the endpoint, the response model class, the request
 * parameters and an icon. checkPayable decides whether an item can be offered on the current
 * network type. Sub-channels resolve through their parent, so all MyCard variants share MY_CARD's
 * endpoint and response class, while buildParams still sends each sub-channel's own code as type.
 */
package com.misaza.global.third.pay;

import android.util.Log;

import com.misaza.global.OrderInfo;
import com.misaza.global.R;
import com.misaza.global.config.Endpoints;
import com.misaza.global.config.Endpoints.ApiPath;
import com.misaza.global.model.ApiResponse;
import com.misaza.global.model.OrderResponse;
import com.misaza.global.model.PayRequestResponse;
import com.misaza.global.session.SdkSession;

import java.util.HashMap;

public class PayUtils {

  public static Endpoints.ApiPath toOrderType(PayChannel payChannel) {
    switch (payChannel) {
      case GOOGLE_PLAY:
        return ApiPath.PAY_ORDER;

      case HMS:
        return ApiPath.PAY_ORDER_HMS;

      // Other channels resolve to their parent, or to themselves when the parent is null. So
      // MYCARDPOINT and MY_CARD both map to PAY_ORDER_MYCARD, while __MAX__ yields null.
      default: {
        PayChannel parent = payChannel.getParent() != null ? payChannel.getParent() : payChannel;
        switch (parent) {
          case MY_CARD:
            return ApiPath.PAY_ORDER_MYCARD;

          default:
            return null;
        }
      }
    }
  }

  /**
   * Only the three top-level channels have icons. Sub-channels and invalid channels return 0,
   * meaning no drawable.
   */
  public static int iconResource(PayChannel type) {
    if (type == null || !type.isValid()) {
      return 0;
    }
    switch (type) {
      case GOOGLE_PLAY:
        return R.drawable.hg_sdk_icon_pay_google;

      case HMS:
        return R.drawable.hg_sdk_icon_pay_hms;

      case MY_CARD:
        return R.drawable.hg_sdk_icon_pay_mycard;

      default:
        return 0;
    }
  }

  /**
   * Currency codes not listed here come back unchanged, so "EUR" stays "EUR". curr must not be
   * null, because equals is called on it.
   */
  public static String currencySymbol(String curr) {
    if (curr.equals("KRW")) {
      curr = "원";
    } else if (curr.equals("TWD")) {
      curr = "臺幣";
    } else if (curr.equals("THB")) {
      curr = "บาท";
    } else if (curr.equals("HKD")) {
      curr = "港幣";
    } else if (curr.equals("USD")) {
      curr = "$";
    }
    return curr;
  }

  public static HashMap<String, Object> buildParams(PayItem payItem, OrderInfo orderInfo) {
    PayChannel payChannel = payItem.getChannel();
    HashMap<String, Object> params = new HashMap<>();
    // Requires a logged-in session, because the login user is dereferenced.
    SdkSession s = SdkSession.getInstance();
    params.put("accessToken", s.getLoginUser().getAccessToken());//access_token
    params.put("customMsg", orderInfo.getCustomMsg());
    params.put("cpOrder", orderInfo.getCpOrder());
    params.put("roleId", orderInfo.getRoleId());
    params.put("serverId", orderInfo.getServerId());
    params.put("roleName", orderInfo.getRoleName());
    params.put("serverName", orderInfo.getServerName());
    params.put("goodsId", orderInfo.getGoodsId());
    params.put("callbackUrl", orderInfo.getCallbackUrl());
    switch (payChannel) {
      case GOOGLE_PLAY:
        break;
      default: {
        PayChannel parent = payChannel.getParent();
        if (parent != null) {
          switch (parent) {
            case MY_CARD:
              // Only MyCard sub-channels add type, set to their own code; for example,
              // MYCARDBILLING_YT sends type 6. MY_CARD itself has no parent, so it sends no type.
              params.put("type", payChannel.getCode());
              break;
          }
        }
      }
      break;
    }
    return params;
  }

  /**
   * Null and invalid channels, __MAX__ among them, are rejected. Every network type other than 1
   * accepts the item.
   */
  public static boolean checkPayable(int netstat, PayItem payItem) {
    PayChannel payType = payItem.getChannel();
    if (payType == null) {
      Log.i("hgsdk", "payType==null");
      return false;
    } else if (!payType.isValid()) {
      Log.i("hgsdk", "payType.isValid()==false");
      return false;
    } else if (netstat == 1) {
      // on network type 1 the item is only offered when flagged for it
      return payItem.showOnWifi;
    }
    return true;
  }

  public static Class<? extends ApiResponse> toResponseClass(PayChannel payType) {
    switch (payType) {
      case GOOGLE_PLAY:
      case HMS:
        return PayRequestResponse.class;

      default: {
        // Unlike toOrderType, an unknown channel gets the plain ApiResponse.class instead of null,
        // so launch can always create an instance.
        PayChannel parent = payType.getParent() != null ? payType.getParent() : payType;
        switch (parent) {
          case MY_CARD:
            return OrderResponse.class;

          default:
            return ApiResponse.class;
        }
      }
    }
  }

}
