/*
 * Shared static helpers for Android screens: unit conversion, color and drawable lookup that tries
 * plugin resources before app resources, touch and keyboard handling, password fields, activity
 * launching, and window and system-bar flags. Most methods stand alone. They guard API-level
 * differences with Build.VERSION checks, and many catch exceptions, log them through Logger2 and
 * return a fallback value. openUrl, openUrlInNewTask and openAppSettings all launch through
 * startActivitySafely. The nested classes add listeners for IME actions and throttled clicks, plus
 * TimedGate, a small state machine that fires its callback at most once per start.
 */
package com.netease.mpay.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.LoginManager;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.view.widget.WrappedDrawable;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class UiUtils {

    /**
     * Scales by the system display density and adds 0.5 before the int cast, which rounds positive
     * values to the nearest pixel. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    public static int dpToPx(float dp){
        float sx = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * sx + 0.5f);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. If the id is not found, or if
     * anything throws, defValue is returned unchanged.
     */
    public static int getStatusBarHeight(Context context, int defValue) {
        int statusBarHeight = defValue;
        try {
            Resources res = context.getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = res.getDimensionPixelSize(resourceId);
            }
        }catch(Throwable e){}
        return statusBarHeight;
    }

    /**
     * A plugin color, when enabled and present, takes priority; otherwise the color comes from the
     * context's own resources.
     */
    public static int resolveColor(Context ctx, int resId, boolean usePlugin){
        Integer pluginRes = usePlugin ? PluginHelper.getColor(resId) : null;
        if (null != pluginRes) return pluginRes;
        return getColor(ctx.getResources(), resId);
    }

    public static int getColor(Resources res, int resId){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return res.getColor(resId, null);
        }else {
            return res.getColor(resId);
        }
    }

    /**
     * Falls back to the color resource defResId when colorStr is null, empty or cannot be parsed;
     * parse failures are logged first.
     */
    public static int parseColor(Resources res, String colorStr, int defResId){
        try {
            if (!TextUtils.isEmpty(colorStr)){
                return Color.parseColor(colorStr);//"#ff3434"
            }
        }catch (IllegalArgumentException e) {
            Logger2.log(e);
        } catch (Exception e){
            Logger2.log(e);
        }
        return getColor(res, defResId);
    }

    /**
     * Counts each UTF-16 char as width 1 if it encodes to a single UTF-8 byte (ASCII) and 2
     * otherwise. For example, "a中" gives 1 + 2 = 3. A null string has width 0.
     */
    public static int getDisplayWidth(String s){
        if (null == s) return 0;

        int width = 0;
        for (int idx = 0; idx < s.length(); ++idx){
            String sub = s.substring(idx, idx + 1);
            try {
                int blen = sub.getBytes("UTF-8").length;
                width += blen > 1 ? 2 : 1;
            }catch (UnsupportedEncodingException e) {
                width += 2;
            }catch (Exception e){
                Logger2.log(e);
            }
        }
        return width;
    }

    /**
     * Returns the inflated layout when given a ViewStub, otherwise the view itself. Callers must
     * use the returned view, because the stub is removed from the hierarchy once inflated.
     */
    public static View inflateViewStub(Activity activity, View view){
        if (view instanceof ViewStub){
            ViewStub viewStub = ((ViewStub) view);
            // On API 16 and above, the stub inflates with the activity's inflater instead of one
            // taken from its own context.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                viewStub.setLayoutInflater(activity.getLayoutInflater());
            }
            return viewStub.inflate();
        }
        return view;
    }

    public static void overrideFadeTransition(Activity activity) {
        if(activity != null){
            activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
    }

    /**
     * Uses the plugin drawable when one is enabled and found; otherwise sets the app resource
     * resId directly.
     */
    public static void setBackgroundResourceOrDrawable(Context ctx, View view, int resId, boolean usePlugin){
        Drawable pluginDr = usePlugin ? PluginHelper.getDrawable(resId) : null;
        if(null != pluginDr){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                view.setBackgroundDrawable(pluginDr);
            }else{
                view.setBackground(pluginDr);
            }
        }else{
            view.setBackgroundResource(resId);
        }
    }

    public static void setBackgroundBitmap(Context ctx, View view, Bitmap bitmap){
        Drawable drawable = new BitmapDrawable(ctx.getResources(), bitmap);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            view.setBackground(drawable);
        }else{
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     *
     * @param view make sure view has background set
     */
    public static void addPressHighlight(View view){
        // Replaces any existing touch listener on the view. Every branch returns false, so the
        // event is never consumed and click handling still runs.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:{
                        // color need little bit transparency
                        Drawable drawable = v.getBackground();
                        if (null == drawable) return false;
                        // 0x33000000 is black at about 20% alpha; SRC_ATOP darkens only the
                        // background's drawn pixels.
                        drawable.setColorFilter(0x33000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:{
                        Drawable drawable = v.getBackground();
                        if (null == drawable) return false;
                        // Both UP and CANCEL clear the tint, so a drag that leaves the view does
                        // not stay highlighted.
                        drawable.clearColorFilter();
                        break;
                    }
                    default:{
                        return false;
                    }
                }
                v.invalidate();
                return false;
            }
        });
    }

    /**
     * Converts one dp value and applies it to all four sides.
     */
    public static void expandTouchArea(View view, int dp){
        int exp = dpToPx(dp);
        expandTouchArea(view, exp, exp, exp, exp);
    }

    /**
     * Parameters are in the order top, bottom, left, right, in pixels. Nothing happens when the
     * view is null or not yet attached to a parent.
     */
    public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // A parent holds a single TouchDelegate, so a later call for a sibling in the same
                // parent replaces this one.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                if (!(view.getParent() instanceof View)) return;
                ((View) view.getParent()).setTouchDelegate(touchDelegate);
                view.setTag(-60875, "1");
            }
        });
    }

    public static void setNotFocusable(Window window) {
        if (null == window) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Installs a single filter that rejects any inserted text containing a non-ASCII char. The
     * whole chunk is dropped, so pasting "ab中" inserts nothing. setFilters replaces the view's
     * existing filters, including any length limit.
     */
    public static void setNonAsciiFilter(EditText editText){
        if(null == editText) return;
        final InputFilter[] inputFilter = new InputFilter[1];
        inputFilter[0] = new InputFilter() {

            // The char count equals the UTF-8 byte count only when every char is one byte, that
            // is, ASCII.
            boolean isNonAscii(String s){
                try {
                    int charCount = s.length();
                    int byteCount = s.getBytes("UTF-8").length;
                    if(charCount!=byteCount) return true;
                }catch (UnsupportedEncodingException e){
                    Logger2.log(e);
                }
                return false;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return isNonAscii(source.toString()) ? "" : source;
            }
        };
        editText.setFilters(inputFilter);
    }

    /**
     * With visible set to true, the text shows plainly, `show` becomes visible and `hide` is
     * removed; with false, the reverse. The caller passes the two toggle views in that order.
     */
    public static void togglePasswordVisibility(EditText editText, boolean visible, View show, View hide){
        if (visible) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
            show.setVisibility(View.VISIBLE);
            hide.setVisibility(View.GONE);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            show.setVisibility(View.GONE);
            hide.setVisibility(View.VISIBLE);
        }
        //光标位置
        int idx = editText.getText().toString().length();
        if(TextUtils.isEmpty(editText.getText().toString()) || idx <= 0){
            idx = 0;
        }
        if(idx > 0){
            editText.setSelection(idx);
        }
    }

    /**
     * Does nothing if either argument is null. With useBg set, the drawable becomes the view's
     * background, wrapped in WrappedDrawable, and the image content is left as it was.
     */
    public static void setImageOrBackground(final ImageView imageView, final Drawable drawable, boolean useBg){
        if(null != imageView && null != drawable){
            if (!useBg){
                imageView.setImageDrawable(drawable);
            }else{
                // Resource id 0 removes the old background before the new one is set.
                imageView.setBackgroundResource(0);//clear background

                WrappedDrawable delegate = new WrappedDrawable(drawable);

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(delegate);
                }else{
                    imageView.setBackgroundDrawable(delegate);
                }
            }
        }
    }

    /**
     * Only an ACTION_DOWN while an EditText has focus can return true. The field's window
     * rectangle is widened by 100 px on each side that still has more than 150 px to the window
     * edge. For example, a field at x=200 and 300 px wide on a 1080 px display spans 100..600, so
     * a touch at x=50 is outside.
     */
    public static boolean isTouchOutsideEditText(Activity activity, MotionEvent event){
        if (null != event) {
            if (MotionEvent.ACTION_DOWN == event.getAction()){
                View v = activity.getCurrentFocus();
                if (v instanceof EditText) {
                    int[] location = { 0, 0 };
                    v.getLocationInWindow(location);
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Expand click area
                    final float padding = 150;//px
                    int left, top, right, bottom;
                    // Near the left or top edge the box is not widened, so it cannot extend past
                    // the edge.
                    left = location[0] < padding ? location[0] : location[0] - 100;
                    top = location[1] < padding ? location[1] : location[1] - 100;
                    right = location[0] + v.getWidth();
                    right = (dm.widthPixels - right) > padding ? right + 100 : right;
                    bottom = location[1] + v.getHeight();
                    bottom = (dm.heightPixels - bottom) > padding ? bottom + 100 : bottom;
                    if (event.getX() < left || event.getX() > right
                            || event.getY() < top || event.getY() > bottom) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public interface KeyboardCallback {
        void onHidden();
    }

    /**
     * Returns the result of the hide request, or false if there is no input method service or the
     * call throws. The callback is held weakly, so it is skipped if it has been collected by the
     * time the result arrives.
     */
    public static boolean hideSoftInputWithCallback(Activity activity, KeyboardCallback resultCallback){
        final WeakReference<KeyboardCallback> callbackRef = new WeakReference<>(resultCallback);
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager == null) return false;

        View decorView = activity.getWindow().getDecorView();

        try{
            // The ResultReceiver's Handler binds to the calling thread's Looper, so this must be
            // called on a thread that has one, such as the main thread. onHidden runs for every
            // result code.
            return inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    KeyboardCallback cb = callbackRef.get();
                    if ((null != cb)){
                        cb.onHidden();
                    }
                }
            });
        }catch (Exception e){
            return false;
        }
    }

    /**
     * A null or unusable url throws inside the try and produces false. It also returns false when
     * no activity resolves the VIEW intent.
     */
    public static boolean openUrl(Activity activity, String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            return startActivitySafely(activity, intent, true);
        }catch (NullPointerException e) {
            Logger2.log(e);
        }catch (Exception e){
            Logger2.log(e);
        }
        return false;
    }

    /**
     * Compares the default display's width and height, so a square display counts as portrait. Any
     * failure is logged and treated as landscape.
     */
    public static boolean isLandscape(Context context){
        try{
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            return size.x > size.y;
        }catch (Throwable e){
            Logger2.log(e);
        }
        return true;
    }

    /**
     * Returns false for null arguments, when resolve is set and no default activity matches, or
     * when launching throws. It returns true only after HookManager.startActivity returns without
     * an exception.
     */
    public static boolean startActivitySafely(Context ctx, Intent intent, boolean resolve){
        if (null != ctx && null != intent) {
            if (resolve && null == ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)){
                return false;
            }
            try {
                HookManager.startActivity(ctx, intent);
                return true;
            }catch (ActivityNotFoundException e){
                Logger2.log(e);
            }catch (Exception e){
                Logger2.log(e);
            }
        }
        return false;
    }

    /**
     * Reports the bottom once offset plus visible extent reaches the total range. For example, an
     * offset of 1200 and an extent of 800 against a range of 2000 gives true. A null view gives
     * false.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView){
        if(null == recyclerView) return false;

        return recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent()
                >= recyclerView.computeVerticalScrollRange();
    }

    public static Drawable getDrawableCompat(Resources resources, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return resources.getDrawable(resId);
        } else {
            return resources.getDrawable(resId, null);
        }
    }

    /**
     * Adds 20 dp on every side and returns the same view, so calls can be chained.
     */
    public static View expandTouchAreaDefault(View view){
        expandTouchArea(view, 20);
        return view;
    }

    /**
     * Hides the keyboard through the decor view's window token, so it works whichever view has
     * focus.
     */
    public static void hideKeyboard(Activity activity){
        InputMethodManager imm  = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            View view = activity.getWindow().getDecorView();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Only Activity contexts have an action bar to hide; other contexts are ignored, and failures
     * are logged.
     */
    public static void hideActionBar(Context ctx){
        if(!(ctx instanceof Activity)) return;

        try{
            ActionBar actionBar = ((Activity) ctx).getActionBar();
            if(null != actionBar){
                actionBar.hide();
            }
        }catch (Exception e){
            Logger2.log("setNavigationBar: " + e);
        }
    }

    public static void clearNotFocusable(Window window) {
        if (null == window) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Same as openUrl, but FLAG_ACTIVITY_NEW_TASK makes the browser start in its own task.
     */
    public static boolean openUrlInNewTask(Activity activity, String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return startActivitySafely(activity, intent, true);
        }catch (NullPointerException e) {
            Logger2.log(e);
        }catch (Exception e){
            Logger2.log(e);
        }
        return false;
    }

    /**
     * Any transformation other than PasswordTransformationMethod, including none, counts as
     * visible.
     */
    public static boolean isPasswordVisible(EditText editText){
        return !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public static void hideSystemUi(Window window){
        if (null == window) return;
        try {
            View decorView = window.getDecorView();
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
                // Below API 19 there is no immersive mode, so only the bars are hidden.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            }else {
                // This replaces the whole system UI visibility mask. Unlike setImmersiveFlags,
                // flags set earlier are not kept. IMMERSIVE_STICKY lets bars reappear briefly on
                // swipe and hide again.
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            }
        }catch (Throwable e){
            Logger2.log(e);
        }
    }

    // returns true when the activity is null, finishing or already destroyed
    public static boolean isActivityAlive(Activity act){
        if(null == act || act.isFinishing()){
            return true;
        }
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
            return act.isDestroyed();
        }
        return false;
    }

    /**
     * Opens the app's page in the system settings; false when no screen takes it.
     */
    public static boolean openAppSettings(Activity activity) {
        // The package URI points the settings screen at this app's own details page.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));
        return startActivitySafely(activity, intent, true);
    }

    /**
     * A null activity throws inside the try and is only logged.
     */
    public static void clearFullscreen(Activity act) {
        try{
            Window wnd = act.getWindow();
            if(null != wnd){
                wnd.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }catch (Throwable e){
            Logger2.log(e);
        }
    }

    /**
     * Does nothing below API 28. The attributes must be written back with setAttributes, because
     * changing the returned params alone does not affect the window.
     */
    public static void enableCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(lp);
    }

    public static void setImmersiveFlags(Window wnd){
        try{
            View decorView = wnd.getDecorView();
            if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                // ORs the new flags into the current mask, so flags set earlier stay in place.
                decorView.setSystemUiVisibility(
                        decorView.getSystemUiVisibility()
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                );
            }
        }catch (Throwable e){
            Logger2.log(e);
        }
    }

    /**
     * Turns the IME's DONE, GO, NEXT and SEND actions into a call to the wrapped click listener.
     * performClick lets callers trigger the same listener directly.
     */
    public static class EditorActionClickListener implements TextView.OnEditorActionListener{

        View.OnClickListener clickListener;

        public EditorActionClickListener(View.OnClickListener clickListener){
            this.clickListener = clickListener;
        }

        public void performClick(TextView view){
            if(null != clickListener){
                clickListener.onClick(view);
            }
        }

        @Override
        public boolean onEditorAction(TextView viewIn, int actionId, KeyEvent event) {
            if( EditorInfo.IME_ACTION_DONE == actionId ||
                    EditorInfo.IME_ACTION_GO == actionId ||
                    EditorInfo.IME_ACTION_NEXT == actionId ||
                    EditorInfo.IME_ACTION_SEND == actionId){
                if (null != clickListener){
                    clickListener.onClick(viewIn);
                }
                // Returning true consumes the action, so the IME's default behavior, such as
                // moving focus on NEXT, does not run.
                return true;
            }
            return false;
        }
    }

    /**
     * Subclasses put their logic in onThrottledClick. The checks run in order: the LoginManager
     * API must be available, at least 1000 ms must have passed since the last accepted click, and
     * the view must be valid.
     */
    public static abstract class ThrottledClickListener implements View.OnClickListener{
        private long clickTime = 0;

        /**
         * A null view, or a view whose context is a finishing Activity, counts as invalid.
         */
        private boolean isInvalidView(View v){
            if (null != v){
                Context ctx = v.getContext();
                return (ctx instanceof Activity) && ((Activity) ctx).isFinishing();
            }
            return true;
        }

        protected abstract void onThrottledClick(View v);

        @Override
        public void onClick(View v) {
            if(!LoginManager.getInstance().isApiAvailable()){
                return;
            }
            // ignore clicks within 1s of the previous one
            if(SystemClock.elapsedRealtime() - clickTime < 1000){
                return;
            }
            if(isInvalidView(v)){
                Logger2.log("invalid click, it's finishing");
                return;
            }
            // Only accepted clicks reset the window. For example, clicks at 5000, 5600 and 6100 ms
            // run, skip and run.
            clickTime = SystemClock.elapsedRealtime();
            onThrottledClick(v);
        }
    }

    /**
     * Call start first. onFire then runs at most once per start: immediately when shouldDelay
     * returns false, or otherwise on the first finish() or handleResult(true) after the state
     * reaches READY. The state becomes READY either when the 500 ms timer ends or through cancel()
     * or handleResult(false). A call that comes while the state is still STARTING does not fire,
     * and one that comes after END does nothing.
     */
    public static abstract class TimedGate<T_StartArg>{
        /**
         * Values are 0 before start, then STARTING, READY and END.
         */
        private int state = 0;//never start

        private void markReady() {
            // The lock is on the class, so it is shared by every TimedGate instance.
            synchronized (TimedGate.class) {
                if (STATE_STARTING == state) {
                    state = STATE_READY;
                }
            }
        }

        private void tryFire() {
            boolean fire = false;
            synchronized (TimedGate.class) {
                if (STATE_READY == state) {
                    state = STATE_END;
                    fire = true;
                }
            }
            // onFire is called outside the lock, so a long callback does not block other gates.
            if (fire) {
                onFire();
            }
        }

        private static final int STATE_STARTING = 1;
        private static final int STATE_READY = 2;
        private static final int STATE_END = 3;

        public abstract void onFire();

        /**
         * With breath set, it fires only if the gate is already READY; otherwise it just moves
         * STARTING to READY.
         */
        public void handleResult(boolean breath) {
            if (breath) {
                tryFire();
                return;
            }
            markReady();
        }

        public abstract boolean shouldDelay(T_StartArg delayArg);

        public void finish() {
            tryFire();
        }

        /**
         * new Handler() binds to the calling thread's Looper, so start must run on a thread that
         * has one. Calling start again resets the gate to STARTING.
         */
        public void start(T_StartArg delayArg) {
            state = STATE_STARTING;
            if(shouldDelay(delayArg)) {
                // 防抖500ms
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (STATE_STARTING == state) {
                            state = STATE_READY;
                        }
                    }
                }, 500);
            }else{
                state = STATE_END;
                onFire();
            }
        }

        /**
         * Cancelling does not fire and does not stop the gate: it only moves the state from
         * STARTING to READY, so a later finish() or handleResult(true) still fires.
         */
        public void cancel(){
            markReady();
        }
    }

}
