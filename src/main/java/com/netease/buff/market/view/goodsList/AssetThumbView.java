package com.netease.buff.market.view.goodsList;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.netease.buff.R;
import com.netease.buff.market.model.AssetInfo;

import java.util.List;

import kotlin.Pair;

/**
 * A small square cell of an asset in a grid of thumbnails: its icon over a coloured bar, its tags,
 * name tag and state at the top, and its price at the bottom. A checked cell is framed. Written in
 * Java because callers use both the property and the setter form of the same values
 * ({@code price}, {@code tagsAndColors}, {@code colorBarColor}, {@code stateClock}).
 */
public class AssetThumbView extends FrameLayout {

    private final ImageView iconView;
    private final View colorBar;
    private final TextView tagsView;
    private final TextView nameTagView;
    private final TextView stateView;
    private final TextView couponView;
    private final TextView priceView;
    private final ImageView rentInIcon;
    private final ImageView autoAcceptIcon;
    private final ImageView stateIconView;

    @Nullable
    private CharSequence price;
    @Nullable
    private List<Pair<String, Integer>> tagsAndColors;
    @Nullable
    private Integer colorBarColor;
    private boolean stateClock = false;
    private boolean checked = false;

    public AssetThumbView(@NonNull Context context) {
        this(context, null);
    }

