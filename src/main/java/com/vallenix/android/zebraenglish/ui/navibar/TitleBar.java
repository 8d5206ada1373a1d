/*
 * Title bar whose left, right and title slots each work in a text, drawable or toggle mode.
 * readAttributes reads the modes, drawables, texts and text colour, fills in default modes, and
 * picks one of several layouts from the mode combination; the base class then inflates that
 * layout, and initContent sets texts, click handlers and colours. Clicks go to a TitleBarDelegate,
 * which may be set at any time because it is checked on each click. Setters change a slot
 * afterwards, and setView switches a side between hidden, a Base64 image and text.
 */
package com.vallenix.android.zebraenglish.ui.navibar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;

import unnamed.ToggleBarColors;
import unnamed.ToggleBarDrawables;
import unnamed.TextChecks;
import unnamed.ToggleBarLayouts;
import unnamed.ToggleBarStyleables;
import unnamed.DisplayUtils;

/**
 * 配置left right title按钮的方式:
 * 1. 使用attrs指定, 可以指定的值是 text drawable toggle, left和right默认是drawable, title默认是text. toggle只对title起作用
 * 2. xml中的配置是优先级低的, 设置的方法优先级高
 */
public class TitleBar extends NavigationBar {
    // default
    public static final int DEFAULT_LEFT_ICON = ToggleBarDrawables.ic_all_left_line;
    public static final int DEFAULT_LAYOUT = ToggleBarLayouts.view_title_bar;

    // current resources
    public int layoutRes, textBtnColor;
    /**
     * Zero means no drawable was configured, in which case text mode colours the text instead.
     */
    public int leftDrawableId, rightDrawableId, titleDrawableId;
    /**
     * Null until readAttributes fills in defaults; the methods that call equals on them rely on
     * that having run.
     */
    public String leftMode, rightMode, titleMode;
    public String leftText, rightText, titleText;

    public TitleBarDelegate delegate;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hook run after the attributes are read and before default modes and the layout are chosen; a
     * nonzero layoutRes set here is kept unless a mode combination below assigns one.
     */
    public void initDefaults() {
    }

