/*
 * Inflates a label and a Switch into one bar and registers itself as the Switch's checked-change
 * listener. Each change the Switch reports first relabels the text and then goes to the registered
 * OnSwitchChangeListeners. setChecked goes through the Switch itself, so changes made in code take
 * the same path as taps.
 */
package com.samsung.android.app.colorblind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.samsung.android.app.colorblind.R;

import java.util.ArrayList;

/**
 * On/off bar shown at the top of a screen: a text that tells the state and a Switch. Every real
 * change of the switch, by the user or through setChecked, reaches the listeners.
 */
public class SwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch switchView, boolean isChecked);
    }

    private final TextView mTextView;
    private final Switch mSwitch;
    /**
     * Listeners are kept in the order they were registered, and addOnSwitchChangeListener keeps
     * each instance at most once, so a repeated add gives no second callback.
     */
    private final ArrayList<OnSwitchChangeListener> mSwitchChangeListeners = new ArrayList<OnSwitchChangeListener>();

    public SwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.switch_bar, this);
        mTextView = (TextView) findViewById(R.id.switch_text);
        mSwitch = (Switch) findViewById(R.id.switch_widget);
        mSwitch.setOnCheckedChangeListener(this);
        // The label is set by hand from the starting state, because the checked-change listener is
        // called only on later changes.
        setTextViewLabel(mSwitch.isChecked());
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setChecked(boolean checked) {
        // CompoundButton notifies only when the state actually changes, so passing the value it
        // already holds reaches no listener and leaves the label as it is.
        mSwitch.setChecked(checked);
    }

    public void addOnSwitchChangeListener(OnSwitchChangeListener listener) {
        if (!mSwitchChangeListeners.contains(listener)) {
            mSwitchChangeListeners.add(listener);
        }
    }

    private void setTextViewLabel(boolean checked) {
        mTextView.setText(checked ? R.string.switch_on_text : R.string.switch_off_text);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setTextViewLabel(isChecked);
        // The loop runs over a copy, so a listener that adds another listener during its callback
        // does not change the list being iterated, which would otherwise throw
        // ConcurrentModificationException.
        for (OnSwitchChangeListener listener : new ArrayList<OnSwitchChangeListener>(mSwitchChangeListeners)) {
            listener.onSwitchChanged(mSwitch, isChecked);
        }
    }
}
