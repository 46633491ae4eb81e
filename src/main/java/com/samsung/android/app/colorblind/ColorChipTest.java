/*
 * Runs a colour-ordering test. Fifteen shuffled colour chips in an upper row must be moved, by tap
 * or by drag, into fifteen slots in a lower row. The finished order is passed to
 * AccessibilityManager.isColorBlind to choose the next screen. Two parallel index lists hold the
 * state: each upper position stores the colour index it shows, raised by BLANK_OFFSET once used,
 * and each lower slot stores a colour index or COLOR_NONE. A press held past a short delay makes
 * mHandler lift the chip into a floating overlay window that follows raw touch coordinates, and
 * release or pause ends the drag through AssignDragItem, which places or restores the chip and
 * refreshes the Done button.
 */
package com.samsung.android.app.colorblind;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.GeneralUtil;
import android.util.secutil.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

public class ColorChipTest extends Activity implements OnClickListener, OnTouchListener {
	private final String TAG = "ColorChipTest";
	private final int MAX_COLOR_CHIP = 15;
	private final int COLOR_NONE = -1;
	private final int INVALID_IDX = -1;
	private final int BLANK_OFFSET = 100;

	/**
	 * Filled on Done with each slot's colour index plus one, so entries run from 1 to 15; being
	 * static, it is one buffer shared by every instance of this activity.
	 */
	static int input[] = new int[15];
	private LinearLayout mUpperLayout, mLowerLayout, mListLayout;

	/**
	 * Set while a trade animation runs; MSG_TRADE_CHIP does nothing until onAnimationEnd clears
	 * it, so two shifts of the lower row cannot overlap.
	 */
	private boolean mIsRunningAnimation = false;

	/**
	 * Upper-row chip views, in the order of the upper_ImageViews typed array.
	 */
	private ArrayList<ImageView> mColorChipSampleList = new ArrayList<ImageView>(MAX_COLOR_CHIP);
	/**
	 * Colour index shown at each upper position; a value of BLANK_OFFSET or more marks a chip
	 * already placed below, e.g. 107 is colour 7 in use.
	 */
	private ArrayList<Integer> mColorChipSampleIndex = new ArrayList<Integer>(MAX_COLOR_CHIP);
	/**
	 * Lower-row slot views, in the order of the lower_ImageViews typed array.
	 */
	private ArrayList<ImageView> mColorChipSelectList = new ArrayList<ImageView>(MAX_COLOR_CHIP);
	/**
	 * Colour index held by each lower slot, or COLOR_NONE for an empty one; starts as fifteen
	 * COLOR_NONE entries and is the answer read on Done.
	 */
	private ArrayList<Integer> mColorChipSelectIndex = new ArrayList<Integer>(MAX_COLOR_CHIP);

	private WindowManager mWm = null;
	/**
	 * Window parameters of the overlay; x and y are rewritten from mWidgetX and mWidgetY on every
	 * show or update.
	 */
	private LayoutParams mWidgetLayoutParams = null;
	private ImageView mWidget = null;
	/**
	 * View the current drag began on; AssignDragItem uses it to find which upper chip to repaint.
	 */
	private ImageView mWidgetSelectedView = null;
	/**
	 * Drawable resource shown in the overlay, taken from mWidgetSampleDragList.
	 */
	private int mWidgetDragColorId = -1;
	/**
	 * Overlay top-left in window coordinates, moved by the raw touch deltas in onTouch.
	 */
	private float mWidgetX = 0, mWidgetY = 0;
	/**
	 * True between ShowWidget and RemoveWidget; guards removal and tells onPause a drag is in
	 * progress.
	 */
	private boolean mIsWidget = false;
	/**
	 * Last raw touch point, so each move adds only the change since the previous event.
	 */
	private float mPrePositionX = 0, mPrePositionY = 0;
	/**
	 * Lower slot the current drag would land in, or INVALID_IDX when none.
	 */
	private int mDragSelectedItemId = -1;
	/**
	 * Colour index of the chip being dragged; Drop writes it into the target slot.
	 */
	private int mSelectedColorIndex = -1;
	/**
	 * During a drag from the lower row, the empty slot that travels as chips shift around it; -1
	 * otherwise.
	 */
	private int mFocusedColorIndex = -1;
	/**
	 * Slot currently showing the focused overlay image, so it can be cleared when focus moves.
	 */
	private int mPreviousFocusIndex = -1;
	private TypedArray mUpperImageViewArray;
	private TypedArray mLowerImageViewArray;
	private View mDoneItemActionBar;
	private View cancelItem;

	private int mDestroyFlag = 0;
	/**
	 * Small slot images indexed by colour index.
	 */
	private ArrayList<Integer> mSelectSmallList = new ArrayList<Integer>(MAX_COLOR_CHIP);
	/**
	 * Overlay images indexed by colour index; also used in reverse to recover a colour from
	 * mWidgetDragColorId.
	 */
	private ArrayList<Integer> mWidgetSampleDragList = new ArrayList<Integer>(MAX_COLOR_CHIP);
	/**
	 * Upper-row button images indexed by colour index.
	 */
	private ArrayList<Integer> mSampleLongList = new ArrayList<Integer>(MAX_COLOR_CHIP);
	/**
	 * True when the drag started from the lower row; it switches on FindNearItem tracking during
	 * moves and the restore path in AssignDragItem.
	 */
	private boolean mLowTouch = false;
	/**
	 * Id of the view that received ACTION_DOWN; touches on any other view are swallowed until UP
	 * or CANCEL reset it to 0.
	 */
	private int mPressedViewId = 0;
	
	private AlertDialog mMobileCoverDialog = null;

	private final int MSG_LONG_CLICK = 1;
	private final int MSG_TRADE_CHIP = 2;

