/*
 * Lists the payment channels, each with a numeric code, a display label, a validity flag and an
 * optional parent. MyCard sub-channels name MY_CARD as their parent, which lets PayGroup group
 * them and lets PayUtils give them MY_CARD's endpoint.
 */
package com.misaza.global.third.pay;

public enum PayChannel {

    GOOGLE_PLAY(2, "Google Pay"),

    MY_CARD(-2, "MyCard"),


    HMS(11, "HMS Pay"),

    MYCARDBILLING_ZH839(MY_CARD, 3, "中華支付行動電話帳單"),



    MYCARDBILLING_SNDH(MY_CARD, 4, "中華支付市內電話帳單"),



    MYCARDBILLING_TGD(MY_CARD, 5, "台灣大哥大電信"),




    MYCARDBILLING_YT(MY_CARD, 6, "亞太電信"),



    MYCARDBILLING_WB(MY_CARD, 7, "台灣之星"),



    MYCARDBILLING_YC(MY_CARD, 8, "遠傳電信"),



    MYCARDPOINT(MY_CARD, 9, "MyCard會員扣點"),



    MYCARDINGAME(MY_CARD, 10, "MyCard點卡儲值"),

    /**
     * __MAX__ is invalid and has code -1 and a null label, so fromCode can return a non-null
     * channel for codes it does not know.
     */
    __MAX__(false, -1, null);

    private final String label;

    private final int code;

    private final PayChannel parent;

    private boolean valid;

    PayChannel(int id, String label) {
        this(true, id, label);
    }

    PayChannel(PayChannel parent, boolean valid, int id, String label) {
        this.parent = parent;
        this.valid = valid;
        this.code = id;
        this.label = label;
    }

    PayChannel(PayChannel parent, int id, String label) {
        this(parent, true, id, label);
    }

    PayChannel(boolean valid, int id, String label) {
        this(null, valid, id, label);
    }

    /**
     * Scans values() in order and skips invalid entries. For example, fromCode(4) returns
     * MYCARDBILLING_SNDH, while fromCode(99) and fromCode(-1) both fall through to __MAX__.
     */
    public static final PayChannel fromCode(int id) {

        for(PayChannel p: PayChannel.values()){
            if(p.isValid() && p.getCode() == id){
                return p;
            }
        }
        return __MAX__;
    }

    public String getLabel() {
        return label;
    }

    public PayChannel getParent() {
        return parent;
    }

    public int getCode() {
        return code;
    }

    public boolean isValid() {
        return valid;
    }

}
