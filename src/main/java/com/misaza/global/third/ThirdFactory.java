/*
 * Builds a third-party provider from a ThirdType by reflection. It asks the type for its
 * implementation class, calls that class's public constructor taking one Activity, then hands the
 * params map to configure. Any failure along the way is logged and returns null.
 */
package com.misaza.global.third;

import android.app.Activity;

import com.misaza.global.util.AppLogger;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 三方SDK 工厂类
 */
public class ThirdFactory {

    /**
     * 创建三方SDK
     */
    public static ThirdProvider createThird(Activity activity, ThirdType type, Map<String, Object> params) {
        BaseThird third = null;
        try {
            Class<? extends BaseThird> implClass = type.getImplClass();
            if (implClass == null) {
                return null;
            }
            // Every BaseThird subclass must declare a public constructor that takes only an
            // Activity; otherwise getConstructor throws and the factory returns null.
            Constructor<? extends BaseThird> c = implClass.getConstructor(Activity.class);
            third = c.newInstance(activity);
            third.configure(params);
        } catch (Exception e) {
            e.printStackTrace();

            AppLogger.info("ThirdFactory createThird exception " + e.toString());
            return null;
        }
        return third;
    }

}
