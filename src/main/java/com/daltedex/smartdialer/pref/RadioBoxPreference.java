/*
 * Provides a preference that acts as one radio button in a group. Every instance sharing a
 * preference key joins the same group, each carries an integer value from its radioValue
 * attribute, and the item whose value equals the stored int for that key is the checked one. A
 * click stores the clicked item's value and fires the shared static listener, which rereads the
 * stored int and checks each group member only if its value matches. The checked state is copied
 * into a Checkable child with id checkbox_enable whenever the view is bound.
 */
package com.daltedex.smartdialer.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.tordabex.matrix_sleep.R;
import com.daltedex.dialer.base.pref.PrefUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class RadioBoxPreference extends Preference {

    private int data;
    /**
     * This is the value the item stores under its key when chosen; it is read from radioValue with
     * a default of 0.
     */
    private final int mValue;
    private boolean mChecked;
    /**
     * One static listener is shared by every instance. It holds each group keyed by preference
     * key, so it can uncheck siblings; the groups hold their items weakly, so the items of a
     * closed screen go with it.
     */
    private static RBPListener clicklistener = new RBPListener();

    public RadioBoxPreference(Context context, AttributeSet attrs,
                              int defStyle)
    {
        super(context, attrs, 0, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RadioBoxPreference, 0, defStyle);
        mValue = a.getInteger(R.styleable.RadioBoxPreference_radioValue, 0);
        a.recycle();

        // Example: a stored 2 with mValue 2 gives checked. An unset key reads as 0, so an item
        // with value 0 starts checked. When checked, notify is true, so the value is persisted.
        // The group listener is attached only after this call, so it does not run here.
        boolean checked = PrefUtil.getKeyInt(getKey(), 0 ) == mValue;
        setChecked(checked, checked);
        clicklistener.addCheckable(getKey(), this);
        setOnPreferenceChangeListener(clicklistener);
    }

    public RadioBoxPreference(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.style.RadioBoxPreference);
    }

    public RadioBoxPreference(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);
        View ck = view.findViewById(R.id.checkbox_enable);
        // If the layout has no such Checkable child, the checked state is simply not drawn.
        if (ck != null && ck instanceof Checkable)
            ((Checkable) ck).setChecked(mChecked);
    }

    @Override
    protected void onClick()
    {
        super.onClick();
        // Clicking an already checked item still stores its value and notifies again.
        setChecked(true, true);
    }

    public boolean isChecked()
    {
        return mChecked;
    }

    public void setChecked(boolean checked, boolean notify)
    {
        mChecked = checked;
        // persistInt must come before callChangeListener, because the listener reads the stored
        // int to decide which members are checked. notifyChanged then rebinds this item's view.
        if (notify) {
            persistInt(mValue);
            callChangeListener(null);
            notifyChanged();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // data is saved into the instance state only when the preference is not persistent.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.data = data;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unwrapped. Any other state, including null, is handed whole
        // to the superclass.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        data = myState.data;
    }

    private static class SavedState extends Preference.BaseSavedState {
        int data;

        public SavedState(Parcel source) {
            super(source);
            data = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(data);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    static class RBPListener implements OnPreferenceChangeListener
    {
        /**
         * Groups are keyed by preference key, and each group holds its members weakly.
         */
        private HashMap<String, Set<RadioBoxPreference>> list = new HashMap<String, Set<RadioBoxPreference>>();

        public void addCheckable(String key, RadioBoxPreference pref){
            Set<RadioBoxPreference> set = list.get(key);
            if (set == null) {
                set = Collections.newSetFromMap(new WeakHashMap<RadioBoxPreference, Boolean>());
                list.put(key, set);
            }
            set.add(pref);
        }




        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            RadioBoxPreference rbp = (RadioBoxPreference)preference;
            String key = rbp.getKey();
            // The value is read straight from shared preferences, so it sees what persistInt just
            // wrote. list.get(key) finds a group because each instance registers under its key in
            // its constructor.
            int checked = rbp.getPreferenceManager().getSharedPreferences().getInt(key, 0 );
            Iterator<RadioBoxPreference> itor = list.get(key).iterator();
            while(itor.hasNext()){
                RadioBoxPreference r = itor.next();
                // Passing notify false updates each sibling without persisting again or calling
                // back into this listener, which would otherwise recurse.
                r.setChecked(r.mValue == checked, false);
            }
            return true;
        }
    }
}