	/**
	 * Press duration after which a touch becomes a drag instead of a tap.
	 */
	private final int LONG_CLICK_TIMER = 100; /* 0.1s */
	private final int ANIMATION_DELAY_TIMER = 100; /* 0.1s */
	private final int ANIMATION_DURATION = 200; /* 0.2s */
	/* Estimate whether long press */
	private final Handler mHandler = new Handler() {
		// Handles two delayed messages: MSG_LONG_CLICK, posted from ACTION_DOWN, lifts the pressed
		// chip into the overlay; MSG_TRADE_CHIP, posted from FindNearItem, moves the empty slot
		// mFocusedColorIndex to the slot in arg1 by shifting the chips between them.
		@Override
		public void handleMessage(Message msg) {
			Log.secD(TAG, "mHandler");
			switch (msg.what) {
			case MSG_LONG_CLICK:
				Log.secD(TAG, "mHandler :: MSG_LONG_CLICK");
				View v = (View) msg.obj;
				int widgetColor = COLOR_NONE;
				int viewId = v.getId();

				switch (viewId) {
				case R.id.color_01:
				case R.id.color_02:
				case R.id.color_03:
				case R.id.color_04:
				case R.id.color_05:
				case R.id.color_06:
				case R.id.color_07:
				case R.id.color_08:
				case R.id.color_09:
				case R.id.color_10:
				case R.id.color_11:
				case R.id.color_12:
				case R.id.color_13:
				case R.id.color_14:
				case R.id.color_15:
					Log.secD(TAG, "mHandler :: MSG_TRADE_CHIP - R.id.color_01~15");

					// Position of the pressed chip within the upper_ImageViews typed array, 0 to
					// 14.
					int idx = GetSampleViewIdx(v);

					if (idx < BLANK_OFFSET && mSelectedColorIndex < BLANK_OFFSET) {
						mSelectedColorIndex = mColorChipSampleIndex.get(idx);
						// A chip already placed below stores 100 or more and fails this range
						// check, so it cannot be lifted again.
						if (mSelectedColorIndex < MAX_COLOR_CHIP && mSelectedColorIndex >= 0) {
							widgetColor = mWidgetSampleDragList.get(mSelectedColorIndex);

							// Outside the lower row the overlay is centred on the chip and raised
							// above it: with widgetSize 120 and a chip 80 wide at screen x 200, x
							// becomes 200 - (120 - 80) / 2 = 180; y also subtracts the height
							// difference, status bar height and margin to convert screen to window
							// coordinates.
							if (v.getParent() != mLowerLayout) {
								int[] location = new int[2];
								v.getLocationOnScreen(location);
								mWidgetX = location[0] - (getResources().getDimensionPixelSize(R.dimen.widgetSize) - v.getWidth()) / 2;
								mWidgetY = (float) location[1]
										- (getResources().getDimensionPixelSize(R.dimen.widgetSize) - (float) v.getHeight())
										- getResources().getDimensionPixelSize(R.dimen.statusbarHeight)
										- getResources().getDimensionPixelSize(R.dimen.widget_marginY);
							} else {
								mWidgetX = v.getX();
								mWidgetY = v.getY() + mLowerLayout.getY();
							}
							mWidgetDragColorId = widgetColor;
							mWidgetSelectedView = (ImageView) v;
							// The chip only looks blank while lifted; its stored index is not
							// offset until AssignDragItem places it, so a drop that lands nowhere
							// can repaint it unchanged.
							mWidgetSelectedView.setBackgroundResource(R.drawable.colorblind_chip_blank);
							ShowWidget();
							// Upper-row drags never call FindNearItem while moving, so this first
							// empty slot remains the drop target for the whole drag.
							FocusFirstBlankItem();
						}
					}
					break;
				case R.id.colorChipimg01:
				case R.id.colorChipimg02:
				case R.id.colorChipimg03:
				case R.id.colorChipimg04:
				case R.id.colorChipimg05:
				case R.id.colorChipimg06:
				case R.id.colorChipimg07:
				case R.id.colorChipimg08:
				case R.id.colorChipimg09:
				case R.id.colorChipimg10:
				case R.id.colorChipimg11:
				case R.id.colorChipimg12:
				case R.id.colorChipimg13:
				case R.id.colorChipimg14:
				case R.id.colorChipimg15:
					Log.secD(TAG, "mHandler :: MSG_TRADE_CHIP - R.id.colorChipimg01~15");
					// INVALID_IDX when the view id is not in lower_ImageViews.
					int selectViewIdx = GetSelectViewIdx(v);

					if (selectViewIdx != INVALID_IDX) {
						int coloridx = mColorChipSelectIndex.get(selectViewIdx);
						if (coloridx == COLOR_NONE) {
							break;
						} else {
							// Lifting from the lower row empties the slot at once and makes it the
							// travelling gap that trade messages move.
							mLowTouch = true;
							widgetColor = mWidgetSampleDragList.get(coloridx);
							mSelectedColorIndex = mColorChipSelectIndex.get(selectViewIdx);
							mColorChipSelectIndex.set(selectViewIdx, COLOR_NONE);
							mColorChipSelectList.get(selectViewIdx).setBackground(null);
							mColorChipSelectList.get(selectViewIdx).setImageDrawable(null);
							mFocusedColorIndex = selectViewIdx;
						}
					}

					if (widgetColor != COLOR_NONE) {
						// Overlay y is built from the slot's offset inside the list and upper
						// layouts, or from the last raw touch y when the parent is the lower row.
						if (v.getParent() != mLowerLayout) {
							mWidgetX = v.getX();
							mWidgetY = mListLayout.getY() + v.getY() + mUpperLayout.getY();

						} else {
							mWidgetX = v.getX();
							mWidgetY = mPrePositionY - getResources().getDimensionPixelSize(R.dimen.widgetSize) - getResources().getDimensionPixelSize(R.dimen.widget_marginY);
						}
						mWidgetDragColorId = widgetColor;
						mWidgetSelectedView = (ImageView) v;
						ShowWidget();
						// Run once right away so the slot under the overlay is evaluated before
						// any move.
						FindNearItem();
					}
				}
				break;
			case MSG_TRADE_CHIP:
				Log.secD(TAG, "mHandler :: MSG_TRADE_CHIP");
				// Example: gap at 5 and arg1 2 copies slot 4 into 5, 3 into 4, 2 into 3, then
				// empties slot 2; the three shifted slots animate and the gap is now 2.
				if (mFocusedColorIndex >= 0 && !mIsRunningAnimation) {
					if (mFocusedColorIndex > -1) {
						int startX = getResources().getDimensionPixelSize(R.dimen.color_chip_blank_width);

						// Moving the gap left pushes chips right, which uses the signed start
						// offset for the slide-in.
						if (mFocusedColorIndex > msg.arg1) {
							startX = getResources().getDimensionPixelSize(R.dimen.color_chip_blank_width_signed);
							for (int idx = mFocusedColorIndex; idx > msg.arg1; idx--) {
								if (idx - 1 > -1) {
									mColorChipSelectIndex.set(idx, mColorChipSelectIndex.get(idx - 1));
									mColorChipSelectList.get(idx).setImageDrawable(null);
									mColorChipSelectList.get(idx).setBackgroundResource(mSelectSmallList.get(mColorChipSelectIndex.get(idx)));
								}
							}
						} else {
							// Moving the gap right pulls later chips left one place; meeting an
							// empty slot ends the handler at once, with no animation and
							// mFocusedColorIndex unchanged.
							for (int idx = mFocusedColorIndex; idx < msg.arg1; idx++) {
								if (mColorChipSelectIndex.get(idx + 1) >= 0) {
									mColorChipSelectIndex.set(idx, mColorChipSelectIndex.get(idx + 1));
									mColorChipSelectList.get(idx).setImageDrawable(null);
									mColorChipSelectList.get(idx).setBackgroundResource(mSelectSmallList.get(mColorChipSelectIndex.get(idx)));
								} else
									return;
							}
						}
						// The gap now sits at the target slot.
						mColorChipSelectIndex.set(msg.arg1, COLOR_NONE);
						mColorChipSelectList.get(msg.arg1).setBackground(null);
						mColorChipSelectList.get(msg.arg1).setImageDrawable(null);

						// Shifted slots slide from startX back to their own position over
						// ANIMATION_DURATION.
						TranslateAnimation tranTradeAni = new TranslateAnimation(startX, 0, 0, 0);
						tranTradeAni.setDuration(ANIMATION_DURATION);

						tranTradeAni.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								mIsRunningAnimation = false;
							}
						});
						// One animation object is started on every shifted slot; its end callback
						// releases the lock.
						mIsRunningAnimation = true;
						if (mFocusedColorIndex > msg.arg1) {
							for (int idx = mFocusedColorIndex; idx > msg.arg1; idx--)
								mColorChipSelectList.get(idx).startAnimation(tranTradeAni);
						} else {
							for (int idx = mFocusedColorIndex; idx < msg.arg1; idx++)
								mColorChipSelectList.get(idx).startAnimation(tranTradeAni);
						}
						mFocusedColorIndex = msg.arg1;
					}
				}
			// MSG_TRADE_CHIP falls through here, which only breaks.
			default:
				break;
			}
		}
	};

	/**
	 * Fills three drawable lists indexed by colour index 0 to 14: overlay image, upper button and
	 * small slot image. Entry k must be the same colour in all three, because one colour index
	 * reads from each.
	 */
	private void InitDrawableLists() {
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_01_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_02_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_03_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_04_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_05_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_06_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_07_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_08_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_09_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_10_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_11_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_12_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_13_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_14_press);
		mWidgetSampleDragList.add(R.drawable.colorblind_chip_15_press);

		mSampleLongList.add(R.drawable.cb_test_color_01_btn);
		mSampleLongList.add(R.drawable.cb_test_color_02_btn);
		mSampleLongList.add(R.drawable.cb_test_color_03_btn);
		mSampleLongList.add(R.drawable.cb_test_color_04_btn);
		mSampleLongList.add(R.drawable.cb_test_color_05_btn);
		mSampleLongList.add(R.drawable.cb_test_color_06_btn);
		mSampleLongList.add(R.drawable.cb_test_color_07_btn);
		mSampleLongList.add(R.drawable.cb_test_color_08_btn);
		mSampleLongList.add(R.drawable.cb_test_color_09_btn);
		mSampleLongList.add(R.drawable.cb_test_color_10_btn);
		mSampleLongList.add(R.drawable.cb_test_color_11_btn);
		mSampleLongList.add(R.drawable.cb_test_color_12_btn);
		mSampleLongList.add(R.drawable.cb_test_color_13_btn);
		mSampleLongList.add(R.drawable.cb_test_color_14_btn);
		mSampleLongList.add(R.drawable.cb_test_color_15_btn);

		mSelectSmallList.add(R.drawable.colorblind_chip_small_01);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_02);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_03);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_04);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_05);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_06);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_07);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_08);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_09);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_10);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_11);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_12);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_13);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_14);
		mSelectSmallList.add(R.drawable.colorblind_chip_small_15);
	}

	/***
	 * Shuffle
	 */
	public void Random() {
		// Fisher–Yates shuffle of 0 to 14, seeded from the clock, then each value is appended to
		// mColorChipSampleIndex (empty here, so add(i, …) appends) and chip i is painted. Needs
		// the upper views and mSampleLongList filled first, which onCreate's order ensures.
		Log.secD(TAG, "Random()");
		int[] ar = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

		Random rnd = new Random(System.currentTimeMillis() + 100);

		// Each step swaps position i with a random position from 0 to i, so the tail of the array
		// fixes one value per step from the back.
		for (int i = ar.length - 1; i >= 0; i--) {
			int index = rnd.nextInt(i + 1);
			int b = ar[index];
			ar[index] = ar[i];
			ar[i] = b;
		}
		for (int i = 0; i < MAX_COLOR_CHIP; i++) {
			mColorChipSampleIndex.add(i, ar[i]);
			mColorChipSampleList.get(i).setBackgroundResource(mSampleLongList.get(mColorChipSampleIndex.get(i)));
		}
	}

	/**
	 * Resolves the fifteen upper chip ids from a typed array and attaches click and touch
	 * listeners. The typed array stays open for id-to-position lookups and is recycled in
	 * onDestroy. A missing view is skipped, so list positions line up with typed-array positions
	 * only while every id resolves.
	 */
	private void InitColorChipSampleList() {
		Log.secD(TAG, "InitColorChipSampleList()");
		ImageView imageView;
		mUpperImageViewArray = getResources().obtainTypedArray(R.array.upper_ImageViews);

		for (int index = 0; index < MAX_COLOR_CHIP; index++) {
			imageView = (ImageView) findViewById(mUpperImageViewArray.getResourceId(index, 0));
			if (imageView != null) {
				imageView.setOnClickListener(this);
				imageView.setOnTouchListener(this);
				mColorChipSampleList.add(imageView);
			}
		}
	}

	/**
	 * Lower slots get only a touch listener, so a tap on them never reaches onClick.
	 */
	private void InitColorChipSelectList() {
		Log.secD(TAG, "InitColorChipSelectList()");
		ImageView imageView;
		mLowerImageViewArray = getResources().obtainTypedArray(R.array.lower_ImageViews);

		for (int index = 0; index < MAX_COLOR_CHIP; index++) {
			imageView = (ImageView) findViewById(mLowerImageViewArray.getResourceId(index, 0));
			if (imageView != null) {
				imageView.setOnTouchListener(this);
				mColorChipSelectList.add(imageView);
			}
		}
	}

	/**
	 * Marks every slot empty, then prepares the overlay: a system-alert window that takes no focus
	 * and does not hold touches outside its bounds, with LEFT|TOP gravity so x and y are plain
	 * offsets from the top-left corner.
	 */
	private void InitColorChipAll() {
		Log.secD(TAG, "InitColorChipAll()");
		for (int i = 0; i < MAX_COLOR_CHIP; i++)
			mColorChipSelectIndex.add(COLOR_NONE);
		mWidget = new ImageView(this);
		InitColorChipSampleList();
		InitColorChipSelectList();

		mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWidgetLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		mWidgetLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}

	/**
	 * Layouts whose positions are added to chip coordinates when placing the overlay and testing
	 * overlap.
	 */
	private void InitControls() {
		Log.secD(TAG, "InitControls()");
		mListLayout = (LinearLayout) findViewById(R.id.list_layout);
		mUpperLayout = (LinearLayout) findViewById(R.id.upper);
		mLowerLayout = (LinearLayout) findViewById(R.id.lower);
	}

	/**
	 * When the system setting show_button_background is 1, Done and Cancel get the layered button
	 * background; a disabled Done has its shape layer swapped for the dim shape first. With the
	 * setting at 0 the backgrounds are left as they are.
	 */
	private void changeButtonBackground() {
		boolean contrast = (Settings.System.getInt(getContentResolver(), "show_button_background", 0) == 1);
		LayerDrawable ld = (LayerDrawable) getResources().getDrawable(R.drawable.button_background_drawable, null);
		if (!mDoneItemActionBar.isEnabled()) {
			ld.setDrawableByLayerId(R.id.shape_image, getResources().getDrawable(R.drawable.button_background_shape_dim, null));
		}
		if (contrast) {
			mDoneItemActionBar.setBackground(ld);
			cancelItem.setBackgroundResource(R.drawable.button_background_drawable);
		}
	}

	/**
	 * Done starts disabled at 60% opacity; ToggleDoneKey enables it once every slot is filled.
	 */
	private void InitActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.cb_test_custom_actionbar);
		mDoneItemActionBar = findViewById(R.id.actionbar_done);
		cancelItem = findViewById(R.id.actionbar_cancel);
		mDoneItemActionBar.setEnabled(false);
		mDoneItemActionBar.setAlpha(0.6f);
		mDoneItemActionBar.setOnClickListener(this);
		cancelItem.setOnClickListener(this);
		changeButtonBackground();
	}

	/**
	 * Done is enabled only when no slot holds COLOR_NONE, i.e. all fifteen chips are placed.
	 */
	private void ToggleDoneKey() {
		Log.secD(TAG, "ToggleDoneKey()");
		if (!mColorChipSelectIndex.contains(COLOR_NONE)) {
			mDoneItemActionBar.setEnabled(true);
			mDoneItemActionBar.setAlpha(1.0f);
		} else {
			mDoneItemActionBar.setEnabled(false);
			mDoneItemActionBar.setAlpha(0.6f);
		}
		changeButtonBackground();
	}

	/**
	 * Places the overlay at the current coordinates with the dragged chip's image; mIsWidget is
	 * set even when addView throws, so RemoveWidget will still try to remove it.
	 */
	private void ShowWidget() {
		Log.secD(TAG, "ShowWidget()");
		mWidgetLayoutParams.x = (int) mWidgetX;
		mWidgetLayoutParams.y = (int) mWidgetY;
		Log.secD(TAG, "ShowWidget : mWidgetLayoutParams.x " + mWidgetLayoutParams.x);
		Log.secD(TAG, "ShowWidget : mWidgetLayoutParams.y " + mWidgetLayoutParams.y);
		Log.secD(TAG, "ShowWidget : mWidgetDragColorId " + mWidgetDragColorId);
		mWidget.setBackgroundResource(mWidgetDragColorId);

		try {
			mWm.addView(mWidget, mWidgetLayoutParams);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mIsWidget = true;
	}

	/**
	 * Moves the overlay already added by ShowWidget.
	 */
	private void UpdateWidget() {
		Log.secD(TAG, "UpdateWidget()");
		mWidgetLayoutParams.x = (int) mWidgetX;
		mWidgetLayoutParams.y = (int) mWidgetY;
		Log.secD(TAG, "UpdateWidget : mWidgetLayoutParams.x " + mWidgetLayoutParams.x);
		Log.secD(TAG, "UpdateWidget : mWidgetLayoutParams.y " + mWidgetLayoutParams.y);
		mWm.updateViewLayout(mWidget, mWidgetLayoutParams);
		Log.secD(TAG, "UpdateWidget complete");
	}

	/**
	 * Safe to call twice: removal only happens while mIsWidget is set, and the coordinates reset
	 * for the next drag.
	 */
	private void RemoveWidget() {
		Log.secD(TAG, "RemoveWidget()");
		if (mIsWidget) {
			mWidgetX = 0;
			mWidgetY = 0;
			mWm.removeView(mWidget);
			mIsWidget = false;
		}
	}

	/**
	 * Tap path: the tapped upper chip is blanked, marked used with BLANK_OFFSET and copied into
	 * the first empty lower slot.
	 */
	private void InputSelectFromSample(View v) {
		Log.secD(TAG, "InputSelectFromSample() :: viewId : " + v.getId());
		int colorChipIdx = 0;
		int sampleIdx = 0;
		for (colorChipIdx = 0; colorChipIdx < MAX_COLOR_CHIP; colorChipIdx += 1)
			if (v.getId() == mUpperImageViewArray.getResourceId(colorChipIdx, 0)) {
				Log.secD(TAG, "InputSelectFromSample() :: setBackgroundResource() blank index = " + colorChipIdx);
				sampleIdx = mColorChipSampleIndex.get(colorChipIdx);
				v.setBackgroundResource(R.drawable.colorblind_chip_blank);
				v.setFocusable(false);
				mColorChipSampleIndex.set(colorChipIdx, sampleIdx + BLANK_OFFSET);
				break;
			}

		// A chip that was already used stores 100 or more, so sampleIdx fails here and no slot is
		// filled.
		if (sampleIdx < BLANK_OFFSET) {
			// Chips fill from the left; when no slot is empty the colour is not placed anywhere.
			for (int i = 0; i < MAX_COLOR_CHIP; i++) {
				if (mColorChipSelectIndex.get(i).equals(COLOR_NONE)) {
					Log.secD(TAG, "InputSelectFromSample() :: setBackgroundResource() select image index = " + i);
					mColorChipSelectList.get(i).setBackgroundResource(mSelectSmallList.get(sampleIdx));
					mColorChipSelectIndex.set(i, sampleIdx);
					mColorChipSelectList.get(i).setContentDescription(getText(R.string.move_image));
					break;
				}
			}

			ToggleDoneKey();
		}
	}

	/**
	 * Repaints an upper chip from its stored index; AssignDragItem makes sure that index is below
	 * BLANK_OFFSET before calling.
	 */
	private void SetEnableImageColor(View v) {
		Log.secD(TAG, "SetEnableImageColor()");
		ImageView iv = (ImageView) v;
		int viewId = v.getId();
		for (int idx = 0; idx < MAX_COLOR_CHIP; idx += 1)
			if (viewId == mUpperImageViewArray.getResourceId(idx, 0)) {
					Log.secD(TAG, "SetEnableImageColor() :: setBackgroundResource() idx = " + idx);
					iv.setBackgroundResource(mSampleLongList.get(mColorChipSampleIndex.get(idx)));
				break;
			}

	}

	/**
	 * Collects slot values from mDragSelectedItemId down to idx + 1, nearest first; with target 4
	 * and empty slot 1 the list is [s4, s3, s2].
	 */
	private void LeftCopy(ArrayList<Integer> copyList, int idx) {
		Log.secD(TAG, "LeftCopy()");
		for (int i = mDragSelectedItemId; i > idx; i--) {
			copyList.add(mColorChipSelectIndex.get(i));
		}
	}

	/**
	 * Collects slot values from mDragSelectedItemId up to idx - 1; with target 1 and empty slot 4
	 * the list is [s1, s2, s3].
	 */
	private void RightCopy(ArrayList<Integer> copyList, int idx) {
		Log.secD(TAG, "RightCopy()");
		for (int i = mDragSelectedItemId; i < idx; i++) {
			copyList.add(mColorChipSelectIndex.get(i));
		}
	}

	/**
	 * Writes the dragged colour into the target slot and shows its small image.
	 */
	private void Drop() {
		Log.secD(TAG, "Drop()");
		if (mDragSelectedItemId != INVALID_IDX) {
			mColorChipSelectList.get(mDragSelectedItemId).setImageDrawable(null);
			mColorChipSelectIndex.set(mDragSelectedItemId, mSelectedColorIndex);
			mColorChipSelectList.get(mDragSelectedItemId).setBackgroundResource(mSelectSmallList.get(mSelectedColorIndex));
		}
	}

	/**
	 * Writes the backup one slot further left each time; continuing the LeftCopy example, slot 3
	 * gets s4, slot 2 gets s3 and slot 1 gets s2, closing the empty slot while Drop has put the
	 * new chip in slot 4.
	 */
	private void ShiftLeft(ArrayList<Integer> backup) {
		Log.secD(TAG, "ShiftLeft()");
		for (int j = 0; j < backup.size(); j++) {
			mColorChipSelectList.get(mDragSelectedItemId - 1 - j).setImageBitmap(null);
			mColorChipSelectList.get(mDragSelectedItemId - 1 - j).setBackgroundResource(mSelectSmallList.get(backup.get(j)));
			mColorChipSelectIndex.set(mDragSelectedItemId - 1 - j, backup.get(j));
		}
	}

	/**
	 * Mirror of ShiftLeft: with backup [s1, s2, s3], slots 2, 3 and 4 receive them, filling the
	 * empty slot 4.
	 */
	private void ShiftRight(ArrayList<Integer> backup) {
		Log.secD(TAG, "ShiftRight()");
		// 빈칸의 오른쪽에 색칩이 있는 경우
		for (int j = 0; j < backup.size(); j++) {
			mColorChipSelectList.get(mDragSelectedItemId + 1 + j).setImageBitmap(null);
			mColorChipSelectList.get(mDragSelectedItemId + 1 + j).setBackgroundResource(mSelectSmallList.get(backup.get(j)));
			mColorChipSelectIndex.set(mDragSelectedItemId + 1 + j, backup.get(j));
		}
	}

	/**
	 * Ends a drag. With a target slot the chip is written there, shifting neighbours toward the
	 * first empty slot when the target is occupied; without one the chip is returned to the upper
	 * row. Descriptions, click sound and Done state are then refreshed.
	 */
	private void AssignDragItem(View v) {
		Log.secD(TAG, "AssignDragItem()");
		int colorChipIdx;
		if (mDragSelectedItemId != INVALID_IDX) {
			/* Item to Blank */
			if (mColorChipSelectIndex.get(mDragSelectedItemId).equals(COLOR_NONE)) {
				// Dropping on an empty slot resets that slot's look and retargets to the first
				// empty slot, so placed chips stay packed from the left.
				for (colorChipIdx = 0; colorChipIdx < MAX_COLOR_CHIP; colorChipIdx += 1)
					if (mColorChipSelectIndex.get(colorChipIdx).equals(COLOR_NONE)) {
						mColorChipSelectList.get(mDragSelectedItemId).setBackgroundResource(R.drawable.colorblind_chip_small_blank);
						mDragSelectedItemId = colorChipIdx;
						break;
					}
				Drop();
			}
			/* 빈칸을 기준으로 Item을 Shift */
			else {
				// The copy must precede Drop, which overwrites the target slot, and the shift must
				// follow it, so the target's old chip survives one place over.
				ArrayList<Integer> backup = new ArrayList<Integer>();
				/* 빈칸 확인 */
				int blankIdx = CheckBlankItem();

				/* 빈칸의 오른쪽에 색칩이 있는 경우 */
				if (blankIdx > mDragSelectedItemId) {
					RightCopy(backup, blankIdx);
					Drop();
					ShiftRight(backup);
				}
				/* 빈칸의 왼쪽에 색칩이 있을 경우 */
				else {
					LeftCopy(backup, blankIdx);
					Drop();
					ShiftLeft(backup);
				}
				backup.clear();
			}

			// A chip from the upper row is marked used only now, once it has landed.
			if (!mLowTouch) {
				int vIdx = GetSampleViewIdx(v);
				int preIdx = mColorChipSampleIndex.get(vIdx);
				mColorChipSampleIndex.set(vIdx, preIdx + BLANK_OFFSET);
			}
		} else {
			// For a lower-row drag the colour is recovered by matching the overlay drawable in
			// mWidgetSampleDragList, and the upper chip storing that colour plus BLANK_OFFSET is
			// un-marked and repainted, putting the chip back in the upper row.
			if (mLowTouch) {
				Log.secD(TAG, "AssignDragItem() :: mLowTouch is true");
				for (int colorIdx = 0; colorIdx < MAX_COLOR_CHIP; colorIdx++) {
					if (mWidgetSampleDragList.get(colorIdx).equals(mWidgetDragColorId)) {
						for (int upperIdx = 0; upperIdx < MAX_COLOR_CHIP; upperIdx++) {
							if (mColorChipSampleIndex.get(upperIdx) - BLANK_OFFSET == colorIdx) {
								Log.secD(TAG, "AssignDragItem() :: j = " + upperIdx + ", i = " + colorIdx);
								mColorChipSampleIndex.set(upperIdx, colorIdx);

								SetEnableImageColor(mColorChipSampleList.get(upperIdx));
							}
						}
					}
				}
			} else {
				Log.secD(TAG, "AssignDragItem() :: mLowTouch is false");
				// An upper chip's index was never offset during the drag, so repainting it
				// restores it.
				SetEnableImageColor(mWidgetSelectedView);
			}
		}

		// Each slot's content description is reset from its new state so accessibility reads blank
		// or movable correctly.
		mDragSelectedItemId = INVALID_IDX;

		for (int idx = 0; idx < MAX_COLOR_CHIP; idx += 1)
			if (mColorChipSelectIndex.get(idx).intValue() == COLOR_NONE)
				mColorChipSelectList.get(idx).setContentDescription(getText(R.string.blank_box));
			else
				mColorChipSelectList.get(idx).setContentDescription(getText(R.string.move_image));

		mLowTouch = false;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		ToggleDoneKey();
	}

	/**
	 * Picks the lower slot nearest the overlay. Slot rectangles are mapped into overlay
	 * coordinates, the intersecting slot with the smallest centre distance wins, and then the gap
	 * is moved toward it by trade messages, or focus and target are reset when nothing overlaps.
	 */
	private void FindNearItem() {
		Log.secD(TAG, "FindNearItem()");

		Rect rectItem;
		Rect rectWidget = new Rect();
		ImageView item;
		boolean isIntersects = false;
		int itemIndex = -1;
		// A candidate must be closer than the upper layout's height to be chosen.
		int gapMin = mUpperLayout.getHeight();
		int widgetWidth = mWidget.getWidth();
		int widgetHeight = mWidget.getHeight();

		// Before the overlay is laid out its size reads as zero, so the widgetSize dimension is
		// used for both sides.
		if (widgetWidth <= 0 && widgetHeight <= 0) {
			widgetWidth = getResources().getDimensionPixelSize(R.dimen.widgetSize);
			widgetHeight = widgetWidth;
		}
		rectWidget.set((int) mWidgetX, (int) mWidgetY, (int) mWidgetX + widgetWidth, (int) mWidgetY + widgetHeight);

		/* 범위겹치는 아이템캐치 */
		for (int i = 0; i < mColorChipSelectList.size(); i++) {
			rectItem = new Rect();
			item = mColorChipSelectList.get(i);
			
			// Slot y is offset by the upper layout's position and height, plus edge_screen_size
			// when the device reports the cocktailbar feature.
			final int rectItemX = (int) item.getX();
			int rectItemY;
			if(GeneralUtil.hasSystemFeature(this, "com.sec.feature.cocktailbar"))
				rectItemY = (int) (item.getY() + mUpperLayout.getY() + mUpperLayout.getHeight()+getResources().getDimensionPixelSize(R.dimen.edge_screen_size));
			else
				rectItemY = (int) (item.getY() + mUpperLayout.getY() + mUpperLayout.getHeight());
			
			rectItem.set(rectItemX, rectItemY, rectItemX + item.getWidth(), rectItemY + item.getHeight());
			/* 범위가 겹치는 것은 모두 가능 대상으로 분석한다. */
			if (Rect.intersects(rectWidget, rectItem)) {
				int rectWidgetCX = rectWidget.centerX();
				int rectWidgetCY = rectWidget.centerY();
				int rectItemCX = rectItem.centerX();
				int rectItemCY = rectItem.centerY();

				Log.secD(TAG, "FindNearItem - rectWidgetCX :" + rectWidgetCX + " rectWidgetCY " + rectWidgetCY);
				Log.secD(TAG, "FindNearItem - rectItemCX :" + rectItemCX + " rectItemCY " + rectItemCY);

				// Euclidean centre distance: centres 30 apart horizontally and 40 vertically give
				// a gap of 50.
				int gap = (int) Math.sqrt(((rectWidgetCX - rectItemCX) * (rectWidgetCX - rectItemCX) + (rectWidgetCY - rectItemCY) * (rectWidgetCY - rectItemCY)));
				Log.secD(TAG, "FindNearItem - gapMin :" + gapMin + " gap " + gap);

				/* 최소거리아이템을 가져온다. */
				if (gapMin > gap) {
					gapMin = gap;
					itemIndex = i;
				}
				isIntersects = true;
			}
		}
		/* Overlaps */
		/* 겹칠 경우 : 최소거리 아이템 선정 */
		if (itemIndex == mFocusedColorIndex) {
			// Over the gap itself only the target is updated; no chips shift.
			if (isIntersects)
				mDragSelectedItemId = itemIndex;
			return;
		}

		if (isIntersects) {
			/* [모션] Input :: 배경색칩의 이동 방향에 따라 진행방향좌표 */
			if (mFocusedColorIndex > -1 && itemIndex != mDragSelectedItemId && mColorChipSelectIndex.get(itemIndex).intValue() != COLOR_NONE) {
				Message newMsg = Message.obtain();
				newMsg.what = MSG_TRADE_CHIP;
				newMsg.arg1 = itemIndex;

				mHandler.removeMessages(MSG_TRADE_CHIP);
				mHandler.sendMessageDelayed(newMsg, ANIMATION_DELAY_TIMER);
			}
		} else {
			// With no overlap the focus overlays and pending trades are cleared and the first
			// empty slot becomes the target, so releasing away from the row still places the chip
			// there.
			ClearFocusImage();
			mHandler.removeMessages(MSG_TRADE_CHIP);
			if (mDragSelectedItemId != INVALID_IDX) {
				mColorChipSelectList.get(mDragSelectedItemId).setImageDrawable(null);
				mDragSelectedItemId = INVALID_IDX;
			}

			for (int i = 0; i < MAX_COLOR_CHIP; i++)
				if (mColorChipSelectIndex.get(i).intValue() == COLOR_NONE) {
					mDragSelectedItemId = i;
					return;
				}
			return;
		}

		// The previous target loses its focus overlay; an empty former target that is not the gap
		// gets the blank image back.
		if (mDragSelectedItemId != INVALID_IDX) {
			if (mColorChipSelectIndex.get(mDragSelectedItemId).intValue() != COLOR_NONE) {
				mColorChipSelectList.get(mDragSelectedItemId).setImageDrawable(null);
				mColorChipSelectList.get(mDragSelectedItemId).setBackground(mColorChipSelectList.get(mDragSelectedItemId).getBackground());
			} else if (mDragSelectedItemId != mFocusedColorIndex) {
				mColorChipSelectList.get(mDragSelectedItemId).setBackgroundResource(R.drawable.colorblind_chip_small_blank);
			}
		}

		if (itemIndex != INVALID_IDX) {
			// Over an empty slot the gap is moved to just before the first never-filled slot.
			// Example: slots 0–5 filled, gap at 2, slot 6 empty with a background: blankIndex is 6
			// and a trade to 5 is sent at once, shifting slots 3–5 left.
			if (mColorChipSelectIndex.get(itemIndex).intValue() == COLOR_NONE) {
				int blankIndex = -1;
				for (int i = 0; i < MAX_COLOR_CHIP; i++) {
					if (mColorChipSelectIndex.get(i).intValue() == COLOR_NONE) {
						if (mColorChipSelectList.get(i).getBackground() != null) {
							blankIndex = i;
							break;
						} else if (i + 1 >= MAX_COLOR_CHIP || mColorChipSelectIndex.get(i + 1).intValue() == COLOR_NONE) {
							return;
						}
					}
				}

				Message newMsg = Message.obtain();
				newMsg.what = MSG_TRADE_CHIP;
				newMsg.arg1 = blankIndex - 1;
				mHandler.removeMessages(MSG_TRADE_CHIP);
				mHandler.sendMessage(newMsg);
				mDragSelectedItemId = blankIndex - 1;
			} else {

				// Over an occupied slot that slot gets the focused overlay and the previously
				// focused slot loses it.
				if (mDragSelectedItemId > -1)
					mColorChipSelectList.get(mDragSelectedItemId).setImageDrawable(null);

				mColorChipSelectList.get(itemIndex).setBackgroundResource(mSelectSmallList.get(mColorChipSelectIndex.get(itemIndex)));
				mColorChipSelectList.get(itemIndex).setImageResource(R.drawable.colorblind_chip_small_focused);

				if(mPreviousFocusIndex >-1 && mPreviousFocusIndex != itemIndex)
					mColorChipSelectList.get(mPreviousFocusIndex).setImageDrawable(null);
				
				mPreviousFocusIndex = itemIndex;
			}
		}
		mDragSelectedItemId = itemIndex;
	}

	/**
	 * Init order matters: InitColorChipAll needs the layout, and Random needs both the sample
	 * views and the drawable lists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.secD(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cb_test);

		Utils.applyLandscapeFullScreen(this, getWindow());

		InitActionBar();
		InitControls();
		InitColorChipAll();
		InitDrawableLists();
		Random();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.secD(TAG, "onResume()");
	}

	/**
	 * A drag still in progress is completed as if released, so the overlay window never outlives
	 * the paused screen.
	 */
	@Override
	protected void onPause() {
		Log.secD(TAG, "onPause() : mIsWidget " + mIsWidget);
		if (mIsWidget) {
			RemoveWidget();

			Log.secD(TAG, "onPause() : mIsWidget " + mIsWidget + " mPressedViewId " + mPressedViewId + " mWidgetSelectedView.getId() " + mWidgetSelectedView.getId());
			mPressedViewId = 0;
			AssignDragItem(mWidgetSelectedView);
		}
		super.onPause();
	}

	/**
	 * Upper chips reach here on a quick tap, because onTouch returns false when no overlay was
	 * shown; Cancel and Done come from the custom action bar.
	 */
	@Override
	public void onClick(View v) {
		Log.secD(TAG, "onClick()");
		switch (v.getId()) {
		case R.id.color_01:
		case R.id.color_02:
		case R.id.color_03:
		case R.id.color_04:
		case R.id.color_05:
		case R.id.color_06:
		case R.id.color_07:
		case R.id.color_08:
		case R.id.color_09:
		case R.id.color_10:
		case R.id.color_11:
		case R.id.color_12:
		case R.id.color_13:
		case R.id.color_14:
		case R.id.color_15:
			Log.secD(TAG, "onClick() :: R.id.color_01~15");
			InputSelectFromSample(v);
			break;
		case R.id.actionbar_cancel:
			Log.secD(TAG, "onOptionsItemSelected() :: action_bar_cancel");
			ColorChipStart.FinishAll();
			break;
		case R.id.actionbar_done:
			Log.secD(TAG, "onOptionsItemSelected() :: action_bar_done");
			Utils.insertLog(getApplicationContext(), getPackageName(), "COAD", "Accessibility settings", 0);
			// Done acts only when every slot is filled.
			if (!mColorChipSelectIndex.contains(COLOR_NONE)) {
				// Slots are sent as colour index plus one, so a full answer holds 1 to 15.
				for (int i = 0; i < input.length; i++) {
					if (mColorChipSelectIndex.get(i) != COLOR_NONE)
						input[i] = mColorChipSelectIndex.get(i) + 1;
					else
						input[i] = 0;
				}
				
				boolean isColorBlind = false;
				AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
				try{
					// isColorBlind is looked up by reflection; on any reflective failure
					// isColorBlind stays false and the report screen opens.
					Method method = AccessibilityManager.class.getMethod("isColorBlind", int[].class);
					isColorBlind = (Boolean)method.invoke(manager, input);
				}catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e){
					e.printStackTrace();
				}
				
				if (isColorBlind) {
					Intent toSelection = new Intent(this, ColorChipTestStatus.class);
					toSelection.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(toSelection);
				} else {
					Intent toReport = new Intent(this, ColorChipReport.class);
					toReport.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(toReport);
				}
				// Requires the application object to be a ColorChipSettingValue, or this cast
				// throws.
				ColorChipSettingValue settingValue = (ColorChipSettingValue) getApplicationContext();
				settingValue.UpdatePrefCVDSettingValue();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Releases the lists and the two typed arrays; any later call that reads the nulled lists must
	 * check for null first, as IsValidView does.
	 */
	@Override
	protected void onDestroy() {
		Log.secD(TAG, "onDestroy()");
		// mDestroyFlag marks the activity as destroyed for touch events that arrive later.
		mDestroyFlag = 1;
		if (mWidgetSampleDragList != null) {
			mWidgetSampleDragList.clear();
			mWidgetSampleDragList = null;
		}
		if (mSelectSmallList != null) {
			mSelectSmallList.clear();
			mSelectSmallList = null;
		}
		if (mSampleLongList != null) {
			mSampleLongList.clear();
			mSampleLongList = null;
		}
		if (mColorChipSampleList != null) {
			mColorChipSampleList.clear();
			mColorChipSampleList = null;
		}
		if (mColorChipSampleIndex != null) {
			mColorChipSampleIndex.clear();
			mColorChipSampleIndex = null;
		}

		if (mColorChipSelectList != null) {
			mColorChipSelectList.clear();
			mColorChipSelectList = null;
		}
		if (mColorChipSelectIndex != null) {
			mColorChipSelectIndex.clear();
			mColorChipSelectIndex = null;
		}
		if (mUpperImageViewArray != null) {
			mUpperImageViewArray.recycle();
			mUpperImageViewArray = null;
		}
		if (mLowerImageViewArray != null) {
			mLowerImageViewArray.recycle();
			mLowerImageViewArray = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns the view's position in upper_ImageViews, or -1 when it is absent or the array is
	 * already recycled.
	 */
	private int GetSampleViewIdx(View v) {
		Log.secD(TAG, "GetSampleViewIdx()");
		int viewIdx = -1;
		if (mUpperImageViewArray != null) {
			for (int i = 0; i < MAX_COLOR_CHIP; i += 1)
				if (v.getId() == mUpperImageViewArray.getResourceId(i, 0)) {
					viewIdx = i;
					break;
				}
		}

		return viewIdx;
	}

	/**
	 * Returns the view's position in lower_ImageViews, or -1 when absent.
	 */
	private int GetSelectViewIdx(View v) {
		Log.secD(TAG, "GetSelectViewIdx()");
		int viewIdx = -1;
		for (int i = 0; i < MAX_COLOR_CHIP; i += 1)
			if (v.getId() == mLowerImageViewArray.getResourceId(i, 0)) {
				viewIdx = i;
				break;
			}
		return viewIdx;
	}

	/**
	 * A press may start a drag only on an upper chip not yet used or a lower slot holding a
	 * colour; every other view and any call after onDestroy give false.
	 */
	private boolean IsValidView(View v) {
		Log.secD(TAG, "IsValidView()");
		if (mColorChipSampleIndex == null)
			return false;

		switch (v.getId()) {
		case R.id.color_01:
		case R.id.color_02:
		case R.id.color_03:
		case R.id.color_04:
		case R.id.color_05:
		case R.id.color_06:
		case R.id.color_07:
		case R.id.color_08:
		case R.id.color_09:
		case R.id.color_10:
		case R.id.color_11:
		case R.id.color_12:
		case R.id.color_13:
		case R.id.color_14:
		case R.id.color_15:
			Log.secD(TAG, "IsValidView() :: R.id.color_01~15");
			int idx = GetSampleViewIdx(v);
			if (mColorChipSampleIndex.get(idx) >= BLANK_OFFSET)
				return false;
			break;
		case R.id.colorChipimg01:
		case R.id.colorChipimg02:
		case R.id.colorChipimg03:
		case R.id.colorChipimg04:
		case R.id.colorChipimg05:
		case R.id.colorChipimg06:
		case R.id.colorChipimg07:
		case R.id.colorChipimg08:
		case R.id.colorChipimg09:
		case R.id.colorChipimg10:
		case R.id.colorChipimg11:
		case R.id.colorChipimg12:
		case R.id.colorChipimg13:
		case R.id.colorChipimg14:
		case R.id.colorChipimg15:
			Log.secD(TAG, "IsValidView() :: R.id.colorChipimg01~15");
			int selectViewIdx = GetSelectViewIdx(v);
			if (mColorChipSelectIndex.get(selectViewIdx) == COLOR_NONE) {
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Drives a drag: DOWN schedules the long-press message, MOVE shifts the overlay by the raw
	 * finger delta, and UP or CANCEL cancels pending messages and ends the drag. Returning false
	 * lets the view's own click handling run for a plain tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int touchViewId = v.getId();
		Log.secD(TAG, "onTouch() :: viewID = " + touchViewId);

		// While one view is pressed, touches on other views are consumed so a second finger cannot
		// start another drag.
		if (mPressedViewId != 0 && touchViewId != mPressedViewId) {
			Log.secD(TAG, "onClick() :: touchViewId = " + touchViewId + ", mPressedViewId = " + mPressedViewId);
			return true;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			Log.secD(TAG, "onTouch() :: ACTION_DOWN");
			// Recorded even for an invalid view, so other views stay blocked until this touch
			// ends.
			mPressedViewId = touchViewId;

			if (!IsValidView(v))
				return true;

			/* 드래그 Press를 위한 ClickDelay */
			Message newMsg = Message.obtain();
			newMsg.what = MSG_LONG_CLICK;
			newMsg.obj = v;
			mHandler.removeMessages(MSG_LONG_CLICK);
			mHandler.sendMessageDelayed(newMsg, LONG_CLICK_TIMER);
			// Raw screen coordinates are used because the overlay lives in its own window.
			mPrePositionX = event.getRawX();
			mPrePositionY = event.getRawY();
			break;
		
		case MotionEvent.ACTION_MOVE:
			Log.secD(TAG, "onTouch() :: ACTION_MOVE");
			if (mIsWidget) {
				float curX = event.getRawX();
				float curY = event.getRawY();
				// Example: finger moves from raw (300, 500) to (310, 480), so the overlay moves by
				// (+10, -20).
				mWidgetX = mWidgetX + (curX - mPrePositionX);
				mWidgetY = mWidgetY + (curY - mPrePositionY);
				mPrePositionX = curX;
				mPrePositionY = curY;
				UpdateWidget();
				if (mLowTouch) {
					/* 범위겹치는 아이템캐치 */
					FindNearItem();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.secD(TAG, "onTouch() :: ACTION_UP  & ACTION_CANCEL");
			// mDestroyFlag is set in onDestroy, after the lists have been nulled. Late touch events stop
			// here.
			if (mDestroyFlag == 1)
				break;

			// Pending messages must be cancelled before checks, or a long press could lift a chip
			// after release.
			mHandler.removeMessages(MSG_LONG_CLICK);
			mHandler.removeMessages(MSG_TRADE_CHIP);
			mFocusedColorIndex = -1;
			mPrePositionX = 0;
			mPrePositionY = 0;
			mPressedViewId = 0;

			// A lower-row drag skips the check because its slot was emptied when lifted and would
			// now read as invalid.
			if (!mLowTouch && !IsValidView(v))
				return true;

			if (mIsWidget) {
				RemoveWidget();
				AssignDragItem(v);
				ClearFocusImage();
				ToggleDoneKey();
				return true;
			}
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * Highlights the first empty slot and makes it the drop target for an upper-row drag.
	 */
	private void FocusFirstBlankItem() {
		Log.secD(TAG, "FocusFirstBlankItem()");
		for (int i = 0; i < MAX_COLOR_CHIP; i++)
			if (mColorChipSelectIndex.get(i).equals(COLOR_NONE)) {
				Log.secD(TAG, "FocusFirstBlankItem() :: first blank item index = " + i);
				mColorChipSelectList.get(i).setBackgroundResource(R.drawable.colorblind_chip_small_selected);
				mDragSelectedItemId = i;
				break;
			}
	}

	/**
	 * Returns the first empty slot, or -1 when every slot is filled.
	 */
	private int CheckBlankItem() {
		Log.secD(TAG, "CheckBlankItem()");
		for (int i = 0; i < MAX_COLOR_CHIP; i++)
			if (mColorChipSelectIndex.get(i).equals(COLOR_NONE)) {
				Log.secD(TAG, "CheckBlankItem() :: blank item index = " + i);
				return i;
			}
		return -1;
	}
	
	/**
	 * Builds a non-cancelable dialog only when none is showing; its OK button calls
	 * ColorChipStart.FinishAll.
	 */
	private void CreateMobileCoverDialog(){
		if( mMobileCoverDialog == null || !mMobileCoverDialog.isShowing()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.mobile_cover_dialog_title);
			dialog.setMessage(getString(R.string.mobile_cover_dialog_message, getString(R.string.app_name), getString(R.string.app_name)));
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1){
					ColorChipStart.FinishAll();
				}
			});
			dialog.setCancelable(false);
			mMobileCoverDialog = dialog.create();
			mMobileCoverDialog.show();
		}
	}
	
	/**
	 * Shows the cover dialog while mobileKeyboardCovered reports covered and dismisses it
	 * otherwise; the button background is refreshed because the setting may have changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(newConfig.mobileKeyboardCovered == Configuration.MOBILE_KEYBOARD_COVERED_YES){
			CreateMobileCoverDialog();
		}else if(mMobileCoverDialog != null && mMobileCoverDialog.isShowing()){
			mMobileCoverDialog.dismiss();
		}
		changeButtonBackground();
	}

	/**
	 * Clears only the foreground focus overlays; slot backgrounds and indexes stay untouched.
	 */
	private void ClearFocusImage() {
		for (int i = 0; i < MAX_COLOR_CHIP; i++) {
			mColorChipSelectList.get(i).setImageDrawable(null);
		}
	}

}
