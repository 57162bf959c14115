/*
 * Builds a provider login button in code: an icon on the left and a text label to its right, both
 * vertically centred. The background and text colour are picked from the icon name. The icon
 * drawable and background are looked up by resource name through ResourceLib.
 */
package com.melretec.ossdk.agent.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melretec.ossdk.agent.R;
import com.melretec.ossdk.agent.util.CommonUtil;
import com.melretec.ossdk.agent.util.ResourceLib;

public final class SocialLoginButton extends RelativeLayout {
    public ImageView iconView;
    public TextView labelView;
    public String label = "";
    public String iconName = "";

    public SocialLoginButton(Context context, String label, String iconName) {
        super(context);
        this.label = label;
        this.iconName = iconName;
        this.iconView = new ImageView(this.getContext());
        this.iconView.setImageResource(ResourceLib.getDrawableId(this.iconName));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        // Margins are given in dp and converted to pixels for the current screen.
        params.leftMargin = CommonUtil.dip2px(getContext(), 20.0F);
        this.iconView.setLayoutParams(params);
        // This id is the anchor for the label's RIGHT_OF rule; without it the label could not be
        // placed beside the icon.
        this.iconView.setId(R.id.login_left_iv);
        this.labelView = new TextView(this.getContext());
        this.labelView.setText(this.label);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, R.id.login_left_iv);
        params.addRule(CENTER_VERTICAL);
        params.leftMargin = CommonUtil.dip2px(getContext(), 15.0F);
        this.labelView.setLayoutParams(params);
        this.addView(this.iconView);
        this.addView(this.labelView);
        Drawable background;
        // The checks run in order, so a name containing both "google" and "facebook" gets the
        // Google style. Any other name falls to the guest background with white text.
        if (iconName.contains("google")) {
            // 如果是谷歌
            background = getResources().getDrawable(ResourceLib.getDrawableId("fyos_google_rect_bg"));
            this.labelView.setTextColor(Color.BLACK);
        } else if (iconName.contains("facebook")) {
            // facebook
            background = getResources().getDrawable(ResourceLib.getDrawableId("fyos_facebook_rect_bg"));
            this.labelView.setTextColor(Color.WHITE);
        } else{
            background = getResources().getDrawable(ResourceLib.getDrawableId("fyos_guest_rect_bg"));
            this.labelView.setTextColor(Color.WHITE);
        }
        this.setBackground(background);
    }

}
