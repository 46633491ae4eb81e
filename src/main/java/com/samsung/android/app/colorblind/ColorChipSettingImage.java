/*
 * Lets the user tune a colour adjustment level with a seek bar and passes it to
 * Utils.setColorBlind while this screen is shown. Type, severity and the saved level come from the
 * application object, which must be a ColorChipSettingValue. After each resume, a Handler message
 * applies the adjustment 600 ms later and clears isStarting. Only after that do seek bar moves
 * reapply it for a non-normal type. Back, Cancel and onStop call setColorBlind with false while
 * mNeedmDNIeControl is true. Done on a phone stores the level, clears that flag and opens
 * ColorChipReport.
 */
package com.samsung.android.app.colorblind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

public class ColorChipSettingImage  extends Activity implements View.OnClickListener {

	private final String TAG = "ColorChipSettingImage";
	
	private Button mCancelKey;
    private Button mDoneKey;
    private SeekBar mColourAdjustmentSeekBar;
    
    private float mCVDSeverity;
    /**
     * Adjustment level in tenths from 0.0 to 1.0, set from the seek bar as progress / 10.
     */
    private float mUserParameter;
    private Bitmap mTestImage;
    private ColorChipSettingValue mSettingValue;
    private int mCVDType;
    private AlertDialog mMobileCoverDialog = null;
	/**
	 * While true, leaving the screen calls setColorBlind with false. Done on a phone sets it false
	 * so that call is skipped, and onResume sets it back.
	 */
	private boolean mNeedmDNIeControl = true;
    
    private final int MAX_COLOUR_ADJUSTMENT = 10;							 	// defined in 10 for colour adjustment
    
    private final int EVENT_BACK_PRESSED = 1;
    private final int EVENT_RESUME_SCREEN = 2;

    /**
     * True until the delayed resume message has run for a non-normal type. While true, seek bar
     * changes make no setColorBlind call for such a type, and onStop sets it back to true.
     */
    private boolean isStarting = true;
    
    private void InitControls() {
        // The cast throws ClassCastException unless the application object is a
        // ColorChipSettingValue.
        mSettingValue = (ColorChipSettingValue)getApplicationContext();
	    mCVDType = mSettingValue.getCVDType();
        mCVDSeverity = mSettingValue.getCVDseverity();
        mUserParameter = mSettingValue.getUserParameter();

        mCancelKey = (Button) findViewById(R.id.button_cancel);
        mCancelKey.setOnClickListener(this);
        mDoneKey = (Button) findViewById(R.id.button_done);
        mDoneKey.setOnClickListener(this);
        
        mColourAdjustmentSeekBar = (SeekBar) findViewById(R.id.colour_adjustment_seekbar);
        // The listener is attached before setProgress, so that call may reach it with fromUser
        // false, which leaves mUserParameter unchanged.
        mColourAdjustmentSeekBar.setOnSeekBarChangeListener(mColourAdjustmentSeekBarListener);
        mColourAdjustmentSeekBar.setMax(MAX_COLOUR_ADJUSTMENT);
		// The level is truncated to a whole step: 0.37 gives progress 3.
		mColourAdjustmentSeekBar.setProgress((int)(mUserParameter * MAX_COLOUR_ADJUSTMENT));

		changeButtonBackground();
    }

	private void changeButtonBackground() {
		final int SHOW_BG_ON = 1;
		// A missing setting reads as 0, so the buttons then keep the backgrounds from the layout.
		boolean bButtonBG = Settings.System.getInt(getContentResolver(), "show_button_background", 0) == SHOW_BG_ON;
		if(bButtonBG) {
			mDoneKey.setBackgroundResource(R.drawable.button_background_drawable);
			mCancelKey.setBackgroundResource(R.drawable.button_background_drawable);
		}
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cb_setting_image);