    public AssetThumbView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(4);
        setPadding(padding, padding, padding, padding);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(64), Gravity.CENTER);
        addView(iconView, iconParams);

        colorBar = new View(context);
        addView(colorBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(2), Gravity.TOP));
        colorBar.setVisibility(GONE);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        addView(top, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        tagsView = smallText(context);
        top.addView(tagsView);
        nameTagView = smallText(context);
        top.addView(nameTagView);
        stateView = smallText(context);
        // A state or notice takes up to three lines of the narrow cell.
        stateView.setSingleLine(false);
        stateView.setMaxLines(3);
        top.addView(stateView);

        LinearLayout icons = new LinearLayout(context);
        icons.setOrientation(LinearLayout.HORIZONTAL);
        addView(icons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        rentInIcon = new ImageView(context);
        rentInIcon.setImageResource(R.drawable.ic_rent_in);
        icons.addView(rentInIcon, new LinearLayout.LayoutParams(dp(15), dp(15)));
        rentInIcon.setVisibility(GONE);
        autoAcceptIcon = new ImageView(context);
        autoAcceptIcon.setImageResource(R.drawable.ic_only_auto_accept_on);
        icons.addView(autoAcceptIcon, new LinearLayout.LayoutParams(dp(15), dp(15)));
        autoAcceptIcon.setVisibility(GONE);
        stateIconView = new ImageView(context);
        icons.addView(stateIconView, new LinearLayout.LayoutParams(dp(15), dp(15)));
        stateIconView.setVisibility(GONE);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        couponView = smallText(context);
        bottom.addView(couponView);
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        priceView.setSingleLine(true);
        priceView.setEllipsize(TextUtils.TruncateAt.END);
        bottom.addView(priceView);
    }

    private TextView smallText(Context context) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setVisibility(GONE);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static void showText(TextView view, @Nullable CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /** Shows the asset [name] with the icon at [iconUrl]; the name is the icon's description. */
    public void setAsset(@NonNull String name, @Nullable String iconUrl, @Nullable AssetInfo assetInfo) {
        iconView.setContentDescription(name);
        if (TextUtils.isEmpty(iconUrl)) {
            Glide.with(iconView).clear(iconView);
            iconView.setImageDrawable(null);
        } else {
            Glide.with(iconView).load(iconUrl).fitCenter().into(iconView);
        }
    }

    @Nullable
    public CharSequence getPrice() {
        return price;
    }

    public void setPrice(@Nullable CharSequence price) {
        this.price = price;
        priceView.setText(price);
    }

    @Nullable
    public List<Pair<String, Integer>> getTagsAndColors() {
        return tagsAndColors;
    }

    /** Shows the tags, each in its colour, separated by spaces. */
    public void setTagsAndColors(@Nullable List<Pair<String, Integer>> tagsAndColors) {
        this.tagsAndColors = tagsAndColors;
        if (tagsAndColors == null || tagsAndColors.isEmpty()) {
            showText(tagsView, null);
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (Pair<String, Integer> tag : tagsAndColors) {
            if (text.length() > 0) {
                text.append(' ');
            }
            int start = text.length();
            text.append(tag.getFirst());
            text.setSpan(new ForegroundColorSpan(tag.getSecond()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        showText(tagsView, text);
    }

    @Nullable
    public Integer getColorBarColor() {
        return colorBarColor;
    }

    /** Colours the bar over the icon (the rarity colour); null hides it. */
    public void setColorBarColor(@Nullable Integer colorBarColor) {
        this.colorBarColor = colorBarColor;
        if (colorBarColor == null) {
            colorBar.setVisibility(GONE);
        } else {
            colorBar.setBackgroundColor(colorBarColor);
            colorBar.setVisibility(VISIBLE);
        }
    }

    public boolean getStateClock() {
        return stateClock;
    }

    /** Puts a clock before the state text while the state is a countdown. */
    public void setStateClock(boolean stateClock) {
        this.stateClock = stateClock;
        stateView.setCompoundDrawablesRelativeWithIntrinsicBounds(stateClock ? R.drawable.ic_cd_clock : 0, 0, 0, 0);
    }

    public void setStateText(@Nullable CharSequence text) {
        showText(stateView, text);
    }

    /**
     * Shows [text] as the cell's state in place of the state text; a blank [text] leaves the state
     * text as it is. With a [promptType] the state is drawn as a highlighted prompt.
     */
    public void setState(@Nullable CharSequence text, @Nullable review.ReviewStatePromptType promptType) {
        boolean prompt = !TextUtils.isEmpty(text) && promptType != null;
        stateView.setTextColor(getResources().getColor(prompt ? R.color.text_highlight : R.color.text_secondary, getContext().getTheme()));
        if (TextUtils.isEmpty(text)) return;
        showText(stateView, text);
    }

    /**
     * Shows [notice] as the cell's state, as {@link #setState} does: highlighted as a prompt with a
     * [promptType]; a blank notice leaves the state text.
     */
    public void setNotice(@Nullable CharSequence notice, @Nullable review.ReviewStatePromptType promptType) {
        setState(notice, promptType);
    }

    /** Shows the badge of the item's state (listed, untradable...) by the cell's icons; null hides it. */
    public void setStateIcon(@Nullable AssetStateIcon icon) {
        if (icon == null) {
            stateIconView.setImageDrawable(null);
            stateIconView.setVisibility(GONE);
            return;
        }
        // The enum's drawable is shared by every view, so the cell draws a copy of it.
        android.graphics.drawable.Drawable.ConstantState state = icon.getDrawable().getConstantState();
        stateIconView.setImageDrawable(state != null ? state.newDrawable(getResources()) : icon.getDrawable());
        stateIconView.setVisibility(VISIBLE);
    }

    public void setNameTag(@Nullable String nameTag) {
        showText(nameTagView, nameTag);
    }

    public void setCouponText(@Nullable CharSequence text) {
        showText(couponView, text);
    }

    public void setShowRentInIcon(boolean show) {
        rentInIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public void setShowAutoAcceptIcon(boolean show) {
        autoAcceptIcon.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean getChecked() {
        return checked;
    }

    /** Frames the cell while [checked]. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            android.graphics.drawable.GradientDrawable frame = new android.graphics.drawable.GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            frame.setStroke(dp(2), getResources().getColor(R.color.colorPrimary, getContext().getTheme()));
            setForeground(frame);
        } else {
            setForeground(null);
        }
    }
}
