/*
 * Shows the colour-vision test result and lets the user turn colour adjustment on or off and set
 * its strength. The switch state is kept in the system setting "color_blind", and
 * "color_blind_test" records whether a test result exists. While the screen is resumed, content
 * observers on "color_blind", "high_contrast" and "greyscale_mode" keep it in step with those
 * settings. Turning the switch on goes through SetSwitchOnOff, which first asks the user to turn
 * off negative colours or greyscale if either is on. It then goes through CheckTestRecord, which
 * either applies the stored adjustment or sends the user back to ColorChipStart to retest. The
 * seek bar maps progress 0 to 10 onto a user parameter of 0.0 to 1.0, which is passed to
 * Utils.setColorBlind.
 */
package com.samsung.android.app.colorblind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.colorblind.widget.SwitchBar;

public class ColorChipReport extends Activity implements CompoundButton.OnCheckedChangeListener,
        SwitchBar.OnSwitchChangeListener{
    private String TAG = "ColorChipReport";
    /**
     * Read from ColorChipSettingValue in onCreate and compared with CVD_NORMAL to decide whether
     * the adjustment is applied and whether the seek bar is shown.
     */
    private int mCVDType = 0;
    /**
     * Whether colour adjustment is on for this screen. It is set to true only by CheckTestRecord
     * and to false by the off branch of SetSwitchOnOff, and it is read by the menu, key and seek
     * bar handlers.
     */
    private boolean isSwitch = false;
    private TextView mColourAdjustment;
    private SeekBar mColourAdjustmentSeekBar;
    private SwitchBar mActionBarSwitch;
    private final int SETTING_ON = 1;
    private final int SETTING_OFF = 0;
    /**
     * Seek bar maximum; the user parameter is progress divided by this, so progress 7 gives 0.7,
     * and a stored 0.35 shows as (int) 3.5 = 3.
     */
    private final int MAX_COLOUR_ADJUSTMENT = 10;
    private ColorChipSettingValue mSettingValue;
    /**
     * Every call to Utils.setColorBlind passes whether this is below 0.6; for example 0.5 passes
     * true and 0.6 passes false.
     */
    private float mCVDSeverity;
	/**
	 * Strength chosen by the user, in steps of 0.1 from 0.0 to 1.0 when it is set by dragging the
	 * seek bar.
	 */
	private float mUserParameter;
	private TextView mResultText;

    /**
     * Dialogs are kept as fields so that observers, onResume and onDestroy can check isShowing and
     * dismiss them.
     */
    private AlertDialog mRetestDialog = null;
    private AlertDialog mNegativeColorDialog = null;
    private AlertDialog mGreyscaleDialog = null;
    private AlertDialog mGreyscaleAndNegativeColorDialog = null;
    private AlertDialog mMobileCoverDialog = null;
    /**
     * Copy of "color_blind_test" read in InitControls; SETTING_ON means a stored test result
     * exists.
     */
    private int mTestCheck = 0;
	/**
	 * True when the extra "toStartActivity" equals "fromSetting"; in that case back does not call
	 * FinishAll.
	 */
	private boolean isFromSetting = false;
    /**
     * Null until onCreateOptionsMenu runs, so every user checks it first.
     */
    private MenuItem retestItem = null;

    /**
     * Binds the views and sets the switch and seek bar from the current state. onCreate calls it
     * with false, and onConfigurationChanged calls it with true after the layout has been set
     * again, so every view reference is replaced on each call.
     */
    private void InitControls(boolean isRotateDevice){
        // The extra "fromSetting" takes the switch from the stored setting. No extra on first
        // creation turns the switch on. Any other extra value, or no extra after a configuration
        // change, keeps isSwitch as it was.
        String prevActivity = getIntent().getStringExtra("toStartActivity");
        if (prevActivity != null) {
            if (prevActivity.equals("fromSetting")) {
                isSwitch = CheckSwitch();
				isFromSetting = true;
            }
        } else if (!isRotateDevice) {   // initialize switch On when no switch on ColorChipStart Activity
            isSwitch = true;
        }

        // The default 0 is treated as no stored result when the setting is absent.
        mTestCheck = Settings.System.getInt(getApplicationContext().getContentResolver(),
                "color_blind_test", 0);

        mColourAdjustment = (TextView) findViewById(R.id.colour_adjustment_text);
        mColourAdjustmentSeekBar = (SeekBar) findViewById(R.id.colour_adjustment_seekbar);
        mColourAdjustmentSeekBar.setOnSeekBarChangeListener(mColourAdjustmentSeekBarListener);
        mColourAdjustmentSeekBar.setFluidEnabled(true);

        mActionBarSwitch = (SwitchBar) findViewById(R.id.switch_bar);
        mActionBarSwitch.show();

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.colour_adjustment));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        // The switch is checked before this activity's listener is added below, so restoring it
        // does not go through onSwitchChanged. SetSwitchOnOff is called directly instead, and it
        // can show a dialog or start a retest.
        mActionBarSwitch.setChecked(isSwitch);
        SetSwitchOnOff(isSwitch);

        mActionBarSwitch.addOnSwitchChangeListener(this);

		mColourAdjustmentSeekBar.setMax(MAX_COLOUR_ADJUSTMENT);
        // Example: a user parameter of 0.4 gives progress 4.
        mColourAdjustmentSeekBar.setProgress((int)(mUserParameter * MAX_COLOUR_ADJUSTMENT));
		
        mResultText = (TextView) findViewById(R.id.result_text);
        // Without a stored test the text says there is no result. With a stored test, a normal
        // result also hides the seek bar and its label.
        if(mTestCheck == SETTING_OFF)
        	mResultText.setText(R.string.no_result);
        else {
        	if(mCVDType == ColorChipSettingValue.CVD_NORMAL) {
        		mResultText.setText(R.string.you_are_normal);
				mColourAdjustment.setVisibility(View.GONE);
				mColourAdjustmentSeekBar.setVisibility(View.GONE);
        	} else {
        		mResultText.setText(R.string.test_result);
        	}
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.secE(TAG, "onCreate");

        setContentView(R.layout.cb_report);

        // The application object is cast to ColorChipSettingValue, so the application class must
        // be that type; the stored values are refreshed before they are copied into fields.
        mSettingValue = (ColorChipSettingValue)getApplicationContext();
		mSettingValue.UpdatePrefCVDSettingValue();
        mCVDType = mSettingValue.getCVDType();
        mCVDSeverity = mSettingValue.getCVDseverity();
		mUserParameter = mSettingValue.getUserParameter();
		
        Log.secE(TAG, "onCreate : mCVDType " + mCVDType + " mCVDseverity " + mCVDSeverity + " mUserParameter " 
                + mUserParameter);

        // Runs after the CVD values are loaded, because the seek bar position and the result text
        // depend on them.
        InitControls(false);
		
		Utils.applyLandscapeFullScreen(this, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.secD(TAG, "onResume() is called");

        // Observers are registered only while the activity is resumed and are removed in onPause.
        getContentResolver().registerContentObserver(Settings.System.getUriFor("color_blind"),
                false, mColorBlindObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "high_contrast"), false, mNegColorObserver);
        getContentResolver().registerContentObserver(Settings.System.getUriFor(
                "greyscale_mode"), false, mGreyscaleObserver);

        // Stale dialogs are cleared first, then the switch is matched to the stored setting.
        removeDialogsOnResumeActivity();
        checkColorBlindState();
    }

    @Override
    public void onPause() {
        getContentResolver().unregisterContentObserver(mColorBlindObserver);
        getContentResolver().unregisterContentObserver(mNegColorObserver);
        getContentResolver().unregisterContentObserver(mGreyscaleObserver);
        super.onPause();
    }

    /**
     * When the stored value differs from isSwitch, SetSwitchOnOff(true) may open a dialog or start
     * a retest instead of turning on directly, and the bar is then set from isSwitch. While the
     * switch is on and the result is not normal, the adjustment is applied again, so resuming
     * restores the display effect.
     */
    public void checkColorBlindState() {
        // sync the switch bar with the stored color blind setting
        boolean switchOn = CheckSwitch();
        if (switchOn != isSwitch) {
            SetSwitchOnOff(switchOn);
            mActionBarSwitch.setChecked(isSwitch);
        }

        if(isSwitch && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
            Utils.setColorBlind(getApplicationContext(), true,
                    (mCVDSeverity < 0.6F), mUserParameter);	
        }
    }

    /**
     * Calls checkColorBlindState on the main-thread Handler whenever "color_blind" changes,
     * including the writes made by this activity.
     */
    private final ContentObserver mColorBlindObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            checkColorBlindState();
        }
    };

    /**
     * When negative colours are turned on from outside, closes the retest dialog and hides the
     * retest item; turning them off does nothing here.
     */
    private final ContentObserver mNegColorObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean negativeColorsEnabled = Settings.System.getInt(getContentResolver(),
                    "high_contrast", 0) != 0;
            if (negativeColorsEnabled) {
                if (mRetestDialog != null && mRetestDialog.isShowing()) {
                    mRetestDialog.dismiss();
                }
                if (retestItem != null) {
                    retestItem.setVisible(false);
                }
            }
        }
    };

    /**
     * Same handling as the negative colour observer, but watching "greyscale_mode".
     */
    private final ContentObserver mGreyscaleObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            boolean greyscaleModeEnabled = Settings.System.getInt(getContentResolver(),
                    "greyscale_mode", 0) != 0;
            if (greyscaleModeEnabled) {
                if (mRetestDialog != null && mRetestDialog.isShowing()) {
                    mRetestDialog.dismiss();
                }
                if (retestItem != null) {
                    retestItem.setVisible(false);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        Log.secD(TAG, "onConfigurationChanged() is called");
        setContentView(R.layout.cb_report);
        InitControls(true);
		
		Utils.applyLandscapeFullScreen(this, getWindow());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.cb_report_action_bar_menu, menu);

        // Kept so that later switch changes can show or hide the item.
        retestItem = menu.findItem(R.id.menu_reset);

        updateRetestItem();
        return true;
    }

    /**
     * The item follows isSwitch only on devices without a permanent menu key; on other devices its
     * visibility is left as inflated. retestItem must already be set.
     */
    public void updateRetestItem() {
        if (!ViewConfiguration.get(
                getApplicationContext()).hasPermanentMenuKey()) {
            if (isSwitch)
                retestItem.setVisible(true);
            else
                retestItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow behaves like back, including FinishAll when the screen was not opened
            // from settings.
            case android.R.id.home:
                Log.secD(TAG, "Click actionbar home icon : mUserParameter " + mUserParameter);
                onBackPressed();
                break;

            // Retest is only possible while the switch is on; with the keyboard cover attached, a
            // toast is shown instead of leaving the screen.
            case R.id.menu_reset:
                if (isSwitch) {
                    if (getResources().getConfiguration().mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
                        CreateMobileCoverToast();
                    } else {
                        RetestOperate();
                    }
                }
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }
	
	/**
	 * Applies the adjustment again before leaving, so the chosen strength stays in effect, then
	 * calls ColorChipStart.FinishAll.
	 */
	private void FinishAll()
	{
		if(isSwitch && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
            Utils.setColorBlind(getApplicationContext(), true,
                    (mCVDSeverity < 0.6F), mUserParameter);
		}

        ColorChipStart.FinishAll();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		
		// When the screen was opened from settings, only this screen closes.
		if(!isFromSetting)
			FinishAll();
	}

    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        // With the switch off, the release of the menu key is consumed, so the options menu does
        // not open.
        if (keycode == KeyEvent.KEYCODE_MENU) {
            if(!isSwitch) {
                return true;
            }
        }
        return super.onKeyUp(keycode, e);
    }

    // toast message for MobileCover
    private void CreateMobileCoverToast() {
        // The message is formatted with the app name.
        Toast.makeText(this, getString(R.string.mobile_cover_toast, getString(R.string.app_name)),
                Toast.LENGTH_SHORT).show();
    }


    // dialog message for changing negative color
    private void CreateNegativeColorDialog() {
        // A new dialog is built only when none is showing; the caller then calls show() on
        // whichever dialog the field holds.
        if (mNegativeColorDialog == null || !mNegativeColorDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(String.format(getString(R.string.change_color_mode_popup_msg),
                    getString(R.string.app_name), getString(R.string.negative_colour_title),
                    getString(R.string.negative_colour_title)));
            // OK turns "high_contrast" off and clears colour weakness mode and the accessibility
            // mode, then CheckTestRecord carries on with enabling.
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // change color mode
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "high_contrast", 0);
                    AccessibilityManager am = (AccessibilityManager)
                            getSystemService(Context.ACCESSIBILITY_SERVICE);
                    ColorChipSettingValue.setColorWeaknessMode(getApplicationContext(), false);
                    am.setmDNIeAccessibilityMode(1, false);
                    CheckTestRecord();  // check test record for Colour Adjustment
                }
            });
            // No and cancel both store the switch as off and uncheck the bar, so the switch never
            // stays on while negative colours remain active.
            dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            mNegativeColorDialog = dialog.create();
        }
    }

    // dialog message for changing Greyscale
    private void CreateGreyscaleDialog() {
        if (mGreyscaleDialog == null || !mGreyscaleDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(String.format(getString(R.string.change_color_mode_popup_msg),
                    getString(R.string.app_name), getString(R.string.greyscale_mode_title),
                    getString(R.string.greyscale_mode_title)));
            // Same flow as the negative colour dialog, but it clears "greyscale_mode" and passes a
            // different accessibility mode argument.
            dialog.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // change color mode
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "greyscale_mode", 0);
                    AccessibilityManager am = (AccessibilityManager)
                            getSystemService(Context.ACCESSIBILITY_SERVICE);
                    ColorChipSettingValue.setColorWeaknessMode(getApplicationContext(), false);
                    am.setmDNIeAccessibilityMode(4, false);
                    CheckTestRecord();  // check test record for Colour Adjustment
                }
            });
            dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            mGreyscaleDialog = dialog.create();
        }
    }

    // dialog message for changing Greyscale and Negative color
    private void CreateGreyscaleAndNegativeColorDialog() {
        if (mGreyscaleAndNegativeColorDialog == null || !mGreyscaleAndNegativeColorDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            // The format takes five arguments: the adjustment title, then the greyscale and
            // negative colour titles, each given twice.
            dialog.setMessage(String.format(getString(R.string.colorblind_use_popup_msg_disable_greyscale_negative),
                    getString(R.string.colour_adjustment),
                    getString(R.string.greyscale_mode_title),
                    getString(R.string.negative_colour_title),
                    getString(R.string.greyscale_mode_title),
                    getString(R.string.negative_colour_title)));

            // Clears both greyscale and negative colours before CheckTestRecord continues.
            dialog.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // change color mode
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "greyscale_mode", 0);
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "high_contrast", 0);
                    AccessibilityManager am = (AccessibilityManager) getSystemService(Context.
                            ACCESSIBILITY_SERVICE);
                    ColorChipSettingValue.setColorWeaknessMode(getApplicationContext(), false);
                    am.setmDNIeAccessibilityMode(5, false);
                    CheckTestRecord();  // check test record for Colour Adjustment
                }
            });
            dialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Settings.System.putInt(getApplicationContext().getContentResolver(),
                            "color_blind", 0);
                    mActionBarSwitch.setChecked(false);
                }
            });
            mGreyscaleAndNegativeColorDialog = dialog.create();
        }
    }

    // set ON/OFF when doing switch On/Off
    private void SetSwitchOnOff(boolean on) {
        // Turning on never sets isSwitch here; that happens in CheckTestRecord, either directly or
        // after a dialog's positive button. Turning off stores SETTING_OFF, dims the controls to
        // half alpha and disables the seek bar.
        boolean negativeColorsEnabled;
        boolean greyscaleModeEnabled;
        if (on) {
            negativeColorsEnabled = Settings.System.getInt(getContentResolver(),
                    "high_contrast", 0) == 1;
            greyscaleModeEnabled = Settings.System.getInt(getContentResolver(),
                    "greyscale_mode", 0) == 1;
            // Only the value 1 counts as enabled here. For example, high_contrast=1 with
            // greyscale_mode=0 shows the negative colour dialog, and when both are 1 only the
            // combined dialog is shown.
            if (negativeColorsEnabled && greyscaleModeEnabled) {
                CreateGreyscaleAndNegativeColorDialog();
                mGreyscaleAndNegativeColorDialog.show();
            } else if (negativeColorsEnabled) {
                CreateNegativeColorDialog();
                mNegativeColorDialog.show();
                return;
            } else if (greyscaleModeEnabled) {
                CreateGreyscaleDialog();
                mGreyscaleDialog.show();
            } else {
                CheckTestRecord();  // check test record for Colour Adjustment
            }
        } else {
            isSwitch = false;
            mColourAdjustment.setAlpha(0.5f);
            mColourAdjustmentSeekBar.setAlpha(0.5f);
            // Puts the seek bar back to the current user parameter while it is disabled.
            mColourAdjustmentSeekBar.setProgress((int)(mUserParameter * MAX_COLOUR_ADJUSTMENT));

            Settings.System.putInt(getContentResolver(), "color_blind",
                    SETTING_OFF);

            // on is false in this branch, so both calls disable the seek bar.
            mColourAdjustmentSeekBar.setEnabled(on);
            mColourAdjustmentSeekBar.setFocusable(on);

            // when settings is OFF, apply color blind only if greyscale mode and negative color is off.
            if (Settings.System.getInt(getContentResolver(), "high_contrast", 0) == 0
                    && Settings.System.getInt(getContentResolver(),
                    "greyscale_mode", 0) == 0) {
                // isSwitch is false at this point, so false is passed as the enable flag.
                Utils.setColorBlind(getApplicationContext(),isSwitch,
                        (mCVDSeverity < 0.6F), mUserParameter);
            }
        }
        // The menu may not be created yet, so the item is updated only if it exists.
        if (retestItem != null) updateRetestItem();
    }

    // check test record for Colour Adjustment
    private void CheckTestRecord() {
        // With a stored result, the switch is set on, SETTING_ON is written, the seek bar is
        // enabled and the adjustment is applied; a normal result passes false as the enable flag.
        // Without a result, the user is sent to retest, or shown a toast if the keyboard cover is
        // attached.
        if (mTestCheck == SETTING_ON) {
            isSwitch = true;
            mActionBarSwitch.setChecked(isSwitch);

            mColourAdjustment.setAlpha(1);
            mColourAdjustmentSeekBar.setAlpha(1);
            mColourAdjustmentSeekBar.setProgress((int)(mUserParameter * MAX_COLOUR_ADJUSTMENT));

            // This write also fires mColorBlindObserver, whose checkColorBlindState then finds the
            // stored value already matching isSwitch.
            Settings.System.putInt(getContentResolver(),
                    "color_blind",
                    SETTING_ON);

            mColourAdjustmentSeekBar.setEnabled(true);
            mColourAdjustmentSeekBar.setFocusable(true);

            Utils.setColorBlind(getApplicationContext(), mCVDType != ColorChipSettingValue.CVD_NORMAL,
                    (mCVDSeverity < 0.6F), mUserParameter);
            if (retestItem != null) {
                updateRetestItem();
            }
        } else {
            if (getResources().getConfiguration().mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
                CreateMobileCoverToast();
                // The switch is unchecked because no retest could start with the cover attached.
                mActionBarSwitch.setChecked(false);
            } else {
                RetestOperate();
            }
        }
    }

    // dismiss pending dialogs whose colour mode was turned off meanwhile
    public void removeDialogsOnResumeActivity() {
        // At most one dialog is handled per call, checked in the order combined, negative colour,
        // greyscale. A dialog still showing after its mode was turned off elsewhere is dismissed
        // and the switch is turned off. The field is cleared either way, so the next request
        // builds a new dialog. Example: the combined dialog exists and greyscale was turned off,
        // so it is dismissed and the switch goes off.
        boolean negativeColorsEnabled = Settings.System.getInt(getContentResolver(),
                "high_contrast", 0) == 1;
        boolean greyscaleModeEnabled = Settings.System.getInt(getContentResolver(),
                "greyscale_mode", 0) == 1;

        if (mGreyscaleAndNegativeColorDialog != null && (!negativeColorsEnabled || 
                    !greyscaleModeEnabled)) {
            if (mGreyscaleAndNegativeColorDialog.isShowing()) {
                mGreyscaleAndNegativeColorDialog.dismiss();
                // dialog removed, so need to switch off
                SetSwitchOnOff(false);
                mActionBarSwitch.setChecked(false);
            }
            mGreyscaleAndNegativeColorDialog = null;
        } else if (mNegativeColorDialog != null && !negativeColorsEnabled) {
            if (mNegativeColorDialog.isShowing()) {
                mNegativeColorDialog.dismiss();
                // dialog removed, so need to switch off
                SetSwitchOnOff(false);
                mActionBarSwitch.setChecked(false);
            }
            mNegativeColorDialog = null;
        } else if (mGreyscaleDialog != null && !greyscaleModeEnabled) {
            if (mGreyscaleDialog.isShowing()) {
                mGreyscaleDialog.dismiss();
                // dialog removed, so need to switch off
                SetSwitchOnOff(false);
                mActionBarSwitch.setChecked(false);
            }
            mGreyscaleDialog = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.secD(TAG, "onCheckedChanged() is called");
        SetSwitchOnOff(isChecked);
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mNegColorObserver);
        if (mSettingValue != null) mSettingValue = null;
        if (mRetestDialog != null) {
            if (mRetestDialog.isShowing()) {
                mRetestDialog.dismiss();
            }
            mRetestDialog = null;
        }
        if (mNegativeColorDialog != null) {
            if (mNegativeColorDialog.isShowing()) {
                mNegativeColorDialog.dismiss();
            }
            mNegativeColorDialog = null;
        }
        if (mGreyscaleDialog != null) {
            if (mGreyscaleDialog.isShowing()) {
                mGreyscaleDialog.dismiss();
            }
            mGreyscaleDialog = null;
        }
        if (mGreyscaleAndNegativeColorDialog != null) {
            if (mGreyscaleAndNegativeColorDialog.isShowing()) {
                mGreyscaleAndNegativeColorDialog.dismiss();
            }
            mGreyscaleAndNegativeColorDialog = null;
        }
        super.onDestroy();
    }

    // when test results are removed, re-test operates.
    private void RetestOperate()
	{
		// The switch is turned off first, which writes "color_blind" 0 and updates the display.
		// The result is then cleared and ColorChipStart is opened with CLEAR_TOP and
		// "fromSwitchOn", after which this screen finishes.
		SetSwitchOnOff(false);
        ColorChipSettingValue.setColorWeaknessMode(getApplicationContext(), false);
        // After retest, test configuration setting is OFF
        Settings.System.putInt(getContentResolver(), "color_blind_test",
                SETTING_OFF);
        Intent i = new Intent(ColorChipReport.this, ColorChipStart.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("toStartActivity", "fromSwitchOn");
        startActivity(i);
		finish();
	}
	
	    private boolean CheckSwitch() {
        // Any stored value other than SETTING_ON counts as off, including the default 0 when the
        // setting is absent.
        int state = Settings.System.getInt(getContentResolver(),
                "color_blind", 0);
        Log.secE(TAG, "CheckSwitch state : " + state);
        return (state == SETTING_ON);
    }

    private final SeekBar.OnSeekBarChangeListener mColourAdjustmentSeekBarListener =
        new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.secE(TAG, "mColourAdjustmentSeekBarListener :: onProgressChanged() is called start progress " + progress + " fromUser " + fromUser);
                // Only drags by the user change the parameter; for example, a drag to 3 gives 0.3.
                // A setProgress call leaves it unchanged, but it still applies the current value
                // again below while the switch is on.
                if(fromUser)
                    mUserParameter = progress / (float) MAX_COLOUR_ADJUSTMENT;

                if(isSwitch && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
                    Utils.setColorBlind(getApplicationContext(), true,
                            (mCVDSeverity < 0.6F), mUserParameter);
                    Log.secD(TAG, "onProgressChanged() mUserParameter " + mUserParameter);
                    Log.secD(TAG, "cvdType : " + mCVDType + " mCVDSeverity " + mCVDSeverity + " UserPara " + mUserParameter);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.secD(TAG, "onStartTrackingTouch() is called");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.secD(TAG, "onStopTrackingTouch() is called");
            }
        };

	@Override
    public void onSwitchChanged(Switch switchView, boolean isChecked) {
        Log.secD(TAG, "onSwitchChanged() is called");
        SetSwitchOnOff(isChecked);
	}
}