    /**
     * Only acts when the left view exists and its drawable id is the default icon. The icon is
     * drawn as a 24dp left compound drawable with 16dp left padding in place of the background,
     * and a touch listener dims the view to 0.8 alpha on down and move and restores it on any
     * other action; returning false leaves click handling to the normal path.
     */
    private void applyLeftIconStyle() {

        if (getContext() == null) {
            return;
        }

        if (leftView == null || leftDrawableId != DEFAULT_LEFT_ICON) {
            return;
        }

        if (leftView instanceof CheckedTextView) {
            leftView.setBackground(null);
            Drawable leftIcon = ContextCompat.getDrawable(getContext(), DEFAULT_LEFT_ICON);
            leftIcon.setBounds(0, 0, DisplayUtils.dpToPx(24.0F), DisplayUtils.dpToPx(24.0F));
            leftView.setPadding(DisplayUtils.dpToPx(16.0F), 0, 0, 0);
            ((CheckedTextView) leftView).setCompoundDrawables(leftIcon, null, null, null);
            leftView.setOnTouchListener((view, event) -> {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        view.setAlpha(0.8f);
                        break;
                    default:
                        view.setAlpha(1f);
                        break;
                }
                return false;
            });
        }
    }

    @Override
    public void readAttributes(AttributeSet attributeSet) {
        super.readAttributes(attributeSet);
        // Reads from the same styleable as the parent; drawable ids default to 0 and the text
        // button colour to a colour selector resource.
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, ToggleBarStyleables.NavigationBar, 0, 0);

        leftMode = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarLeftMode);
        rightMode = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarRightMode);
        titleMode = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarTitleMode);

        leftDrawableId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarLeftDrawable, 0);
        rightDrawableId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarRightDrawable, 0);
        titleDrawableId = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarTitleDrawable, 0);
        textBtnColor = typedArray.getResourceId(ToggleBarStyleables.NavigationBar_navibarTextBtnColor, ToggleBarColors.selector_text_navibar);

        leftText = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarLeftText);
        rightText = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarRightText);
        titleText = typedArray.getString(ToggleBarStyleables.NavigationBar_navibarTitleText);

        typedArray.recycle();

        initDefaults();

        // 默认值/layout处理
        if (leftMode == null) {
            leftMode = "drawable";
        }
        if (rightMode == null) {
            rightMode = "drawable";
        }
        if (titleMode == null) {
            titleMode = "text";
        }
        // Drawable left with text right gives the right-text layout for a text title or the toggle
        // layout for a toggle title, and any other left mode with text right and a text title
        // gives the left-and-right-text layout. Every other combination, for example left text
        // with right drawable, leaves layoutRes at 0 and takes the default.
        if (leftMode.equals("drawable")) {
            if (rightMode.equals("text")) {
                if (titleMode.equals("text")) {
                    layoutRes = ToggleBarLayouts.view_title_bar_right_text;
                } else if (titleMode.equals("toggle")) {
                    layoutRes = ToggleBarLayouts.view_toggle_bar_right_text;
                }
            }
        } else {
            if (rightMode.equals("text")) {
                if (titleMode.equals("text")) {
                    layoutRes = ToggleBarLayouts.view_title_bar_left_right_text;
                }
            }
        }
        if (layoutRes == 0) {
            layoutRes = DEFAULT_LAYOUT;
        }
    }

    @Override
    public int getLayoutId() {
        return layoutRes;
    }

    /**
     * Runs from the base class after inflation and initBar, so the views are already found. In
     * text mode the views are cast to CheckedTextView, so a layout's slots must be of that type
     * there.
     */
    @Override
    public void initContent() {
        if (leftView != null) {
            if (leftMode.equals("text")) {
                getLeftView().setText(leftText);
            }
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (delegate != null) {
                        delegate.onLeftClick();
                    }
                }
            });
        }
        if (rightView != null) {
            if (rightMode.equals("text")) {
                getRightView().setText(rightText);
            }
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (delegate != null) {
                        delegate.onRightClick(getRightView());
                    }
                }
            });
        }
        if (titleView != null) {
            // In toggle mode the title only flips its checked state and reports the new value; its
            // text is not set from titleText.
            if (titleMode.equals("toggle")) {
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTitleView().toggle();

                        if (delegate != null) {
                            delegate.onTitleToggle(getTitleView().isChecked());
                        }
                    }
                });
            } else {
                setTitle(titleText);
            }
        }
        // A configured drawable takes precedence over text colouring; the title colour here
        // overrides the one initBar set earlier, now read as a colour state list.
        if (leftView != null) {
            if (leftDrawableId != 0) {
                leftView.setBackgroundResource(leftDrawableId);
            } else if (leftMode.equals("text")) {
                getLeftView().setTextColor(getResources().getColorStateList(textBtnColor));
            }
        }
        if (rightView != null) {
            if (rightDrawableId != 0) {
                rightView.setBackgroundResource(rightDrawableId);
            } else if (rightMode.equals("text")) {
                getRightView().setTextColor(getResources().getColorStateList(textBtnColor));
            }
        }
        if (titleView != null) {
            if (titleDrawableId != 0) {
                titleView.setBackgroundResource(titleDrawableId);
            } else if (titleMode.equals("text")) {
                getTitleView().setTextColor(getResources().getColorStateList(titleColorRes));
            }
        }
    }

    /**
     * post queues the styling on the view's message queue so it runs after the current work rather
     * than inline.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void postLeftIconStyle(){
        post(this::applyLeftIconStyle);
    }

    /**
     * Each getter casts its slot to CheckedTextView, so the setters below need that type in the
     * layout.
     */
    public CheckedTextView getLeftView() {
        return (CheckedTextView) leftView;
    }

    public CheckedTextView getRightView() {
        return (CheckedTextView) rightView;
    }

    public CheckedTextView getTitleView() {
        return (CheckedTextView) titleView;
    }

    public void setDelegate(TitleBarDelegate delegate){
        this.delegate = delegate;
    }

    /**
     * Tints the current background only; once the default left icon is styled its background is
     * null, so this does nothing then.
     */
    public void setLeftDrawableColor(int colorFilter) {
        if(leftView.getBackground() != null){
            leftView.getBackground().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * The default icon is not used as a background: the background is cleared and the
     * compound-drawable styling is posted instead.
     */
    public void setLeftDrawableId(int id) {
        this.leftDrawableId = id;
        if(id != DEFAULT_LEFT_ICON){
            leftView.setBackgroundResource(id);
        }else{
            leftView.setBackgroundResource(0);
            postLeftIconStyle();
        }
    }

    public void setLeftText(CharSequence text) {
        getLeftView().setText(text);
    }

    public void setLeftVisibility(int visibility) {
        getLeftView().setVisibility(visibility);
    }

    public void setRightDrawableId(int id) {
        this.rightDrawableId = id;
        rightView.setBackgroundResource(id);
    }

    public void setRightEnabled(boolean enable) {
        getRightView().setEnabled(enable);
    }

    public void setRightText(CharSequence text) {
        getRightView().setText(text);
    }

    public void setRightVisibility(int visibility) {
        getRightView().setVisibility(visibility);
    }

    public void setTitle(CharSequence text) {
        getTitleView().setText(text);
    }

    public void setTitle(int resId) {
        getTitleView().setText(resId);
    }

    public void setTitleChecked(boolean checked) {
        getTitleView().setChecked(checked);
    }

    public void setTitleDrawableId(int id) {
        this.titleDrawableId = id;
        titleView.setBackgroundResource(id);
    }

    public void setTitleTextColor(int color) {
        getTitleView().setTextColor(color);
    }

    /**
     * hide uses INVISIBLE, so the side keeps its space. Otherwise an image, when given, wins over
     * text, and with neither the side goes back to its configured drawable or text colour with
     * empty text.
     */
    public void setView(boolean isLeft, boolean hide, String text, String image) {
        CheckedTextView view = isLeft ? getLeftView() : getRightView();
        if (hide) {
            if (isLeft) {
                leftView.setVisibility(View.INVISIBLE);
            } else {
                rightView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (isLeft) {
                leftView.setVisibility(View.VISIBLE);
            } else {
                rightView.setVisibility(View.VISIBLE);
            }

            boolean set = false;
            if (TextChecks.isNotEmpty(image)) {
                try {
                    // Any failure here, from bad Base64 or an undecodable image, is caught and
                    // logged, and set stays false so the text path runs.
                    byte[] imageBytes = Base64.decode(image, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // Marking the bitmap as extra-extra-high density makes the drawable scale it
                    // against the system resources' density rather than draw it pixel for pixel.
                    bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);
                    view.setText("");
                    Resources resources = Resources.getSystem();
                    BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
                    drawable.setTileModeXY(null, null);
                    drawable.setGravity(Gravity.CENTER);
                    view.setBackground(drawable);
                    set = true;
                } catch (Throwable e) {
                    Log.e("setView", "e = " + e.getMessage());
                }
            }
            if (!set) {
                if (!TextChecks.isEmpty(text)) {
                    // The background is cleared so the text is not drawn over an earlier image or
                    // drawable.
                    view.setBackgroundResource(0);
                    view.setText(text);
                } else {
                    if (isLeft) {
                        if (leftDrawableId != 0) {
                            // Going through setLeftDrawableId reposts the icon styling when the id
                            // is the default icon; the right side sets its background directly.
                            setLeftDrawableId(leftDrawableId);
                        } else if (leftMode.equals("text")) {
                            view.setTextColor(getResources().getColorStateList(textBtnColor));
                        }
                    } else {
                        if (rightDrawableId != 0) {
                            rightView.setBackgroundResource(rightDrawableId);
                        } else if (rightMode.equals("text")) {
                            view.setTextColor(getResources().getColorStateList(textBtnColor));
                        }
                    }
                    view.setText("");
                }
            }
        }
    }

    /**
     * Receives the bar's clicks: onRightClick is given the right view, and onTitleToggle the
     * title's checked state after the toggle, not whether it was clicked.
     */
    public interface TitleBarDelegate {
        void onLeftClick();

        void onRightClick(CheckedTextView rightView);

        void onTitleToggle(boolean isTitleClicked);
    }
}
