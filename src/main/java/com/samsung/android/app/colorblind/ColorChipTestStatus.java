/*
 * Offers two ways to continue the colour test, live camera preview or a chosen image, through two
 * image buttons that open ColorChipSettingPreview and ColorChipSettingImage. The buttons' icons
 * are taken from two installed apps looked up by package name, and a missing app just leaves the
 * layout's image. The action bar shows only the skip item. On non-tablets it opens ColorChipReport
 * and finishes this screen; on tablets it ends the flow through ColorChipStart.FinishAll and
 * writes color_blind 1. Leaving with back or with the cover dialog's OK writes color_blind_test 0.
 */
package com.samsung.android.app.colorblind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.secutil.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ColorChipTestStatus extends Activity implements View.OnClickListener {
    private final String TAG = "ColorChipTestStatus";
    private ImageButton mBtnCamera;
    private ImageButton mBtnImage;
    private ImageView mViewCamera;
    private ImageView mViewImage;
    private AlertDialog mMobileCoverDialog = null;

    private void InitControls() {
        mBtnCamera = (ImageButton) findViewById(R.id.camera_button);
        mBtnCamera.setOnClickListener(this);

        mBtnImage = (ImageButton) findViewById(R.id.image_button);
        mBtnImage.setOnClickListener(this);

        // to show camera icon
        mViewCamera = (ImageView) findViewById(R.id.camera_img);
        // to show gallery icon
        mViewImage = (ImageView) findViewById(R.id.image_img);

        // Each lookup has its own try, so a missing camera app still lets the gallery icon load.
        PackageManager pm = getPackageManager();
        if ( pm != null ) {
            try {
                Drawable icon = pm.getApplicationIcon("com.sec.android.app.camera");
                mViewCamera.setImageDrawable(icon);
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "getApplicationIcon(camera) error");
            }

            try {
                Drawable icon = pm.getApplicationIcon("com.sec.android.gallery3d");

                mViewImage.setImageDrawable(icon);
            }
            catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "getApplicationIcon(gallery) error");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getResources().getString(R.string.colour_adjustment));
        setContentView(R.layout.cb_test_status);

        InitControls();
        Utils.applyLandscapeFullScreen(this, getWindow());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        menuInflater.inflate(R.menu.action_bar_menu, menu);

        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem skipItem = menu.findItem(R.id.menu_skip);
        MenuItem doneItem = menu.findItem(R.id.menu_done);
        MenuItem startItem = menu.findItem(R.id.menu_start);
        doneItem.setVisible(false);
        cancelItem.setVisible(false);
        startItem.setVisible(false);
        // Shown as a text action always, since skip is the only item left visible on this screen.
        skipItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the up arrow through onBackPressed so it also writes color_blind_test 0
                // before leaving.
                onBackPressed();
                break;
            case R.id.menu_skip:
                // isTablet caches the build characteristics property in ColorChipStart, so this
                // check reads it once per process unless the value was empty.
                if (!ColorChipStart.isTablet()) {
                    Intent intent = new Intent(this, ColorChipReport.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // finish removes this screen so back from the report does not return here.
                    finish();
                } else {
                    // FinishAll acts only if ColorChipStart's mThis is still set; the setting
                    // below is written either way.
                    ColorChipStart.FinishAll();
                    Settings.System.putInt(getContentResolver(), "color_blind", 1);
                }
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unlike ColorChipStart, this screen handles no orientation change here; it only shows or
        // dismisses the cover dialog.
        if (newConfig.mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES) {
            CreateMobileCoverDialog();
        } else {
            if ( mMobileCoverDialog != null && mMobileCoverDialog.isShowing() ) {
                mMobileCoverDialog.dismiss();
            }
        }
    }

    private void CreateMobileCoverDialog() {
        // Builds a new dialog only when none is showing, so a second cover event cannot stack
        // dialogs.
        if (mMobileCoverDialog == null || !mMobileCoverDialog.isShowing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.mobile_cover_dialog_title);
            dialog.setMessage(getString(R.string.mobile_cover_dialog_message, this.getString(R.string.app_name), this.getString(R.string.app_name)));
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Clears color_blind_test before FinishAll, since ending the flow this way
                    // skips onBackPressed, the other place that clears it.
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
    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.camera_button :
            Intent toPreview = new Intent(this, ColorChipSettingPreview.class);
            // SINGLE_TOP avoids a second copy if that activity is already on top.
            toPreview.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(toPreview);
            break;
        case R.id.image_button :
            Intent toImage = new Intent(this, ColorChipSettingImage.class);
            toImage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(toImage);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Written before the superclass call, which finishes the activity by default, so the flag
        // is cleared whenever back leaves this screen.
        Settings.System.putInt(getContentResolver(), "color_blind_test", 0);
        super.onBackPressed();
    }
}
