/*
 * Lists the supported third-party integrations. Each entry pairs a numeric id, looked up by
 * fromId, with the BaseThird subclass that ThirdFactory instantiates. The ids are not contiguous:
 * 0, 1, 2, 5, 6.
 */
package com.misaza.global.third;

public enum ThirdType {
    // 游客
    TOURIST(0, "tourist", true,
            ThirdTourist.class, ""),

    // Facebook
    FB(1, "facebook", true,
            ThirdFB.class, ""),

    // Google
    GOOGLE(2, "google", true,
            ThirdGoogle.class, ""),

    // Twitter
    TWITTER(5, "twitter", true,
            ThirdTwitter.class, ""),

    // 华为 HMS 支付
    HMS(6, "hms", true,
            ThirdHMS.class, "");


    private final boolean enabled;
    private final String className;
    private final int id;

    private final Class<? extends BaseThird> implClass;

    /**
     * The name argument is accepted but not stored in any field.
     */
    ThirdType(int id, String name, boolean enabled, Class<? extends BaseThird> implClass, String className) {
        this.id = id;
        this.enabled = enabled;
        this.className = className;
        this.implClass = implClass;
    }

    /**
     * Scans values linearly; an id with no entry, such as 3, returns null, so callers must check.
     */
    public static ThirdType fromId(int id) {
        for (ThirdType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    public Class<? extends BaseThird> getImplClass() {
        //如果未启用
        if(!this.enabled)return null;

        // A non-empty className works as a presence check: if Class.forName cannot load it, null
        // is returned, and ThirdFactory then returns no provider. Every current entry passes an
        // empty string, so only enabled decides.
        if (this.className != null && this.className.length() > 0) {
            try {
                Class.forName(this.className);
            } catch (Exception ignored) {
                return null;
            }
        }
        return this.implClass;
    }

    public int getId() {
        return id;
    }


}
