/*
 * Draws a two-state switch as a CompoundButton: a track drawable sits at the right edge of the
 * view, and a thumb drawable slides across it carrying the on or off label. onMeasure builds the
 * label layouts and sizes the track and thumb from the widest label. onLayout places the track
 * rectangle and resets thumbPosition from the checked state, and onDraw paints the track, thumb
 * and centred label from those fields. onTouchEvent moves through idle, down and dragging modes
 * and changes thumbPosition while dragging. On release it picks the new checked state from fling
 * velocity or thumb position, and setChecked snaps thumbPosition to 0 or the full scroll range.
 */
package com.veldavel.xwidget_pro.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.veldavel.xwidget_pro.R;
import com.veldavel.xwidget_pro.Styleable;

public class Switch extends CompoundButton {
    /**
     * Extra drawable state merged in onCreateDrawableState while checked, so the thumb and track
     * drawables can show their checked look.
     */
    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    
    private Drawable thumbDrawable;
    
    private Drawable trackDrawable;
    
    /**
     * Despite their names, thumbLeft/Top/Right/Bottom hold the whole track rectangle set in
     * onLayout, not the thumb's own bounds.
     */
    private int thumbLeft;
    private int thumbTop;

    private int thumbRight;

    private int thumbBottom;

    /**
     * Thumb offset in pixels from the inner left edge of the track, from 0 (off) to
     * getThumbScrollRange() (on). It is fractional while dragging and rounded with +0.5 when drawn
     * or hit-tested.
     */
    private float thumbPosition;
    
    /**
     * Space on each side of a label inside the thumb; onMeasure counts it twice for the thumb and
     * four times across the track.
     */
    private int switchPadding;
    /**
     * Track size computed in onMeasure and read by onLayout, getCompoundPaddingRight and
     * getThumbScrollRange.
     */
    private int switchWidth;
    private int switchHeight;
    /**
     * Lower bound for the measured track width.
     */
    private int switchMinWidth;


    /**
     * Horizontal speed in pixels per second above which a release picks the side by fling
     * direction rather than by thumb position.
     */
    private int minFlingVelocity;
    /**
     * Reference point for slop and drag deltas; it is reset to the current point whenever the drag
     * starts or the thumb moves, so each move applies only the new distance.
     */
    private float touchDownX;
    private float touchDownY;
    private CharSequence textOn;
    private CharSequence textOff;

    private ColorStateList textColors;

    /**
     * Cached label layouts; null means the next onMeasure rebuilds them, which setTextOn and
     * setTextOff rely on.
     */
    private Layout onTextLayout;
    private Layout offTextLayout;

    /**
     * Widest label plus switchPadding on both sides, without the thumb drawable's own padding.
     */
    private int thumbWidth;

    /**
     * Fed every touch event; it is cleared on an up or cancel that ends without a drag.
     */
    private VelocityTracker velocityTracker = VelocityTracker.obtain();
    /**
     * Scratch rectangle shared by every drawable padding lookup; each user refills it with
     * getPadding before reading, so nothing carries over between calls.
     */
    private final Rect padding = new Rect();

    /**
     * Gap between the button's own text and the track, added only when that text is non-empty.
     */
    private int textThumbPadding;
    
    private int touchSlop;

    
    /**
     * One of the three TOUCH_MODE values below; it only reaches DRAGGING through DOWN.
     */
    private int touchMode;
    
    private static final int TOUCH_MODE_IDLE = 0;
    
    private static final int TOUCH_MODE_DOWN = 1;
    
