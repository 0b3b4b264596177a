/*
 * Keeps a draggable button in a separate WindowManager overlay above the activity and stores its
 * position in SharedPreferences. The constructor reads the saved position, converts the button
 * size from dp to pixels, measures the screen and status bar, then inflates the view and attaches
 * it, in that order. Touch handling drags the overlay, opens DialogAds on a short tap, and on a
 * longer press animates the button to the nearer side edge. That animation saves the final
 * position, which the next construction reads back. onDestroy must be called to remove the overlay
 * before the object is dropped.
 */
package com.torbetia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.torbetia.dialogs.DialogAds;
import com.torbetia.settings.AppSettings;
import com.torbetia.utils.DialogUtils;
import com.torbetia.utils.ScreenUtils;

@SuppressWarnings("static-access")
public class TouchButton {

    private Activity mActivity;
    private FragmentManager mFragmentManager;

    /**
     * This is in dp until the constructor multiplies it by density; e.g. density 2.0 gives 60 px.
     * After that, the clamps and the edge math use it as the button's width and height.
     */
    private int buttonSize = 30;

    /**
     * These are window offsets in pixels, used as the overlay's starting x and y in attachView.
     */
    private int mPositionX = 0, mPositionY = 0;
    /**
     * These are the SharedPreferences file name and the two key names for the saved position.
     */
    private String currentPosition = "currentPosition",
            currentPositionX = "currentPositionX",
            currentPositionY = "currentPositionY";

    private int screenWidth;
    private int screenHeight;
    private float density;

    private View layoutButtonTouch;
    private RelativeLayout layoutButtonTouchIn;

    public TouchButton(Activity activity, FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentManager = fragmentManager;

        //position x
        mPositionX = getCurrentPositionX(mActivity);
        //position y
        mPositionY = getCurrentPositionY(mActivity);

        //convert size button logo by density display
        density = mActivity.getResources().getDisplayMetrics().density;
        // The cast drops the fraction; e.g. density 1.5 gives 45 px.
        buttonSize = (int) (buttonSize * density);

        //get screenWidth
        screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        //get screenHeight
        screenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;

        //get status bar height
        getStatusBarHeight();

        //init view, attach view
        initView();
        attachView();
    }

    private int mStatusBarHeight;

    /**
     * Takes the top of the activity's visible frame as the status bar height; drag moves subtract
     * it from raw Y.
     */
    public void getStatusBarHeight() {

        Rect rectangle = new Rect();
        Window window = mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        mStatusBarHeight = rectangle.top;
    }

    public void initView() {

        layoutButtonTouch = LayoutInflater.from(mActivity)
                .inflate(R.layout.ui_button_touch, null);
        layoutButtonTouchIn = (RelativeLayout) layoutButtonTouch.findViewById(R.id.layoutButtonTouch);

        // Until the first tap has been recorded, the inner layout shows bg_touch2 instead of
        // bg_touch.
        if (!AppSettings.isClickedButtonTouch(mActivity)) {
            layoutButtonTouchIn.setBackgroundResource(R.drawable.bg_touch2);
        }

        layoutButtonTouch.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // On touch down, the time is kept to tell a tap from a drag, along with the
                // finger's offset inside the view so the button does not jump under the finger.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    timeTouchDown = System.currentTimeMillis();
                    deltaX = event.getX();
                    deltaY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Subtracting that offset keeps the same point of the button under the finger;
                    // e.g. rawX 250 with deltaX 20 puts the left edge at 230.
                    float marginLeft = event.getRawX() - deltaX;
                    float marginTop = event.getRawY() - deltaY;
                    // Raw Y is measured from the top of the screen, but the overlay's y is shifted
                    // down by the status bar, so its height is removed here.
                    marginTop = marginTop - mStatusBarHeight;

                    // These clamps keep the button on screen: x stays in [0, screenWidth -
                    // buttonSize], y in [0, screenHeight - buttonSize]; e.g. rawX 10 with deltaX
                    // 20 gives -10, which becomes 0.
                    if (marginLeft < 0) {

                        marginLeft = 0;
                    }

                    if (marginLeft > screenWidth - buttonSize) {

                        marginLeft = screenWidth - buttonSize;
                    }

                    if (marginTop < 0) {

                        marginTop = 0;
                    }

                    if (marginTop > screenHeight - buttonSize) {

                        marginTop = screenHeight - buttonSize;
                    }

                    // Setting the view's params alone does not move an overlay; updateViewLayout
                    // pushes the new x and y to the window manager.
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams)
                            layoutButtonTouch.getLayoutParams();

