/*
 * Shows the colour adjustment intro screen and starts the ColorChipTest activity, either from the
 * Start button in portrait or from the action bar start item in landscape, and keeps the two in
 * step on rotation. Opening it stores 0 in the color_blind system setting and calls
 * Utils.setColorBlind with false, false and 0.0f. The static mThis and FinishAll let other screens
 * end the flow: FinishAll relaunches this activity with CLEAR_TOP and an EXIT extra, which
 * CheckFinishAll in onCreate turns into finish(). A non-cancelable dialog appears while a mobile
 * keyboard cover is on, and its OK button calls FinishAll.
 */
package com.samsung.android.app.colorblind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.secutil.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ColorChipStart extends Activity implements View.OnClickListener {
    private final String TAG = "ColorChipStart";
    /**
     * Set on each onCreate and cleared in onDestroy; FinishAll does nothing while it is null.
     */
    private static Activity mThis;
    /**
     * Cache of the build characteristics property, filled on the first isTablet call that finds it
     * null or empty.
     */
    private static String mDeviceType;
    private Button mStartBtn;
    private MenuItem startItem;
    private RelativeLayout mBtnLayout;
    private AlertDialog mMobileCoverDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.secD(TAG, "onCreate()");
        mThis = this;
        // Returning early skips all view setup, so an instance launched by FinishAll only
        // finishes.
        if ( CheckFinishAll() ) {
            return;
        }

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.colour_adjustment));

        setContentView(R.layout.cb_main);
        TextView mainText = (TextView) findViewById(R.id.main_context);
        mainText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mainText.setFocusable(false);

        mBtnLayout = (RelativeLayout) findViewById(R.id.btn_layout);
        mStartBtn = (Button) findViewById(R.id.start_btn);
        mStartBtn.setOnClickListener(this);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStartBtn.setVisibility(View.VISIBLE);
            mBtnLayout.setVisibility(View.VISIBLE);
        } else {
            mStartBtn.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
        }

        // Every creation that passes the EXIT check writes color_blind 0 before calling
        // Utils.setColorBlind, so entering the flow restarts from that state.
        Settings.System.putInt(getContentResolver(), "color_blind", 0);
        // Must follow the findViewById calls, since changeButtonBackground uses mStartBtn.
        changeButtonBackground();
        Utils.setColorBlind(getApplicationContext(), false, false, 0.0f);

        Utils.applyLandscapeFullScreen(this, getWindow());
     }

    private void changeButtonBackground() {
        // Only the enabled case changes the background; with the setting 0 or missing, the
        // layout's own background stays.
        boolean isButtonBackgroundEnabled = Settings.System.getInt(getContentResolver(),
                        "show_button_background", 0) == 1;

        if (isButtonBackgroundEnabled) {
            mStartBtn.setBackgroundResource(R.drawable.button_background_drawable);
        }
    }

    private void CreateMobileCoverDialog() {
        // Skips building a second dialog while one is already on screen, so repeated configuration
        // changes with the cover closed show just one.
        if (mMobileCoverDialog == null || !mMobileCoverDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.mobile_cover_dialog_title);
            dialog.setMessage(getString(R.string.mobile_cover_dialog_message, this.getString(R.string.app_name), this.getString(R.string.app_name)));
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    FinishAll();
                }
            });
            // Not cancelable, so while the cover is on the only way out is OK, which ends the
            // whole flow through FinishAll.
            dialog.setCancelable(false);
            mMobileCoverDialog = dialog.create();
            mMobileCoverDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
            CreateMobileCoverDialog();
        } else {
            if ( mMobileCoverDialog != null && mMobileCoverDialog.isShowing() ) {
                mMobileCoverDialog.dismiss();
            }
        }

        // Portrait shows the on-screen Start button and hides the action bar item, while landscape
        // does the reverse, matching onCreate and onCreateOptionsMenu.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mStartBtn.setVisibility(View.VISIBLE);
            mBtnLayout.setVisibility(View.VISIBLE);
            startItem.setVisible(false);
        } else {
            mStartBtn.setVisibility(View.GONE);
            mBtnLayout.setVisibility(View.GONE);
            startItem.setVisible(true);
        }
        changeButtonBackground();
    }

    @Override
    protected void onDestroy() {
        Log.secD(TAG, "onDestroy()");
        super.onDestroy();
        if (mThis != null) {
            mThis = null;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_start:
                Log.secD(TAG, "onOptionsItemSelected() :: R.id.menu_start");
                Intent intent = new Intent(this, ColorChipTest.class);
                // SINGLE_TOP reuses a ColorChipTest already on top instead of stacking another
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }

        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.action_bar_menu, menu);

        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem doneItem = menu.findItem(R.id.menu_done);
        MenuItem skipItem = menu.findItem(R.id.menu_skip);
        // Kept in a field so onConfigurationChanged can toggle it on rotation.
        startItem = menu.findItem(R.id.menu_start);
        cancelItem.setVisible(false);
        doneItem.setVisible(false);
        skipItem.setVisible(false);

        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            startItem.setVisible(false);
        } else {
            startItem.setVisible(true);
        }

        return true;
    }

    public static void FinishAll() {
        if ( mThis != null ) {
            Intent intent = new Intent(mThis, ColorChipStart.class);
            // CLEAR_TOP removes the activities above this one in the task, and the EXIT extra then
            // makes CheckFinishAll finish the instance that receives it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            mThis.startActivity(intent);
        }
    }

    private boolean CheckFinishAll() {
        boolean bResult = false;
        Intent intent = getIntent();
        if ( intent.getBooleanExtra("EXIT", false) ) {
            finish();
            bResult = true;
        }
        return bResult;
    }

    public static boolean isTablet() {
        boolean result = false;
        // A null or empty cache re-reads the property. For example, a value containing "tablet"
        // returns true and stays cached, while an empty value is read again on the next call.
        if ( mDeviceType != null && mDeviceType.length() > 0 ) {
            result = mDeviceType.contains("tablet");
        } else {
            mDeviceType = SystemProperties.get("ro.build.characteristics");
            result = mDeviceType != null && mDeviceType.contains("tablet");
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.start_btn:
            Intent intent = new Intent(this, ColorChipTest.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            break;
        }
    }
}