    private static final int TOUCH_MODE_DRAGGING = 2;

    
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);



    /**
     * Reads the thumb and track drawables, the on/off text and three dimensions from
     * Styleable.Switch by index, and applies a text appearance if one is given. It then takes the
     * slop and fling thresholds from ViewConfiguration. The closing setChecked(isChecked()) runs
     * the override below so thumbPosition follows the initial state; onLayout sets it again once
     * sizes are known.
     */
    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.switchStyle);
        // Gives the label paint the screen density used when its layouts are built.
        textPaint.density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.Switch,
                R.attr.switchStyle, 0);
        thumbDrawable = a.getDrawable(5);
        trackDrawable = a.getDrawable(7);
        textOn = a.getText(4);
        textOff = a.getText(3);
        switchPadding = a.getDimensionPixelSize(6, 0);
        switchMinWidth = a.getDimensionPixelSize(0, 0);
        textThumbPadding = a.getDimensionPixelSize(1, 0);

        final int appearance = a.getResourceId(2, 0);
        if (appearance != 0) {
            setSwitchTextAppearance(context, appearance);
        }
        // The TypedArray must be recycled once every attribute has been read.
        a.recycle();

        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        refreshDrawableState();
        setChecked(isChecked());
        setClickable(true);
    }


    /**
     * The layout width is the text's desired width rounded up (37.2 px becomes 38), so a label
     * fits on one line and getWidth() reports exactly that width to onMeasure.
     */
    private Layout makeLayout(CharSequence text) {
        return new StaticLayout(text, textPaint,
                (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }

    /**
     * Maps family index 1, 2 or 3 to sans-serif, serif or monospace. Any other value, including -1
     * when the attribute is unset, leaves tf null, and setTypefaceStyle then falls back to the
     * default family.
     */
    private void setFontFamilyAndStyle(int fontFamily, int style) {
        Typeface tf = null;
        switch (fontFamily) {
            case 1:
                tf = Typeface.SANS_SERIF;
                break;
            case 2:
                tf = Typeface.SERIF;
                break;
            case 3:
                tf = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(tf, style);
    }


    /**
     * Hands a cancelled copy of the event to CompoundButton so its pressed state and pending click
     * are dropped and the base toggle does not fire on top of the drag result; the copy is
     * recycled afterwards.
     */
    private void sendCancelEvent(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void applyCheckedState(boolean newcheckState) {
        this.setChecked(newcheckState);
    }

    /**
     * Tests the point against the thumb's current span widened by touchSlop. Example: thumbLeft
     * 100, thumbPosition 40, slop 8, thumbWidth 50 and thumb padding 5+5 give a left edge of 132
     * and a right edge of 192, so x must lie in (132, 200). Vertically the track rows are widened
     * by the slop.
     */
    private boolean isThumbHit(float x, float y) {
        boolean p = false;

        final Drawable thumb = thumbDrawable;

        thumb.getPadding(padding);

        final int top = thumbTop;
        final int thumbLeft2 = thumbLeft + (int) (thumbPosition + 0.5f) - touchSlop;
        final int thumbRight2 =
                thumbLeft2 + thumbWidth + padding.left + padding.right ;
        final int bottom = thumbBottom + touchSlop;

        p = x > thumbLeft2 && x < thumbRight2 + touchSlop && y > top - touchSlop
                && y < bottom;

        return p;
    }


    /**
     * Ends a drag: it resets touchMode and cancels the base press. On an enabled ACTION_UP it
     * takes the state from the fling direction when the fling is fast enough, else from which half
     * the thumb is in. A cancel, or a disabled view, keeps the current state. Either way
     * setChecked snaps the thumb to an end.
     */
    private void handleTouchRelease(MotionEvent ev) {
        touchMode = TOUCH_MODE_IDLE;
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();

        sendCancelEvent(ev);

        if (commitChange) {
            boolean newcheckState;
            // Units of 1000 give pixels per second. For example, -900 with minFlingVelocity 150
            // counts as a fling, and the negative sign selects off.
            velocityTracker.computeCurrentVelocity(1000);
            float xpos = velocityTracker.getXVelocity();

            if (Math.abs(xpos) > minFlingVelocity) {
                newcheckState = xpos > 0;
            } else {
                newcheckState = getTargetCheckedState();
            }

            applyCheckedState(newcheckState);
        } else {
            applyCheckedState(isChecked());
        }
    }

    /**
     * True once the thumb is at or past half the scroll range; with range 60, position 30 already
     * counts as on.
     */
    private boolean getTargetCheckedState() {
        return this.thumbPosition >= getThumbScrollRange() / 2;
    }

    /**
     * Travel distance of the thumb: track width minus thumb width minus the track's horizontal
     * padding, e.g. 120 - 50 - 5 - 5 = 60. It is 0 when there is no track drawable.
     */
    private int getThumbScrollRange() {
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(padding);
        int scrollrange =  switchWidth -thumbWidth - padding.left
                - padding.right;
        return scrollrange;
    }

    /**
     * Applies colour, size and typeface from a TextAppearance style, read by index. A missing
     * colour falls back to the view's own text colours and a zero size keeps the current one. A
     * size change requests layout because label widths drive the measured size.
     */
    public void setSwitchTextAppearance(Context context, int resid) {
        TypedArray appearance =
                context.obtainStyledAttributes(resid,
                        Styleable.TextAppearance);

        ColorStateList colors;
        int ts;

        colors = appearance.getColorStateList(3);
        if (colors != null) {
            this.textColors = colors;
        } else {
            // If no color set in TextAppearance, default to the view's textColor
            this.textColors = getTextColors();
        }

        ts = appearance.getDimensionPixelSize(0, 0);
        if (ts != 0) {
            if (ts != textPaint.getTextSize()) {
                textPaint.setTextSize(ts);
                requestLayout();
            }
        }

        int typefaceIndex, styleIndex;

        // -1 marks an attribute that the style does not set.
        typefaceIndex = appearance.getInt(1, -1);
        styleIndex = appearance.getInt(2, -1);

        setFontFamilyAndStyle(typefaceIndex, styleIndex);


        appearance.recycle();
    }


    /**
     * With a positive style it builds a styled typeface and fakes whatever the face lacks. The
     * needed bits are the requested style minus the face's own style, so bold missing from the
     * face turns on fake bold, and missing italic becomes a -0.25 skew. A style of 0 or less
     * clears both fakes and uses tf unchanged.
     */
    public void setTypefaceStyle(Typeface tf, int style) {
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setSwitchTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            int need = style & ~typefaceStyle;
            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
            setSwitchTypeface(tf);
        }
    }

    /**
     * Pushes the view's current state, including checked, to both drawables and redraws so they
     * show it.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] myDrawableState = getDrawableState();

        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }

        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    /**
     * Reserves the track width on the right so the button's own text does not run under the
     * switch.
     */
    @Override
    public int getCompoundPaddingRight() {
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += textThumbPadding;
        }
        return padding;
    }

    public CharSequence getTextOff() {
        return textOff;
    }

    public CharSequence getTextOn() {
        return textOn;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so the checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Paints the track over the rectangle from onLayout, then draws the thumb and label inside a
     * clip. save and restore keep the clip and translation from reaching later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int switchLeft = thumbLeft;
        final int switchTop = thumbTop;
        final int switchRight = thumbRight;
        final int switchBottom = thumbBottom;

        // Draw the switch
        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);


        canvas.save();

        trackDrawable.getPadding(padding);
        int switchInnerLeft = switchLeft + padding.left;
        int switchInnerTop = switchTop + padding.top;
        int switchInnerRight = switchRight - padding.right;
        int switchInnerBottom = switchBottom - padding.bottom;
        // Clipping to the track's inner horizontal span keeps the thumb and label from spilling
        // over the track padding at either end.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        // Draw the thumb
        thumbDrawable.getPadding(padding);
        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb spans its own padding around the inner position. For example, inner left 105,
        // thumbPos 30, padding 4/4 and thumbWidth 50 give bounds 131 to 189.
        int thumbLeft = switchInnerLeft - padding.left + thumbPos;
        int thumbRight = switchInnerLeft + thumbPos + thumbWidth + padding.right;

        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        // Colour follows the drawable state; white when no colour list was set.
        textPaint.setColor(textColors != null
                ? textColors.getColorForState(getDrawableState(), textColors.getDefaultColor())
                : 0xffffffff);
        // The label follows the half the thumb is in, so it switches mid-drag as the halfway point
        // is crossed.
        final Layout switchText = getTargetCheckedState() ? onTextLayout : offTextLayout;

        // Centres the label on the thumb horizontally and on the track's inner area vertically.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2,
                (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);
        canvas.restore();
    }

    /**
     * Resets thumbPosition from the checked state now that widths are known. It then places the
     * track flush against the right padding, with its vertical position taken from the view's
     * gravity.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        thumbPosition = isChecked() ? getThumbScrollRange() : 0;

        int switchLeft = getWidth() - getPaddingRight() - switchWidth;
        int switchRight = switchLeft + switchWidth;

        int switchTop = 0;
        int switchBottom = 0;
        // Any vertical gravity other than center or bottom, including none, takes the top branch.
        switch (getGravity()&Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                // Centres within the padded height, e.g. padding 10/10, height 100 and
                // switchHeight 40 give top 30 and bottom 70.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        thumbLeft = switchLeft;
        thumbTop = switchTop;
        thumbBottom = switchBottom;
        thumbRight = switchRight;

    }

    /**
     * Builds any missing label layouts, then sizes the track. Its width is twice the widest label
     * plus four switchPadding plus the track's horizontal padding, but at least switchMinWidth,
     * and its height is the track's intrinsic height. Example: widest label 40, switchPadding 6
     * and track padding 5+5 give 80 + 24 + 10 = 114, with a thumbWidth of 52.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (onTextLayout == null) {
            onTextLayout = makeLayout(textOn);
        }
        if (offTextLayout == null) {
            offTextLayout = makeLayout(textOff);
        }

        trackDrawable.getPadding(padding);

        final int maxTextWidth = Math.max(onTextLayout.getWidth(), offTextLayout.getWidth());
        int switchWidth = Math.max(
                switchMinWidth,
                maxTextWidth * 2 + switchPadding * 4 + padding.left + padding.right);

        final int switchHeight = trackDrawable.getIntrinsicHeight();

        thumbWidth = maxTextWidth + switchPadding * 2;

        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                widthSize = Math.min(widthSize, switchWidth);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                heightSize = Math.min(heightSize, switchHeight);
                break;
        }

        // Stored before super.onMeasure, because the base text measurement calls
        // getCompoundPaddingRight, which reads switchWidth.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The measured height never drops below the track height.
        if (getMeasuredHeight() < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    /**
     * A DOWN on the thumb arms TOUCH_MODE_DOWN, and a MOVE past touchSlop on either axis starts
     * dragging. Each later MOVE shifts thumbPosition by the x delta, clamped to 0 through the
     * scroll range. Events consumed while dragging skip CompoundButton; all others reach it, so a
     * plain tap still toggles through the base click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is recorded so the release can measure fling velocity.
        velocityTracker.addMovement(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                float x = ev.getX();
                float y = ev.getY();
                if (isEnabled() && isThumbHit(x, y)) {
                    touchMode = TOUCH_MODE_DOWN;
                    touchDownX = x;
                    touchDownY = y;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case TOUCH_MODE_IDLE:
                        // Didn't target the thumb, treat normally.
                        break;

                    case TOUCH_MODE_DOWN: {
                        float x = ev.getX();
                        float y = ev.getY();
                        if (Math.abs(x - touchDownX) > touchSlop ||
                                Math.abs(y - touchDownY) > touchSlop) {
                            touchMode = TOUCH_MODE_DRAGGING;
                            // Stops a scrolling parent from taking the gesture once the thumb is
                            // being dragged.
                            getParent().requestDisallowInterceptTouchEvent(true);
                            // Resetting the reference here means the slop distance is not applied
                            // to the thumb as a jump.
                            touchDownX = x;
                            touchDownY = y;
                            return true;
                        }
                        break;
                    }

                    case TOUCH_MODE_DRAGGING: {
                        float x = ev.getX();
                        float dx = x - touchDownX;
                        // Clamped to the track; e.g. position 55, dx 10 and range 60 give 60.
                        float newPos = Math.max(0,
                                Math.min(thumbPosition + dx, getThumbScrollRange()));
                        if (newPos != thumbPosition) {
                            thumbPosition = newPos;
                            touchDownX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    handleTouchRelease(ev);
                    return true;
                }
                // A tap without a drag is left for CompoundButton to handle as a click.
                touchMode = TOUCH_MODE_IDLE;
                velocityTracker.clear();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (touchMode == TOUCH_MODE_DRAGGING) {
                    handleTouchRelease(ev);
                    return true;
                }
                touchMode = TOUCH_MODE_IDLE;
                velocityTracker.clear();
                break;
            }
        }

        return super.onTouchEvent(ev);
    }

    /**
     * The base toggle also goes through this override, so every state change snaps the thumb to
     * the matching end.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }


    /**
     * Only an actual change triggers layout, since glyph widths feed the measured label widths.
     */
    public void setSwitchTypeface(Typeface tf) {
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);

            requestLayout();
            invalidate();
        }
    }


    /**
     * Clearing the cached layout makes the next onMeasure rebuild it from the new text.
     */
    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        offTextLayout = null;
        requestLayout();
    }

    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        onTextLayout = null;
        requestLayout();
    }

    /**
     * Lets the thumb and track drawables schedule redraws on this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == thumbDrawable
                || who == trackDrawable;
    }
}
