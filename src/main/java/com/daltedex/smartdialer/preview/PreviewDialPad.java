/*
 * Draws a 12-key phone dial pad as a 3-by-4 grid that fills the view. init builds the paints from
 * skin colours and display density, then creates thirteen key objects: twelve T9Button keys with a
 * main label and a secondary label, plus a SingleHandButton at index 12. onLayout stores the view
 * size and asks getKeyBounds for each key's rectangle. onDraw then has each key paint its
 * background drawable and, for T9 keys, its labels, which setTextPos places at draw time. The
 * mode, gesture and extra-text setters change what the next draw shows.
 */
package com.daltedex.smartdialer.preview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.feedsnews.R;
import com.daltedex.smartdialer.attached.SkinManager;
import com.daltedex.smartdialer.utils.DimentionUtil;
import com.daltedex.smartdialer.widget.KeyBoard;

public class PreviewDialPad extends View {
    /**
     * Indexed by key index, so index 9 is "0", 10 is "*" and 11 is "#", matching
     * ZERO_BUTTON_INDEX, STAR_BUTTON_INDEX and POUND_BUTTON_INDEX.
     */
    private final String[] MAIN_TEXT_T9 = {"1", "2", "3",
            "4", "5", "6",
            "7", "8", "9",
            "0", "*", "#"};
    /**
     * Parallel to MAIN_TEXT_T9 by index; each entry is drawn as the smaller label under that key's
     * main label.
     */
    private final String[] ALT_TEXT = {".", "ABC", "DEF",
            "GHI", "JKL", "MNO",
            "PQRS", "TUV", "WXYZ",
            "+", ",", ";"};
    public static final int STAR_BUTTON_INDEX = 10;
    public static final int POUND_BUTTON_INDEX = 11;
    /**
     * Slot 12 of mButtons is the one slot that holds a SingleHandButton rather than a T9Button.
     */
    private static final int MOVE_SINGLEHAND_INDEX = 12;
    private static final int ZERO_BUTTON_INDEX = 9;
    private TextPaint mMainPaint;
    private TextPaint mFuncKeyPaint;
    private TextPaint mSwitchKeyPaint;
    private TextPaint mSinglePaintfor0;
    private TextPaint mSinglePaint;
    private TextPaint mDoublePaint;
    private Path mPath;
    private Paint mGesturePaint;
    /**
     * Reused by onDraw as the target of getClipBounds, so no Rect is allocated per frame.
     */
    private Rect mRect = new Rect();
    private KeyButton[] mButtons;
    private static final int ROW_COUNT = 4;
    private static final int FUNC_ROW_INDEX = 3;
    /**
     * Twelve dial keys plus the single-hand key.
     */
    private static final int TOTAL_BUTTON = 13;
    /**
     * mWidth and mHeight are written in onLayout and read by getKeyBounds, so key bounds computed
     * before the first layout are all zero.
     */
    private int mWidth;
    private int mHeight;
    private int mMainDefaultColor;
    private int mMainPressedColor;
    private final int NUMBER_COLUMN_COUNT = 3;
    private boolean mIsGestureVisible;
    /**
     * onDraw redraws only this key when the value is in 0..11 and the canvas clip equals that
     * key's region; -1 selects the full redraw.
     */
    private int mCurrentKeyIndex = -1;
    private boolean mIsGestureEnabled = true;
    /**
     * Colour that onDraw fills over the whole pad in mode 4.
     */
    private int mGesturePadBG;

    public int getMode() {
        return mMode;
    }

    /**
     * resetMode sets this to 2 and onDraw tests it for 4; both setters leave it unchanged while
     * gestures are disabled.
     */
    private int mMode;

    /**
     * Enables swipe gesture
     */
    public void setGestureEnabled(boolean enabled) {
        // When false, later resetMode and setMode calls return without touching mMode.
        mIsGestureEnabled = enabled;
    }

    /**
     * Needs exactly eight strings, which go to keys 1..8 (labels "2" to "9"), so extText[0] lands
     * on "2" and extText[7] on "9". A null array or any other length clears the extra text on
     * those same keys.
     */
    public void setExtText(String[] extText) {
        if (null != extText && extText.length == 8) {
            for (int i = 1; i <= 8; i++)
                ((T9Button) mButtons[i]).setExtText(extText[i - 1]);
            // The extra text changes where setTextPos puts the secondary label, so the whole pad
            // is redrawn.
            invalidate();
        } else {
            for (int i = 1; i <= 8; i++) ((T9Button) mButtons[i]).setExtText(null);
            invalidate();
        }
    }

