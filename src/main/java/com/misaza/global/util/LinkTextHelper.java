/*
 * Turns HTML anchors into clickable, colored and underlined spans for a TextView. setAgreementText
 * builds the agreement sentence from localized strings and session URLs, passes it to linkify, and
 * opens a clicked link's URL through DeviceIdProvider.openUrl; linkify parses the HTML and
 * attaches to each anchor's range a ClickableSpan that forwards the click to the listener. Two
 * small checks for empty and blank text complete it.
 */
package com.misaza.global.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.misaza.global.R;
import com.misaza.global.session.SdkSession;
import com.misaza.global.widget.fancybuttons.DeviceIdProvider;

/**
 * 处理TextView 标记链接
 */

public class LinkTextHelper {
    /**
     * @param context the Context
     * @param htmlText the original html text
     * @param listener the listener
     * @return the text with links
     */
    public static CharSequence linkify(Context context, String htmlText,
                                       final LinkClickListener listener) {
        Spanned html = Html.fromHtml(htmlText);
        SpannableStringBuilder style = new SpannableStringBuilder(html);
        // Html.fromHtml turns each a href anchor into a URLSpan; with no anchors the array is
        // empty and the parsed text comes back with no spans added.
        URLSpan[] spans = style.getSpans(0, html.length(), URLSpan.class);
        for (final URLSpan span : spans) {
            final int start = style.getSpanStart(span);
            final int end = style.getSpanEnd(span);
            // The new spans reuse the anchor's start, end and flags, so they cover exactly the
            // linked words.
            int flags = style.getSpanFlags(span);
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // The listener is called without a null check, so callers must pass a non-null
                    // one.
                    listener.onLinkClick(view, span);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Not calling super here replaces the default link color with the SDK font
                    // color resource resolved through ResourceIds.getId.
                    ds.setColor(context.getResources().getColor(ResourceIds.getId(context,R.color.hg_sdk_font_color_9)));
                }
            };
            style.setSpan(clickable, start, end, flags);
            // the overridden draw state drops the default underline, so add it back explicitly
            UnderlineSpan underlineSpan = new UnderlineSpan();
            style.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return style;
    }

    public static void setAgreementText(final Activity activity, TextView tv) {
        CharSequence agreementHtml;
        // The third agreement link is added only when a rule URL is present; otherwise only
        // two links are shown.
        if(!TextUtils.isEmpty(SdkSession.getInstance().getRuleUrl())) {
            // The HTML is the tip text followed by anchors for the user agreement, privacy and
            // rule URLs, each labelled with its localized string and separated by spaces.
            agreementHtml = activity.getString(ResourceIds.getId(activity, R.string.hg_str_login_protocol_tip))
                        + " <a href=\"" + SdkSession.getInstance().getUserAgreementUrl() + "\">"
                        + activity.getString(ResourceIds.getId(activity, R.string.hg_str_user_agreement))
                        + "</a> <a href=\"" + SdkSession.getInstance().getPrivacyUrl() + "\">"
                        + activity.getString(ResourceIds.getId(activity, R.string.hg_str_personnel_agreement))
                        + "</a> <a href=\"" + SdkSession.getInstance().getRuleUrl() + "\">"
                        + activity.getString(ResourceIds.getId(activity, R.string.hg_str_rule_agreement)) + "</a> ";
        }else{
            agreementHtml = activity.getString(ResourceIds.getId(activity, R.string.hg_str_login_protocol_tip))
                    + " <a href=\"" + SdkSession.getInstance().getUserAgreementUrl() + "\">"
                    + activity.getString(ResourceIds.getId(activity, R.string.hg_str_user_agreement))
                    + "</a> <a href=\"" + SdkSession.getInstance().getPrivacyUrl() + "\">"
                    + activity.getString(ResourceIds.getId(activity, R.string.hg_str_personnel_agreement))
                    + "</a> ";
        }

        CharSequence text = LinkTextHelper.linkify(activity, agreementHtml.toString(), new LinkClickListener() {
            @Override
            public void onLinkClick(View view, URLSpan span) {
                DeviceIdProvider.openUrl(activity, span.getURL());
            }
        });
        tv.setText(text);
        // LinkMovementMethod makes touches on the text reach the ClickableSpans; without it a tap
        // would not open anything.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from being painted with a selection
        // background.
        tv.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
    }

    public interface LinkClickListener {
        /**
         * called when a link is clicked
         */
        void onLinkClick(View view, URLSpan url);
    }

    public static boolean isEmptyText(CharSequence target) {
        return target == null || target.length() == 0;
    }

    /**
     * Unlike isEmptyText, this trims first, so a string of only spaces counts as blank but not as
     * empty.
     */
    public static boolean isBlankText(String target) {
        return target == null || target.trim().length() == 0;
    }
}
