/*
 * Shows a live camera preview on a SurfaceView while the user tunes a colour adjustment level with
 * a seek bar, passing each change to Utils.setColorBlind. The SurfaceHolder callback drives the
 * camera. surfaceCreated opens it, surfaceChanged picks a preview size through setSize and starts
 * the preview on a worker thread, and surfaceDestroyed releases it on another thread. Every step
 * that opens, starts or releases the camera holds the activity's monitor. removeCamera and
 * setCamera detach and reattach the callback around pause, resume and configuration changes.
 * Pausing releases the camera and backs out of the screen, and Done on a phone saves the level and
 * opens ColorChipReport.
 */
package com.samsung.android.app.colorblind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.secutil.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.List;

public class ColorChipSettingPreview extends Activity implements View.OnClickListener {

	private final String TAG = "ColorChipSettingPreview";
	
	private Button mCancelKey;
    private Button mDoneKey;
    private SeekBar mColourAdjustmentSeekBar;
    
    private float mCVDSeverity;
    private float mUserParameter;
    private ColorChipSettingValue mSettingValue;
    /**
     * Stays 0 until InitControls reads the stored type.
     */
    private int mCVDType = 0;
	/**
	 * While true, onStop calls setColorBlind with false and level 0. Done on a phone clears it,
	 * and onResume sets it again.
	 */
	private boolean mNeedmDNIeControl = true;
    
    private final int MAX_COLOUR_ADJUSTMENT = 10;							 	// defined in 10 for colour adjustment
    private AlertDialog mMobileCoverDialog = null;
    
    private Camera mCamera;
	/**
	 * Making it visible lets its surface be created, which is when the camera opens.
	 */
	private SurfaceView surface;

	private void InitControls() {
        Log.secI(TAG, "InitControls()");
        mSettingValue = (ColorChipSettingValue)getApplicationContext();
	    mCVDType = mSettingValue.getCVDType();
        mCVDSeverity = mSettingValue.getCVDseverity();
        mUserParameter = mSettingValue.getUserParameter();

        mCancelKey = (Button) findViewById(R.id.button_cancel);
        mCancelKey.setOnClickListener(this);
        mDoneKey = (Button) findViewById(R.id.button_done);
        mDoneKey.setOnClickListener(this);
        
        mColourAdjustmentSeekBar = (SeekBar) findViewById(R.id.colour_adjustment_seekbar);
        mColourAdjustmentSeekBar.setOnSeekBarChangeListener(mColourAdjustmentSeekBarListener);
        mColourAdjustmentSeekBar.setMax(MAX_COLOUR_ADJUSTMENT);
		// Truncated to whole steps, so 0.45 shows as 4. The listener may run for this call with
		// fromUser false and passes the stored level on.
		mColourAdjustmentSeekBar.setProgress((int)(mUserParameter * MAX_COLOUR_ADJUSTMENT));

		changeButtonBackground();
	}
	private void changeButtonBackground() {
		final int SHOW_BG_ON = 1;
		boolean bButtonBG = Settings.System.getInt(getContentResolver(), "show_button_background", 0) == SHOW_BG_ON;
		if(bButtonBG) {
			mDoneKey.setBackgroundResource(R.drawable.button_background_drawable);
			mCancelKey.setBackgroundResource(R.drawable.button_background_drawable);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.cb_preview);
		surface = (SurfaceView)findViewById(R.id.surface_view);
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(mSurfaceListener);

        InitControls();
    }

	@Override
	protected void onStop(){
		if(mNeedmDNIeControl && mCVDType != ColorChipSettingValue.CVD_NORMAL) {
			// Level 0 is passed here rather than the user's level.
			Utils.setColorBlind(getApplicationContext(), false, false, 0);
		}
		
		super.onStop();
	}
	
	 @Override    
	 protected void onResume() {            
		 super.onResume();
		 // Reattaches the surface callback removed in onPause and shows the surface, so the camera
		 // opens again.
		 setCamera();
		 mNeedmDNIeControl = true;
	   
		 /* To resume DMC value */
		 if(mCVDType != ColorChipSettingValue.CVD_NORMAL) {
			 // On resume the adjustment is applied at once, with no delay.
			 Utils.setColorBlind(getApplicationContext(), true, (mCVDSeverity < 0.6F), mUserParameter);
		 }
	 }

	 @Override
	 public void onPause() {
		 // Releases the camera, then onBackPressed finishes the activity, so any pause ends this
		 // screen instead of leaving it paused.
		 removeCamera();
		 onBackPressed();
		 super.onPause();
	 }
    