    /**
     * Its background is chosen once at construction from the "singlehand_alignleft" pref; drawing
     * just uses the base KeyButton path.
     */
    private class SingleHandButton extends KeyButton {
        public SingleHandButton(int keyIndex) {
            // isKeyEnabled is already true here because the KeyButton constructor runs first.
            setBackground(getKeyBackground(keyIndex, isKeyEnabled()));
        }

        @Override
        public void drawSelf(Canvas canvas) {
            super.drawSelf(canvas);
        }
    }

    private boolean mSingleHand = false;

    /**
     * Brings the paint sizes in line with the "singlehand_on" pref, but only when that pref
     * differs from mSingleHand. Because mSingleHand starts false, a call while the pref is off
     * leaves the sizes set by init.
     */
    public void setKeyTextSize() {
        Boolean isOnSingleHandMode = PrefUtil.getKeyBoolean("singlehand_on", false);
        // Leaving single-hand mode restores the unscaled dimension-resource sizes.
        if (mSingleHand && !isOnSingleHandMode) {
            mSingleHand = false;
            mMainPaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_main_textsize_middle));
            mSwitchKeyPaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_switch_btn_textsize_middle));
            mFuncKeyPaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_main_textsize_middle));
            //alt
            mSinglePaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_textsize));
            //plus
            mSinglePaintfor0.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_plus_textsize));
            //ABC
            mDoublePaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_textsize));
        } else if (!mSingleHand && isOnSingleHandMode) {
            // Entering single-hand mode multiplies each dimension-resource size by
            // KeyBoard.getSingleHandProportion().
            mSingleHand = true;
            mMainPaint.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_main_textsize_middle) * KeyBoard.getSingleHandProportion()));
            mSwitchKeyPaint.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_switch_btn_textsize_middle) * KeyBoard.getSingleHandProportion()));
            mFuncKeyPaint.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_main_textsize_middle) * KeyBoard.getSingleHandProportion()));
            //alt
            mSinglePaint.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_textsize) * KeyBoard.getSingleHandProportion()));
            //plus
            mSinglePaintfor0.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_plus_textsize) * KeyBoard.getSingleHandProportion()));
            //ABC
            mDoublePaint.setTextSize((float) (DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_textsize) * KeyBoard.getSingleHandProportion()));
        }
    }

    private class T9Button extends KeyButton {
        private String mMainText;
        private String mAltText;
        private String mExtText;
        /**
         * These hold baseline coordinates for drawText; they are recomputed on every draw from the
         * current bounds.
         */
        private Point mMainPos;
        private Point mAltPos;
        private Point mExtPos;

        public T9Button(int keyIndex) {
            mMainPos = new Point();
            mAltPos = new Point();
            mExtPos = new Point();
            setBackground(getKeyBackground(keyIndex, isKeyEnabled()));
            // The overridden onGetForegroundPic returns null, so T9 keys draw only their background and
            // text.
            mForeground = onGetForegroundPic(keyIndex);
        }

        public void setExtText(String text) {
            mExtText = text;
        }

        public void setMainText(String text) {
            mMainText = text;
        }

        public void setAltText(String text) {
            mAltText = text;
        }

        /**
         * Centres the main label horizontally. Vertically, it centres the block of main height +
         * margin + secondary height inside the key. Example: key height 100, main height 30,
         * margin 10, secondary height 10 gives (100-30-10-10)/2 = 25, so the main baseline sits at
         * top+55 and the secondary baseline at 55+10+10 = 75. A key with no area keeps its
         * previous positions.
         */
        private void setTextPos() {
            final int width = getRight() - getLeft();
            final int height = getBottom() - getTop();
            final int textMarginTop = DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_margin_top);
            if (width > 0 && height > 0) {
                final float mainTextHeight
                        = -mMainPaint.getFontMetrics().top;
                final float mainTextWidth = mMainPaint.measureText(mMainText);
                final float altTextHeight
                        = -mSinglePaint.getFontMetrics().top;
                mMainPos.x = (int) (getLeft() + (width - mainTextWidth) / 2);
                mMainPos.y = (int) (getTop() + (height - mainTextHeight - textMarginTop - altTextHeight) / 2 + mainTextHeight);
                // An empty or null secondary label measures as 0 wide, which puts its x at the
                // key's horizontal centre.
                float altTextWidth = (!TextUtils.isEmpty(mAltText)) ? mSinglePaint.measureText(mAltText) : 0;
                mAltPos.x = (int) (getLeft() + (width - altTextWidth) / 2);
                // The extra text shares the secondary label's left edge rather than being centred
                // on its own width.
                mExtPos.x = mAltPos.x;
                // With extra text, the secondary baseline moves to a quarter of the key height
                // above the bottom, and the extra text goes a third of the height above that. For
                // height 120, that is bottom-30 and then 40 higher. The main label does not move.
                if (mExtText != null) {
                    mAltPos.y = getBottom() - height / 4;
                    mExtPos.y = mAltPos.y - height / 3;
                } else {
                    mAltPos.y = (int) (mMainPos.y + altTextHeight + textMarginTop);
                }
            }
        }

        @Override
        public void drawSelf(Canvas canvas) {
            // The background goes first so the text is drawn on top of it.
            super.drawSelf(canvas);
            setTextPos();
            if (mMainText != null) {
                // mMainPaint is shared by every key, so its colour is set on each draw; otherwise
                // one pressed key's colour would carry over to the next key.
                if (isKeyPressed()) mMainPaint.setColor(mMainPressedColor);
                else mMainPaint.setColor(mMainDefaultColor);
                canvas.drawText(mMainText, mMainPos.x, mMainPos.y, mMainPaint);
            }
            if (mExtText != null) {
                canvas.drawText(mExtText, mExtPos.x, mExtPos.y, mDoublePaint);
            }
            if (mAltText != null)
                canvas.drawText(mAltText, mAltPos.x, mAltPos.y, mSinglePaint);

        }

        @Override
        protected Drawable onGetForegroundPic(int keyIndex) {
            return null;
        }
    }

    /**
     * A lightweight key that is not a View: it holds a region, pressed and enabled flags, a
     * background drawable stretched over the region and an optional centred foreground drawable.
     */
    public static class KeyButton {
        private boolean mPressed = false;
        private boolean mLongClickable = true;
        private Drawable mBackground;
        protected Drawable mForeground;
        /**
         * getRegion returns this same Rect object, and setBounds writes into it in place.
         */
        private Rect mRegion;
        private boolean mEnabled;

        public KeyButton() {
            mPressed = false;
            mRegion = new Rect();
            mEnabled = true;
        }

        public void setKeyEnabled(boolean enable) {
            mEnabled = enable;
        }

        public boolean isKeyEnabled() {
            return mEnabled;
        }

        public void setBounds(int l, int t, int r, int b) {
            mRegion.left = l;
            mRegion.top = t;
            mRegion.right = r;
            mRegion.bottom = b;
        }

        /**
         * Returns a new Rect copying the region, or null when the region has no positive width and
         * height.
         */
        protected Rect getForegroundDrawableBound() {
            final int width = getRight() - getLeft();
            final int height = getBottom() - getTop();
            if (width > 0 && height > 0) {
                return new Rect(getLeft(), getTop(), getRight(), getBottom());
            }
            return null;
        }

        public int getLeft() {
            return mRegion.left;
        }

        public int getTop() {
            return mRegion.top;
        }

        public int getRight() {
            return mRegion.right;
        }

        public int getBottom() {
            return mRegion.bottom;
        }

        public Rect getRegion() {
            return mRegion;
        }

        public void setBackground(Drawable background) {
            mBackground = background;
        }

        /**
         * Returns the pressed state for the background while pressed, and null otherwise.
         */
        private int[] getDrawableState() {
            if (mPressed)
                return new int[]{android.R.attr.state_pressed};
            else return null;
        }

        /**
         * The background is stretched over the whole region. The foreground is drawn at half its
         * intrinsic size, centred on the region; an intrinsic 48x48 image becomes a 24x24 box from
         * centerX-12 to centerX+12.
         */
        public void drawSelf(Canvas canvas) {
            final int[] state = getDrawableState();
            if (mBackground != null) {
                mBackground.setState(state);
                mBackground.setBounds(mRegion);
                mBackground.draw(canvas);
            }
            if (mForeground != null) {
                Rect rd = new Rect();
                // Integer halving happens twice, so odd sizes round down: intrinsic width 50 gives
                // 25, then 25/2 = 12 on each side, which is 24 wide.
                int width = mForeground.getIntrinsicWidth() / 2;
                int height = mForeground.getIntrinsicHeight() / 2;
                rd.left = mRegion.centerX() - width / 2;
                rd.right = mRegion.centerX() + width / 2;
                rd.top = mRegion.centerY() - height / 2;
                rd.bottom = mRegion.centerY() + height / 2;
                mForeground.setBounds(rd);
                mForeground.draw(canvas);
            }
        }

        public void setPressed(boolean pressed) {
            mPressed = pressed;
        }

        public boolean isKeyPressed() {
            return mPressed;
        }

        public void setLongClickable(boolean longClickable) {
            mLongClickable = longClickable;
        }

        public boolean isKeyLongClickable() {
            return mLongClickable;
        }

        /**
         * The base key has no foreground image; subclasses override this to supply one.
         */
        protected Drawable onGetForegroundPic(int keyIndex) {
            return null;
        }
    }

    /**
     * Each constructor calls init, so every key and paint exists before the first layout or draw.
     */
    public PreviewDialPad(Context context) {
        super(context);
        init();
    }

    public PreviewDialPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewDialPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Field initializers have already run when this starts, so mIsGestureEnabled is true and the
     * resetMode call at the end takes effect.
     */
    private void init() {
        mMainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mMainPaint.density = getResources().getDisplayMetrics().density;
        // 20 density-independent units turned into pixels; at density 2.0 that is 40 px.
        mMainPaint.setTextSize(getResources().getDisplayMetrics().density * 20);
        mMainPaint.setTextAlign(Paint.Align.LEFT);
        mMainPaint.setTypeface(TouchPalTypeface.KEYBOARD);
        // Skin colours are read once here; this class reads no later skin change.
        mMainDefaultColor = SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_normal);
        mMainPressedColor = SkinManager.getInst().getColor(R.color.phonepad_main_textcolor_pressed);
        mMainPaint.setColor(mMainDefaultColor);

        mFuncKeyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mFuncKeyPaint.density = getResources().getDisplayMetrics().density;
        mFuncKeyPaint.setTextSize(getResources().getDisplayMetrics().density * 20);
        mFuncKeyPaint.setTextAlign(Paint.Align.CENTER);
        mFuncKeyPaint.setTypeface(TouchPalTypeface.KEYBOARD);
        mFuncKeyPaint.setColor(mMainDefaultColor);

        mSwitchKeyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        //switch button paint
        mSwitchKeyPaint.density = getResources().getDisplayMetrics().density;
        mSwitchKeyPaint.setTextSize(getResources().getDisplayMetrics().density * 10);
        mSwitchKeyPaint.setTextAlign(Paint.Align.CENTER);
        mSwitchKeyPaint.setTypeface(TouchPalTypeface.KEYBOARD);
        mSwitchKeyPaint.setColor(mMainDefaultColor);

        //bottom
        mSinglePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSinglePaint.density = getResources().getDisplayMetrics().density;
        mSinglePaint.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        mSinglePaint.setTextSize(getResources().getDisplayMetrics().density * 7);

        mSinglePaint.setTypeface(TouchPalTypeface.KEYBOARD);

        //plus
        mSinglePaintfor0 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mSinglePaintfor0.density = getResources().getDisplayMetrics().density;
        mSinglePaintfor0.setTextAlign(Paint.Align.LEFT);
        mSinglePaintfor0.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        mSinglePaintfor0.setTextSize(getResources().getDisplayMetrics().density * 20);
        mSinglePaintfor0.setTypeface(TouchPalTypeface.KEYBOARD);
        //ABC
        mDoublePaint = new TextPaint();
        mDoublePaint.density = getResources().getDisplayMetrics().density;
        mDoublePaint.setTextAlign(Paint.Align.LEFT);
        mDoublePaint.setColor(SkinManager.getInst().getColor(R.color.phonepad_alt_textcolor));
        // The extra-text paint is sized from a dimension resource rather than from density.
        mDoublePaint.setTextSize(DimentionUtil.getTextSize(com.tordabex.matrix_sleep.R.dimen.phonepad_alt_textsize));
        mPath = new Path();
        mGesturePaint = new Paint();
        mGesturePaint.setStrokeWidth(DimentionUtil.getDimen(com.tordabex.matrix_sleep.R.dimen.gesture_stroke_width));
        mGesturePaint.setAntiAlias(true);
        mGesturePaint.setColor(SkinManager.getInst().getColor(R.color.gesture_color));
        mGesturePaint.setStyle(Paint.Style.STROKE);
        mGesturePaint.setStrokeJoin(Paint.Join.ROUND);
        mGesturePaint.setStrokeCap(Paint.Cap.ROUND);
        mGesturePaint.setDither(true);

        // Thirteen slots: indexes 0..11 are dial keys and 12 is the single-hand key.
        mButtons = new KeyButton[TOTAL_BUTTON];
        for (int i = 0; i < 10; i++) {
            T9Button button = new T9Button(i);
            button.setMainText(MAIN_TEXT_T9[i]);
            button.setAltText(ALT_TEXT[i]);
            mButtons[i] = button;
        }
        // Runs over indexes 0 through 11, so every dial key ends up as a T9Button from this loop,
        // each with its main and secondary text.
        for (int i = 0; i < TOTAL_BUTTON - 1; i++) {
            T9Button button = new T9Button(i);
            button.setMainText(MAIN_TEXT_T9[i]);
            button.setAltText(ALT_TEXT[i]);
            mButtons[i] = button;
        }
        //add single hand button for single hand mode
        mButtons[MOVE_SINGLEHAND_INDEX] = new SingleHandButton(MOVE_SINGLEHAND_INDEX);
        // Colour that onDraw fills over the pad in mode 4.
        mGesturePadBG = SkinManager.getInst().getColor(R.color.gesture_pad_bg);
        // Sets mMode to 2 and schedules a redraw.
        resetMode();
        mIsGestureEnabled = true;
    }

    /**
     * Sizing is left entirely to the default View measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Chooses a skin drawable by key position. Index 12 depends on the alignment pref. Indexes
     * 0..8 depend on their column: 0 gets the left background, 2 the right and 1 the middle. "*"
     * gets the left background, "#" the right, and "0" (index 9) reaches the final branch and gets
     * the middle one. Example: index 5 is column 2, so it gets the right-edge background.
     */
    private Drawable getKeyBackground(int keyIndex, boolean enabled) {
        if (keyIndex == MOVE_SINGLEHAND_INDEX) {
            boolean isAlignedLeft = PrefUtil.getKeyBoolean("singlehand_alignleft", false);
            if (!isAlignedLeft)
                return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_singlehand_right);
            else
                return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_singlehand_left);
        } else if (keyIndex < 9) {
            int columnIndex = keyIndex % 3;
            if (columnIndex == 0) {
                if (enabled) {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_left_key_bg);
                } else {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_left_key_bg);
                }
            } else if (columnIndex == 2) {
                if (enabled) {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_right_key_bg);
                } else {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_right_key_bg);
                }
            } else {
                if (enabled) {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_key_bg);
                } else {
                    return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_key_bg);
                }
            }
        } else if (keyIndex == STAR_BUTTON_INDEX)
            return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_left_key_bg);
        else if (keyIndex == POUND_BUTTON_INDEX)
            return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_right_key_bg);
        else
            return SkinManager.getInst().getDrawable(com.tordabex.matrix_sleep.R.drawable.keyboard_key_bg);

    }

    /**
     * Drawing order matters: the mode-4 fill covers the keys already drawn, and the gesture path
     * is drawn after it so it stays visible.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Writes the current clip into mRect for the partial-redraw test below.
        canvas.getClipBounds(mRect);
        // The upper limit TOTAL_BUTTON - 1 keeps the single-hand key out of the single-key redraw.
        if (mCurrentKeyIndex >= 0 && mCurrentKeyIndex < TOTAL_BUTTON - 1 && mRect.equals(mButtons[mCurrentKeyIndex].getRegion())) {
            mButtons[mCurrentKeyIndex].drawSelf(canvas);
        } else {
            // A full redraw paints keys 0..11 and skips the single-hand key.
            for (int i = 0; i < TOTAL_BUTTON; i++) {
                if (i != MOVE_SINGLEHAND_INDEX)
                    mButtons[i].drawSelf(canvas);
            }
        }
        if (mMode == 4) {
            canvas.drawColor(mGesturePadBG);
        }
        if (mIsGestureVisible) {
            canvas.drawPath(mPath, mGesturePaint);
        }
    }

    /**
     * Splits the view into 3 columns and 4 rows using integer division; the last column and row
     * stretch to the view's edge to absorb the remainder. Example: width 1000 gives 1000/3 = 333,
     * so column 1 spans 333..666 and column 2 spans 666..1000; height 802 gives rows of 200, and
     * the last row is 600..802.
     */
    public Rect getKeyBounds(int index) {
        Rect rect = new Rect();
        // Indexes 0..8 are the "1" to "9" keys, filled row by row.
        if (index < 9) {
            int row = index / NUMBER_COLUMN_COUNT;
            int column = index % NUMBER_COLUMN_COUNT;
            if (column + 1 == NUMBER_COLUMN_COUNT) {
                rect.right = mWidth;
            } else {
                rect.right = mWidth / NUMBER_COLUMN_COUNT * (column + 1);
            }
            rect.left = mWidth / NUMBER_COLUMN_COUNT * column;

            rect.top = mHeight / ROW_COUNT * row;
            if (row + 1 == ROW_COUNT) {
                rect.bottom = mHeight;
            } else {
                rect.bottom = mHeight / ROW_COUNT * (row + 1);
            }
        } else {
            // Indexes 9..12 all sit in the bottom row; only their horizontal spans differ.
            switch (index) {
                case ZERO_BUTTON_INDEX:
                    rect.left = mWidth / NUMBER_COLUMN_COUNT;
                    rect.right = mWidth / NUMBER_COLUMN_COUNT * 2;
                    break;
                case STAR_BUTTON_INDEX:
                    rect.left = 0;
                    rect.right = mWidth / NUMBER_COLUMN_COUNT;
                    break;
                case POUND_BUTTON_INDEX:
                    rect.left = mWidth / NUMBER_COLUMN_COUNT * 2;
                    rect.right = mWidth;
                    break;
                // The single-hand key gets zero width, so it covers no area.
                case MOVE_SINGLEHAND_INDEX:
                    rect.left = 0;
                    rect.right = 0;
                    break;
            }
            rect.top = mHeight / ROW_COUNT * FUNC_ROW_INDEX;
            rect.bottom = mHeight;
        }
        return rect;
    }

    /**
     * Every key, including the single-hand key, gets its bounds here, so T9 keys have no area and
     * place no text until the first layout.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = right - left;
        mHeight = bottom - top;

        for (int i = 0; i < TOTAL_BUTTON; i++) {
            Rect r = getKeyBounds(i);
            mButtons[i].setBounds(r.left, r.top, r.right, r.bottom);
        }
    }

    /**
     * The redraw is needed because onDraw's mode-4 fill depends on mMode.
     */
    public void resetMode() {
        if (!mIsGestureEnabled) return;
        mMode = 2;
        invalidate();
    }

    /**
     * Does not invalidate, so the new mode shows only at the next draw.
     */
    public void setMode(int mode) {
        if (!mIsGestureEnabled) return;
        mMode = mode;
    }

    /**
     * Indexes 0..11 take the given value, and any other index is forced to false. Index 12 is the
     * only such index the array holds; a negative index or one of 13 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setKeyLongClickable(int index, boolean enabled) {
        if (index >= 0 && index < TOTAL_BUTTON - 1)
            mButtons[index].setLongClickable(enabled);
        else {
            mButtons[index].setLongClickable(false);
        }
    }

    /**
     * Overloads View.setEnabled(boolean) rather than overriding it. It swaps in a freshly chosen
     * background, so for index 12 the alignment pref is read again. The index must be 0..12.
     */
    public void setEnabled(int index, boolean enabled) {
        mButtons[index].setKeyEnabled(enabled);
        mButtons[index].setBackground(getKeyBackground(index, enabled));
        invalidate();
    }
}
