/*
 * Draws an image at the left and the view's content description as text at the right edge of one
 * view. onMeasure widens the view by a gap plus the text width and makes it tall enough for one
 * line of text. onDraw paints the image first, then the text on a vertically centred baseline.
 */
package com.misaza.global.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.misaza.global.R;

/**
 * An ImageView that writes its content description ("Back", "Close") beside its image, so a
 * plain shape says what it does. Image and word are one view: a tap on either is its click, and
 * hiding it hides both.
 */
public class LabeledImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int gap;

    public LabeledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_START keeps the image at the left edge, so the text drawn at the right does not
        // cover it.
        setScaleType(ScaleType.FIT_START);
        paint.setColor(context.getResources().getColor(R.color.hg_sdk_font_color_3));
        paint.setTextSize(context.getResources().getDimension(R.dimen.hg_sdk_text_size));
        // 6 dp in pixels; at density 3.0 this gives 18 px.
        gap = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    private String word() {
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: an image measured at 48 px, a 12 px gap and text 40.3 px wide give 48 + 12 + 41
        // = 101 px, before resolveSize limits it to the parent's spec.
        int width = getMeasuredWidth() + gap + (int) Math.ceil(paint.measureText(word()));
        // The text needs a full line of font spacing inside the vertical padding, even when the
        // image is shorter.
        int height = Math.max(getMeasuredHeight(), (int) Math.ceil(paint.getFontSpacing()) + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The ascent is negative, so this centres the text between ascent and descent; for example
        // height 60, ascent -20 and descent 5 give a baseline at (60 + 20 - 5) / 2 = 37.5.
        float baseline = (getHeight() - metrics.ascent - metrics.descent) / 2;
        // The text ends at the right padding, so it sits at the right however wide the view was
        // made.
        canvas.drawText(word(), getWidth() - getPaddingRight() - paint.measureText(word()), baseline, paint);
    }
}