 	// click the button
 	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_cancel:
			// Cancel shares the back path, which finishes the activity.
			onBackPressed();
			break;
		case R.id.button_done:
			// On a phone the level is saved, mNeedmDNIeControl is cleared so onStop skips its
			// setColorBlind call, and the report opens. On a tablet every screen closes and
			// color_blind is written as 1.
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
				finish();
			}
			break;
		}
	}

	private void CreateMobileCoverDialog() {
		if(mMobileCoverDialog == null || !mMobileCoverDialog.isShowing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.mobile_cover_dialog_title);
			dialog.setMessage(getString(R.string.mobile_cover_dialog_message, getString(R.string.app_name), getString(R.string.app_name)));
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		    		// OK calls setColorBlind with false and level 0, writes 0 to color_blind_test
		    		// and closes every screen through ColorChipStart.FinishAll.
		    		Utils.setColorBlind(getApplicationContext(), false, false, 0);
					Settings.System.putInt(getApplication().getContentResolver(), "color_blind_test", 0);
					
					ColorChipStart.FinishAll();
				}
			});
			dialog.setCancelable(false);
			mMobileCoverDialog = dialog.create();
			mMobileCoverDialog.show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The camera is released on every configuration change and set up again only when the
		// cover is open.
		removeCamera();
		if (newConfig.mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
			CreateMobileCoverDialog();
		} else {
			if(mMobileCoverDialog != null && mMobileCoverDialog.isShowing()) {
				mMobileCoverDialog.dismiss();
			}
			setCamera();
		}

		changeButtonBackground();
	}
	
	/**
	 * Callbacks are cleared before stopPreview and release, so none arrive for a released camera.
	 * The surface callback is removed before the surface is hidden, which keeps surfaceCreated
	 * from reopening the camera. setCamera must add it back. The release takes the activity's lock,
	 * as the camera threads do, so it never runs during a preview start.
	 */
	private void removeCamera() {		
		synchronized(this) {
		if (mCamera != null) {			
			mCamera.setPreviewCallback(null);			
			mCamera.setErrorCallback(null);
			mCamera.stopPreview();			
			mCamera.release();			
			mCamera=null;		
		}
		}
		
		SurfaceHolder holder = surface.getHolder();
		holder.removeCallback(mSurfaceListener);
		surface.setVisibility(View.INVISIBLE);
	}
	
	private void setCamera() {
		SurfaceHolder holder = surface.getHolder();
		holder.addCallback(mSurfaceListener);
		// Older platform versions need this buffer type for a camera preview; newer ones ignore
		// it.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		surface.setVisibility(View.VISIBLE);		
	}
	
	@Override	
	public boolean onTouchEvent(MotionEvent event) {		
		// Each touch down asks for one autofocus with no callback. A failure is printed, and the
		// event still goes to the superclass.
		if (event.getAction()==MotionEvent.ACTION_DOWN) {			
			if (mCamera != null) {				
				try{      					
					mCamera.autoFocus(null);      				
				} catch (Exception e) { 
					e.printStackTrace();
				}  			
			}		
		}				
		return super.onTouchEvent(event);	
	}
    
    @Override
    protected void onDestroy() {
        
        if(mSettingValue != null) {
        	mSettingValue = null;
        }
        
        // Releases under the same lock as the other release paths, for the case where no surface
        // callback has done so yet.
        synchronized(this) {
        if (mCamera != null) {			
			mCamera.setPreviewCallback(null);			
			mCamera.setErrorCallback(null);
			mCamera.stopPreview();			
			mCamera.release();			
			mCamera=null;		
		}
        }
        
        super.onDestroy();
    }

    private final SeekBar.OnSeekBarChangeListener mColourAdjustmentSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.secD(TAG, "mColourAdjustmentSeekBarListener :: onProgressChanged() is called : fromUser "+fromUser);

			if(fromUser) {
				mUserParameter = ((float)progress/MAX_COLOUR_ADJUSTMENT);
			}
			
			/* Set to change preview image */
			Log.secD(TAG, "mColourAdjustmentSeekBarListener :: onProgressChanged() is called : mUserParameter "+mUserParameter);

			// Every progress change is applied, including programmatic ones. The enable flag is
			// true for any non-normal type, and the severity flag is true below 0.6.
			Utils.setColorBlind(getApplicationContext(), (mCVDType != ColorChipSettingValue.CVD_NORMAL), (mCVDSeverity<0.6F), mUserParameter);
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

	private final SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback()
	{
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			Log.secI(TAG, "Camera surfaceCreated()");
			synchronized(ColorChipSettingPreview.this)
			{
				try
				{
					// The telephony service is looked up through the application object.
					TelephonyManager tm = (TelephonyManager) mSettingValue.getSystemService(Context.TELEPHONY_SERVICE);

					// Camera is unavailable during a video call
					if(tm != null && tm.isVideoCall())
					{
						Toast.makeText(mSettingValue, getString(R.string.unable_open_camera), Toast.LENGTH_SHORT).show();
						// During a video call no camera is opened; a toast is shown and the screen
						// backs out.
						onBackPressed();
					}
					else
					{
						// Camera.open() returns the first back-facing camera, or null when the
						// device has none.
						mCamera  = Camera.open();
						if(mCamera != null)
						{
							mCamera.setPreviewDisplay(holder);
							// Any later camera error shows the same toast and leaves the screen.
							mCamera.setErrorCallback(new Camera.ErrorCallback() {
								public void onError(int error, Camera camera) {
									Toast.makeText(mSettingValue, getString(R.string.unable_open_camera), Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
							});
							Log.secI(TAG, "Camera setPreviewDisplay!!");
						}
						else
						{
							Log.secI(TAG, "mCamera is NULL!!");
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Releases a camera that opened before the failure, so it is not held while
					// the screen backs out.
					if(mCamera != null) {			
						mCamera.setPreviewCallback(null);			
						mCamera.setErrorCallback(null);
						mCamera.stopPreview();			
						mCamera.release();			
						mCamera=null;		
					}
					Toast.makeText(mSettingValue, getString(R.string.unable_open_camera), Toast.LENGTH_SHORT).show();

					onBackPressed();
				}
			}
		}

        @Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.secI(TAG, "Camera surfaceDestroyed()");
			// The release runs on a worker thread but waits for the activity's lock, so it cannot
			// overlap the preview start thread. The log below can print before it runs.
			new Thread(new Runnable() {
			     public void run() {
						synchronized(ColorChipSettingPreview.this)
						{
							try
							{
								if(mCamera != null)
								{
			        	            mCamera.setPreviewCallback(null);
			        	            mCamera.setErrorCallback(null);
			        	            mCamera.stopPreview();
									mCamera.release();
									mCamera = null;
								}
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
			     }
			}).start();
			Log.secI(TAG, "Camera released");
		}

        @Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			Log.secI(TAG, "Camera surfaceChanged()");

			try{
				if(mCamera != null)
				{
					// The preview size is set on this thread before the start thread is launched.
					Camera.Parameters par = mCamera.getParameters();
					if(par != null) {
						mCamera.setParameters(setSize(par));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Starts the preview under the activity's lock with display orientation 0 and one
			// autofocus. If a release ran first, mCamera is null and nothing happens.
			new Thread(new Runnable() {
			     public void run() {
					synchronized(ColorChipSettingPreview.this)
					{
						try
						{
							if(mCamera != null)
							{
								mCamera.setDisplayOrientation(0);
								mCamera.startPreview();
								mCamera.autoFocus(null);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				 }
			}) .start();
			Log.secI(TAG, "Camera surfaceChanged()");
		}
	};

	/**
	 * Picks the supported preview size whose width-to-height ratio is closest to the display's.
	 * For a 1080×1920 display the ratio is 0.5625. Against 1920×1080 (gap about 1.22) and 640×480
	 * (gap about 0.77), 640×480 wins.
	 */
	private Camera.Parameters setSize(Camera.Parameters par){
		DisplayMetrics  metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int lcdWidth = metrics.widthPixels;
		int lcdHeight = metrics.heightPixels;
		double ratio = (double)lcdWidth/lcdHeight;
		Log.d(TAG, "setSize() :: LCDSize - "+lcdWidth+":"+lcdHeight);

		List<Camera.Size> previewSizeList = par.getSupportedPreviewSizes();

		int bestWidth = 0;
		int bestHeight = 0;
		if( previewSizeList != null  ){
			bestWidth = previewSizeList.get(0).width;
			bestHeight = previewSizeList.get(0).height;
			double gapFromRatio = Math.abs(ratio - (double)bestWidth/bestHeight); 
			// The first size is the starting best, so the scan begins at index 1.
			for(int i = 1 ; i < previewSizeList.size() ; i++) {
				int previewWidth = previewSizeList.get(i).width;
				int previewHeight = previewSizeList.get(i).height ;
				Log.d(TAG, "setSize() :: getSupportedPreviewSizes() - "+ previewWidth+":"+previewHeight);
				// The comparison is strict, so on equal gaps the earlier size in the list is kept.
				if( gapFromRatio > Math.abs(ratio - (double)previewWidth/previewHeight)){
					gapFromRatio = Math.abs(ratio - (double)previewWidth/previewHeight);
					bestWidth = previewWidth ;
					bestHeight = previewHeight;
				}
			}
			Log.i(TAG, "setSize() :: find size - "+bestWidth+":"+bestHeight);
		}

		par.setPreviewSize(bestWidth,bestHeight); 
		return par;
	}
}
