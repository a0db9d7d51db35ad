/*
 * Builds one settings row from XML attributes and gives subclasses the hooks they need. The
 * constructor reads the attributes and lays out the texts, the value, the widget slot and the
 * arrow. It then calls onInitContent so a subclass can fill in the widget and the click behaviour.
 * Changes go up through getPage to the enclosing SettingsCommonPage: interceptChange asks whether
 * the config takes the change, and notifySettingsChange reports a stored value. The page then
 * calls refreshEnabled on its cells so that dependencies follow.
 */
package com.daltedex.smartdialer.settingspage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;

/**
 * One row of a settings page (declared in the page XML): a main text, an optional second line, a
 * value text, a widget slot and an arrow. Its pref key, texts, defaults and entries come from the
 * styleable SettingsCommonCell.
 */
public class SettingsCommonCell extends LinearLayout {

    protected Context mContext;
    /**
     * Null when the XML gives no cellKey; the page is then told about changes with a null key.
     */
    protected String mPrefKey;
    protected boolean mDefaultBooleanValue;
    protected CharSequence[] mEntries;
    protected String mDialogTitle;
    protected String mEntryFormat;
    private String mMainText;
    /**
     * The key of a boolean pref. When it is set, the cell is enabled only while that pref is true,
     * and an unset pref counts as false.
     */
    private String mDependency;
    private boolean mEnabled;
    /**
     * Defaults to true, so a divider is drawn unless the XML turns it off.
     */
    private boolean mBottomDivider;
    private TextView mValueView;
    private FrameLayout mWidgetFrame;
    private TextView mArrowView;
    private final Paint mDividerPaint = new Paint();

    public SettingsCommonCell(Context context) {
        this(context, null);
    }

    public SettingsCommonCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsCommonCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // All attributes are read into fields before recycle, because the TypedArray cannot be
        // used afterwards.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonCell, defStyle, 0);
        mPrefKey = a.getString(R.styleable.SettingsCommonCell_cellKey);
        mMainText = a.getString(R.styleable.SettingsCommonCell_cellMainText);
        String altText = a.getString(R.styleable.SettingsCommonCell_altText);
        boolean arrowVisible = a.getBoolean(R.styleable.SettingsCommonCell_arrowVisible, false);
        mBottomDivider = a.getBoolean(R.styleable.SettingsCommonCell_bottomDivider, true);
        mDefaultBooleanValue = a.getBoolean(R.styleable.SettingsCommonCell_defaultBooleanValue, false);
        mDependency = a.getString(R.styleable.SettingsCommonCell_dependency);
        mDialogTitle = a.getString(R.styleable.SettingsCommonCell_dialogTitle);
        mEnabled = a.getBoolean(R.styleable.SettingsCommonCell_enabled, true);
        mEntries = a.getTextArray(R.styleable.SettingsCommonCell_entries);
        mEntryFormat = a.getString(R.styleable.SettingsCommonCell_entryFormat);
        a.recycle();

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout skips onDraw by default; without this line the bottom divider would never
        // be drawn.
        setWillNotDraw(false);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.detail_person_basic_cell_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.contact_list_padding);
        setPadding(padding, 0, padding, 0);
        setBackgroundResource(R.drawable.listitem_bg);
        mDividerPaint.setColor(getResources().getColor(R.color.list_divider_color));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.addView(newText(mMainText, R.dimen.listitem_main_textsize, R.color.listitem_main_textcolor));
        if (!TextUtils.isEmpty(altText)) {
            texts.addView(newText(altText, R.dimen.listitem_alt_textsize, R.color.listitem_alt_textcolor));
        }
        // Zero width with weight 1 lets the text column take all the space left after the value,
        // the widget and the arrow.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mValueView = newText(null, R.dimen.listitem_alt_textsize, R.color.listitem_alt_textcolor);
        addView(mValueView);
        mWidgetFrame = new FrameLayout(context);
        addView(mWidgetFrame);
        mArrowView = newText("›", R.dimen.listitem_main_textsize, R.color.listitem_alt_textcolor);
        mArrowView.setVisibility(arrowVisible ? VISIBLE : GONE);
        // A quarter of the row padding separates the arrow from the widget; for example, 18 px of
        // padding gives 4 px through integer division.
        mArrowView.setPadding(padding / 4, 0, 0, 0);
        addView(mArrowView);

        // Runs last, so subclasses find every view and every attribute field already set. Subclass
        // fields that have initializers are not yet assigned at this point.
        onInitContent();
    }

    private TextView newText(String text, int sizeId, int colorId) {
        TextView view = new TextView(mContext);
        view.setText(text);
        // Dimension resources are already converted to pixels, so the size is set in PX to avoid
        // scaling it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeId));
        view.setTextColor(getResources().getColor(colorId));
        return view;
    }

    /** Called at the end of construction; subclasses set up their content here. */
    protected void onInitContent() {
    }

    public String getMainText() {
        return mMainText;
    }

    public String getPreferenceKey() {
        return mPrefKey;
    }

    /** Shows the current value at the right side (through the entryFormat, if given). */
    protected void setValueText(CharSequence value) {
        // With entryFormat "%s min" and value "5", the text reads "5 min". A null value or a null
        // format shows the value as it is.
        mValueView.setText(value == null || mEntryFormat == null ? value : String.format(mEntryFormat, value));
    }

    public CharSequence getValueText() {
        return mValueView.getText();
    }

    protected void setWidget(View widget) {
        mWidgetFrame.removeAllViews();
        mWidgetFrame.addView(widget);
    }

    protected void setArrowVisible(boolean visible) {
        mArrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Enabled unless the attr says otherwise or the boolean pref it depends on is off. */
    void refreshEnabled() {
        // Example: with dependency "x" and pref x false, the cell is disabled and drawn at 0.4
        // alpha even when the enabled attribute is true.
        boolean enabled = mEnabled && (mDependency == null || PrefUtil.getKeyBoolean(mDependency, false));
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    /** True when the page's config takes over this change (the cell then keeps its state). */
    protected boolean interceptChange(Object data) {
        SettingsCommonPage page = getPage();
        // A cell outside any page never intercepts, so its own handling goes on.
        return page != null && page.interceptChange(mPrefKey, data);
    }

    /** Tells the page that a new value is stored under the key. */
    protected void notifySettingsChange() {
        SettingsCommonPage page = getPage();
        if (page != null) {
            page.onSettingsChange(mPrefKey);
        }
    }

    private SettingsCommonPage getPage() {
        ViewParent parent = getParent();
        // Walks up through any wrapping layouts, because cells may sit inside nested groups of the
        // page XML.
        while (parent != null && !(parent instanceof SettingsCommonPage)) {
            parent = parent.getParent();
        }
        return (SettingsCommonPage) parent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBottomDivider) {
            // Draws a one-pixel line at the bottom edge, starting at the left padding so that it
            // lines up with the text.
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), mDividerPaint);
        }
    }
}
