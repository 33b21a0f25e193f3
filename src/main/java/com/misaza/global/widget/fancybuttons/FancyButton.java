/*
 * A plain Button whose layout constructor reads the FancyButton styleable and applies
 * fb_defaultColor as the background.
 */
package com.misaza.global.widget.fancybuttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.misaza.global.R;

/**
 * The SDK's button view: a plain button whose background is the fb_defaultColor a layout gives.
 */
public class FancyButton extends Button {
    public FancyButton(Context context) {
        super(context);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyButton);
        // Only applied when the layout sets it; otherwise the button keeps its normal background.
        if (a.hasValue(R.styleable.FancyButton_fb_defaultColor)) {
            setBackgroundColor(a.getColor(R.styleable.FancyButton_fb_defaultColor, 0));
        }
        // The TypedArray has to be recycled after its last read and must not be used afterwards.
        a.recycle();
    }
}