        InitControls();
    }
       
	@Override
	protected void onResume() {
		super.onResume();

		Log.secD(TAG, "onResume() is called");
		mNeedmDNIeControl = true;
		// The delay sets when the adjustment is first applied after resume; onStop, back and
		// Cancel remove the message if it has not fired yet.
		mHandler.sendEmptyMessageDelayed(EVENT_RESUME_SCREEN, 600);
	}

	@Override
	protected void onStop(){
		Log.secD(TAG, "onStop() is called");
		
		// Without this, a still-pending message could call setColorBlind with true after the
		// screen has stopped.
		mHandler.removeMessages(EVENT_RESUME_SCREEN);

		if(mNeedmDNIeControl && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
			Utils.setColorBlind(getApplicationContext(), false, (mCVDSeverity < 0.6F), mUserParameter);
		}
		// Makes the next resume wait for its delayed message before seek bar moves apply the
		// level.
		isStarting = true;
		
		super.onStop();
	}

  	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	
		// While the cover is closed, a non-cancelable dialog is shown; once it opens again, any
		// dialog still showing is dismissed.
		if (newConfig.mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
			CreateMobileCoverDialog();
		} else {
			if(mMobileCoverDialog != null && mMobileCoverDialog.isShowing()) {
				mMobileCoverDialog.dismiss();
			}
		}

		// The button background setting is read again on each configuration change.
		changeButtonBackground();
	}
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();

		mHandler.removeMessages(EVENT_RESUME_SCREEN);
    	if(mNeedmDNIeControl && mSettingValue != null && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
    		Utils.setColorBlind(getApplicationContext(), false, false, mUserParameter);
    	}

    	// The Handler also requests a finish 100 ms later, the same way Cancel does.
    	mHandler.sendEmptyMessageDelayed(EVENT_BACK_PRESSED, 100);
    }

	private void CreateMobileCoverDialog() {
		// Skips building a second dialog while one is already showing.
		if(mMobileCoverDialog == null || !mMobileCoverDialog.isShowing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.mobile_cover_dialog_title);
			dialog.setMessage(getString(R.string.mobile_cover_dialog_message, getString(R.string.app_name), getString(R.string.app_name)));
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK calls setColorBlind with false, writes 0 to color_blind_test and closes
					// every screen through ColorChipStart.FinishAll.
					Utils.setColorBlind(getApplicationContext(), false, false, mUserParameter);
					Settings.System.putInt(getApplication().getContentResolver(), "color_blind_test", 0);

					ColorChipStart.FinishAll();
				}
			});
			dialog.setCancelable(false);
			mMobileCoverDialog = dialog.create();
			mMobileCoverDialog.show();
		}
	}
    
    // click the button
    @Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_cancel:
			// Cancel follows the back path without super.onBackPressed: it drops any pending
			// resume message, calls setColorBlind with false if needed and finishes after 100 ms.
			mHandler.removeMessages(EVENT_RESUME_SCREEN);
			
			if(mNeedmDNIeControl && mSettingValue != null && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
				Utils.setColorBlind(getApplicationContext(), false, false, mUserParameter);
			}
			
			mHandler.sendEmptyMessageDelayed(EVENT_BACK_PRESSED, 100);
			break;
		case R.id.button_done:
			// On a phone the level is saved and the report opens. On a tablet the flow ends at
			// once and color_blind is written as 1, with mNeedmDNIeControl left true.
			if(!ColorChipStart.isTablet()) {
				mNeedmDNIeControl = false;
				mSettingValue.setPrefUserParameter(mUserParameter);
				Intent toReport = new Intent(this, ColorChipReport.class);
				toReport.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(toReport);
				finish();
			} else {
				ColorChipStart.FinishAll();
				Settings.System.putInt(getContentResolver(), "color_blind", 1);
			}
			break;
		}
	}

    @Override
    protected void onDestroy() {
    	Log.secD(TAG, "onDestroy() is called");
        if(mTestImage != null) {
        	mTestImage.recycle();
	        mTestImage = null;
	    }

        if(mSettingValue != null) {
        	mSettingValue = null;
        }

        super.onDestroy();
    }
  	
  	/**
  	 * Created with the activity on the main thread, so both messages run there. EVENT_BACK_PRESSED
  	 * finishes the activity and EVENT_RESUME_SCREEN applies the adjustment.
  	 */
  	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case EVENT_BACK_PRESSED:
					finish();
					break;
				case EVENT_RESUME_SCREEN:
					if(mCVDType != ColorChipSettingValue.CVD_NORMAL) {
				    	// For a normal type isStarting stays true, which the listener does not
				    	// check for that type.
				    	Utils.setColorBlind(getApplicationContext(), true, (mCVDSeverity < 0.6F), mUserParameter);
						isStarting = false;
					}
					break;
				}
			}
		}
	};
    
   // It is for colour adjustment seekbar
    private final SeekBar.OnSeekBarChangeListener mColourAdjustmentSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.secI(TAG, "mColourAdjustmentSeekBarListener :: onProgressChanged() is called progress "+progress+" fromUser "+fromUser);

			if(fromUser) {
				// Progress 7 gives 0.7; programmatic changes keep the current value.
				mUserParameter = ((float)progress/MAX_COLOUR_ADJUSTMENT);
			}

			/* Set to change preview image */
			Log.secD(TAG, "mColourAdjustmentSeekBarListener :: onProgressChanged() is called : mUserParameter "+mUserParameter);

			// A normal type always gets a call with false; other types wait until isStarting is
			// false.
			if(mCVDType == ColorChipSettingValue.CVD_NORMAL) {
		    	Utils.setColorBlind(getApplicationContext(), false, false, mUserParameter);
			} else if (!isStarting){
				Utils.setColorBlind(getApplicationContext(), true, (mCVDSeverity < 0.6F), mUserParameter);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.secD(TAG, "mColourAdjustmentSeekBarListener :: onStartTrackingTouch() is called");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.secD(TAG, "mColourAdjustmentSeekBarListener :: onStopTrackingTouch() is called");
		}
	};

}