                    lp.x = (int) marginLeft;
                    lp.y = (int) marginTop;
                    layoutButtonTouch.setLayoutParams(lp);

                    WindowManager mWindowManager = mActivity.getWindowManager();
                    mWindowManager.updateViewLayout(layoutButtonTouch, lp);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A release less than 100 ms after touch down counts as a tap; any longer
                    // press, including a drag, ends with a snap to the edge.
                    if (System.currentTimeMillis() - timeTouchDown < 100) {

                        if (DialogUtils.isEnableShowDialogFragment(mFragmentManager,
                                DialogAds.class.getSimpleName())) {

                            // The first tap is stored once and switches the background to
                            // bg_touch; later taps only open the dialog.
                            if (!AppSettings.isClickedButtonTouch(mActivity)) {

                                AppSettings.vUpdateIsClickedButtonTouch(mActivity);
                                layoutButtonTouchIn.setBackgroundResource(R.drawable.bg_touch);
                            }

                            DialogAds mDialogAds = new DialogAds();
                            mDialogAds.show(mFragmentManager, DialogAds.class.getSimpleName());
                        }
                    } else {

                        if (DialogUtils.isEnableShowDialogFragment(mFragmentManager,
                                DialogAds.class.getSimpleName())) {

                            moveToEdge();
                        }
                    }
                }
                // Every event is consumed, so nothing under the button receives these touches.
                return true;
            }
        });
    }

    /*
     * Attach view
     * */

    public void attachView() {

        // The overlay is added through the application context's window manager, and onDestroy
        // removes it through the same one.
        WindowManager mWindowManager = (WindowManager)
                mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams params;
        int layout_parms = WindowManager.LayoutParams.WRAP_CONTENT;

        // TYPE_PHONE puts the view above the activity; FLAG_NOT_FOCUSABLE keeps key input with the
        // window beneath; TRANSPARENT lets the background show through.
        params = new WindowManager.LayoutParams(layout_parms,
                layout_parms,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        // TOP | LEFT makes x and y offsets from the top-left corner, the same frame the drag code
        // writes to.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = mPositionX;
        params.y = mPositionY;

        mWindowManager.addView(layoutButtonTouch, params);
    }

    /*
     * Move to edge
     * */

    public void moveToEdge() {
        final WindowManager windowManager = (WindowManager)
                mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams layoutParams =
                (WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams();

        // The start position is captured once; each animation frame works from these fixed values
        // and not from the changing params.
        final int marginLeft = layoutParams.x;
        final int marginTop = layoutParams.y;

        // This is the gap to the right edge; e.g. screenWidth 1080, buttonSize 60 and x 700 give
        // 320, so marginLeft ≥ marginRight and the button moves right.
        final int marginRight = screenWidth - buttonSize - layoutParams.x;

        Animation animation;
        // A tie counts as the right side.
        if (marginLeft >= marginRight) {

            animation = new Animation() {

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    // Starting at marginLeft, x moves toward screenWidth - buttonSize; with 700
                    // and 1020, x is 860 at half time. The overshoot interpolator briefly pushes
                    // it past the edge.
                    super.applyTransformation(interpolatedTime, t);
                    ((WindowManager.LayoutParams) layoutButtonTouch.
                            getLayoutParams()).x = (int) (marginLeft + (screenWidth -
                            buttonSize - marginLeft) * interpolatedTime);

                    windowManager.updateViewLayout(layoutButtonTouch,
                            layoutButtonTouch.getLayoutParams());

                    // X works out to screenWidth - buttonSize and Y to marginTop, so the final
                    // spot is saved on every frame, not only at the end.
                    int newPositionX = marginLeft + (screenWidth -
                            buttonSize - marginLeft);
                    int newPositionY = (screenHeight - buttonSize) -
                            (screenHeight - buttonSize - marginTop);

                    vSaveCurrentPosition(mActivity, newPositionX, newPositionY);
                }
            };
        } else {

            animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    // x shrinks from marginLeft toward 0; e.g. from 300, it is 150 at half time.
                    super.applyTransformation(interpolatedTime, t);
                    ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x =
                            (int) (marginLeft - marginLeft * interpolatedTime);

                    windowManager.updateViewLayout(layoutButtonTouch,
                            layoutButtonTouch.getLayoutParams());

                    // This always works out to 0, the left edge; Y again works out to marginTop.
                    int newPositionX = marginLeft - marginLeft;
                    int newPositionY = (screenHeight - buttonSize) -
                            (screenHeight - buttonSize - marginTop);

                    vSaveCurrentPosition(mActivity, newPositionX, newPositionY);
                }
            };
        }

        // The movement lasts 2000 ms with an overshoot past the target before it settles.
        animation.setDuration(2000);
        animation.setInterpolator(new OvershootInterpolator());
        // The Animation runs on the inner view only to get per-frame callbacks; the visible
        // movement comes from updateViewLayout in applyTransformation.
        layoutButtonTouch.findViewById(R.id.layoutButtonTouch).startAnimation(animation);
    }

    /*
     * move to current
     * */

    public void moveToCurrent() {

        Animation animation;
        // Each frame scales the saved x and y by interpolatedTime, so the button moves from the
        // top-left corner to the saved spot; both are read from SharedPreferences on every frame.
        animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                super.applyTransformation(interpolatedTime, t);

                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).x =
                        (int) (getCurrentPositionX(mActivity) * interpolatedTime);
                ((WindowManager.LayoutParams) layoutButtonTouch.getLayoutParams()).y =
                        (int) (getCurrentPositionY(mActivity) * interpolatedTime);

                WindowManager windowManager = (WindowManager)
                        mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

                windowManager.updateViewLayout(layoutButtonTouch,
                        layoutButtonTouch.getLayoutParams());
            }
        };

        animation.setDuration(2000);
        animation.setInterpolator(new OvershootInterpolator());
        layoutButtonTouch.findViewById(R.id.layoutButtonTouch).startAnimation(animation);
    }

    /*
     * onDestroy
     * */

    public void onDestroy() {

        // The view is hidden and then detached from the window manager; callers in TorbeTia drop
        // their reference afterward.
        layoutButtonTouch.setVisibility(View.GONE);
        ((WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
                .removeView(layoutButtonTouch);
    }

    /*
     * on touch button
     * */

    private long timeTouchDown;
    /**
     * These are written on ACTION_DOWN and read by the later MOVE and UP events of the same
     * gesture.
     */
    private float deltaX, deltaY;

    /*
     *
     * For save and get position
     *
     * */
    private void vSaveCurrentPosition(Context mContext, int positionX, int positionY) {

        SharedPreferences sp = mContext.getSharedPreferences(currentPosition, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(currentPositionX, positionX);
        editor.putInt(currentPositionY, positionY);
        // commit writes synchronously; moveToEdge calls this on every animation frame.
        editor.commit();
    }

    private int getCurrentPositionX(Activity mActivity) {

        SharedPreferences sp = mActivity.getSharedPreferences(currentPosition, Context.MODE_PRIVATE);
        // With nothing saved, x defaults to ScreenUtils.getScreenWidth, which attachView uses as
        // given without clamping.
        return sp.getInt(currentPositionX, ScreenUtils.getScreenWidth(mActivity));
    }

    private int getCurrentPositionY(Activity mActivity) {

        SharedPreferences sp = mActivity.getSharedPreferences(currentPosition, Context.MODE_PRIVATE);
        // With nothing saved, y defaults to a third of the height from ScreenUtils; e.g. 1920
        // gives 640.
        return sp.getInt(currentPositionY, ScreenUtils.getScreenHeight(mActivity) / 3);
    }
}
