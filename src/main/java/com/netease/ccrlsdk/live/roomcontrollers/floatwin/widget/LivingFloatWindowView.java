/*
 * Draws a floating toolbar window with an anchor icon, a one-line chat area, an expandable chat
 * list and a menu, and moves and resizes it through the system WindowManager. Four flags
 * (enableChat, enableChatList, enableMenu, isCollapsed) hold the display state. The toggle methods
 * flip these flags and set view visibility, and computeWindowSize turns them into a size that
 * updateWindowSize pushes to WindowManager. Each touch feeds both a gesture detector, whose single
 * taps reach handleTap, and a drag handler that moves the window and collapses it into a
 * half-hidden anchor when it is dropped at the left threshold. Window sizes, the WindowManager and
 * its layout params are static, so every instance shares them, and setParams must supply the
 * params before any resize or move.
 */
package com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import meltefen.AppContextHolder;
import meltefen.ConfigChainNode;
import meltefen.DeviceInfo;
import meltefen.LiveEndConfig;
import meltefen.ManufacturerHelper;
import meltefen.RecordLiveManager;
import meltefen.ResourceHelper;
import meltefen.RoomShareController;
import meltefen.ViewTouchListener;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.model.FloatWinParam;

public class LivingFloatWindowView extends RelativeLayout implements View.OnClickListener {

    /**
     * Together with isCollapsed, these flags pick the window size in computeWindowSize; the chat
     * list counts only while enableChat is also true.
     */
    public boolean enableChat = true;
    public boolean enableChatList = false;
    public boolean enableMenu = false;
    public boolean isCollapsed = false;

    /** Whether the window was opened out to show a live error. */
    public boolean engineStarted = false;
    public boolean isDragging = false;
    public int touchSlop = 0;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, used to measure movement against
     * touchSlop before a drag starts.
     */
    public float downRawX, downRawY;
    public float rawX = 0;
    public float rawY = 0;
    /**
     * Finger position inside this view at ACTION_DOWN, subtracted from raw coordinates so the
     * window keeps the same spot under the finger while it moves.
     */
    public float touchOffsetX, touchOffsetY;
    /**
     * Gap between the view's real screen position and the layout params' x and y, measured at
     * ACTION_DOWN and removed again in clampWindowPosition.
     */
    public int dragOffsetX, dragOffsetY;
    public boolean snapEnabled = false;
    public boolean isLandscape;
    /**
     * Left x threshold: a drop at or left of it collapses the window. It is either 0 or
     * statusBarHeight.
     */
    public int snapX = 0;

    /**
     * Static, so each new instance overwrites the sizes shared by all instances.
     */
    public static int collapsedWidth, collapsedHeight;
    public static int menuWidth, menuHeight;
    public static int chatWidth, chatHeight;
    public static int chatListWidth, chatListHeight;
    public static int windowViewWidth, windowViewHeight;
    public static int statusBarHeight;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams windowLayoutParams;

    public RecordLiveManager roomControllerManager;
    public ImageView anchorImage, personButton, shareButton, chatFoldButton;
    public LivingToolSingleChatTextSwitcher singleChatSwitcher;
    public ListView chatListView;
    public RelativeLayout contentLayout, menuLayout;
    public View netView;
    public static View maskView;
    public GestureDetectorCompat gestureDetector;
    public View firstMsgLayout;

    public static ListView getChatListView(LivingFloatWindowView livingFloatWindowView) {
        return livingFloatWindowView.chatListView;
    }

    public LivingFloatWindowView(Context context,
                                 FloatWinParam floatWinParam,
                                 RecordLiveManager controller) {
        super(context);
        roomControllerManager = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(getContext()).inflate(R.layout.ccrlsdk_layout_living_float_window, this);
        anchorImage = findViewById(R.id.img_toolbar_anchor);
        netView = findViewById(R.id.rl_viewer_net);
        TextView onlineViewerText = findViewById(R.id.tv_viewer_num);
        personButton = findViewById(R.id.btn_toolbar_person);
        shareButton = findViewById(R.id.btn_toolbar_share);
        chatListView = findViewById(R.id.listview_toolbar_chat);
        menuLayout = findViewById(R.id.layout_toolbar_menu);
        contentLayout = findViewById(R.id.layout_toolbar_content);
        singleChatSwitcher = findViewById(R.id.switcher_toolbar_single_chat);
        chatFoldButton = findViewById(R.id.btn_toolbar_chat_fold);
        firstMsgLayout = findViewById(R.id.rl_first_msg);
        maskView = findViewById(R.id.view_mask);

        shareButton.setSelected(true);
        personButton.setOnClickListener(this);
        chatFoldButton.setOnClickListener(this);

        gestureDetector = new GestureDetectorCompat(getContext(), new TapGestureListener());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        int menuCollapsedSize = ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_anchor_box_size);
        int menuWidth = ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_content_width)
                + ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_content_margin_left);
        int chatListHeight = ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_chat_list_height);
        int singleChatHeight = ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_chat_item_height);
        int contentMarginTop = ResourceHelper.getDimen(R.dimen.game_mlive_tool_win_content_margin_top);

        // Collapsed, menu and chat windows are all one anchor box tall; menu, chat and chat list
        // windows share the content width plus its left margin. Example: a 40px box, a 200px
        // content width and an 8px margin give 40x40 collapsed and 208x40 for menu or chat.
        this.collapsedHeight = menuCollapsedSize;
        this.collapsedWidth = menuCollapsedSize;
        this.menuWidth = menuWidth;
        this.menuHeight = this.collapsedWidth;
        this.chatWidth = this.menuWidth;
        this.chatHeight = this.menuHeight;
        this.chatListWidth = this.chatWidth;
        // The chat list window adds one chat item, the top margin and the list: with a 30px item,
        // a 6px margin and a 150px list it is 208x186.
        this.chatListHeight = singleChatHeight + contentMarginTop + chatListHeight;

        // Only the static size is computed here; no layout params exist yet, so nothing is pushed
        // to WindowManager.
        computeWindowSize();

        Context appContext = AppContextHolder.getContext();
        // A value of 0 means the height has not been read. If reflection fails, the error is
        // logged and the value stays 0, so a later construction tries again.
        if (ResourceHelper.statusBarHeight == 0) {
            // 通过反射读取系统状态栏高度
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                int resId = (Integer) dimenClass.getField("status_bar_height").get(dimenInstance);
                ResourceHelper.statusBarHeight = appContext.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                CLog.e("DensityUtil", e.toString());
            }
        }
        this.statusBarHeight = ResourceHelper.statusBarHeight;
    }

    /**
     * Returns false when there is no manager or no share controller registered under that name.
     */
    private boolean getNeedShowOpenLiveMsg() {
        RoomShareController controller = (RoomShareController) findRoomController("roomcontrollers.RoomShareController");
        if (controller != null && controller.shouldShowOpenLiveMsg()) {
            return true;
        }
        return false;
    }

    public void clearState() {
    }

    public void updateDisplayFlags() {
        boolean isStatusBarHidden = false;
        ResourceHelper.setSystemUiFlag(getContext(), isStatusBarHidden);
    }

    /**
     * Closing the list brings back the single-chat line and the first-message row only while chat
     * is on. Both branches then close the menu and tell the manager the new list state.
     */
    public final void toggleChatList() {
        if (enableChatList) {
            enableChatList = false;
            if (enableChat) {
                singleChatSwitcher.setVisibility(View.VISIBLE);
                firstMsgLayout.setVisibility(getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE);
            } else {
                singleChatSwitcher.setVisibility(View.GONE);
                firstMsgLayout.setVisibility(View.GONE);
            }
            chatListView.setVisibility(View.GONE);
            chatFoldButton.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_down);
            maskView.setVisibility(View.GONE);
        } else {
            maskView.setVisibility(View.VISIBLE);
            // The mask is visible only while the list is open, and it receives a fresh touch
            // listener bound to this view on each opening.
            maskView.setOnTouchListener(new ViewTouchListener(this));
            enableChatList = true;
            singleChatSwitcher.setVisibility(View.GONE);
            firstMsgLayout.setVisibility(View.GONE);
            chatListView.setVisibility(View.VISIBLE);
            chatFoldButton.setImageResource(R.drawable.ccrlsdk_btn_triangle_arrow_up);
        }
        roomControllerManager.notifyChatListState(enableChatList);
        enableMenu = false;
        menuLayout.setVisibility(GONE);
        anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);

        com.netease.cc.common.log.Log.i("TAG_FLOAT_WIN", "toggle chat list state ... enableChat:" + enableChat + ", enableChatList:" + enableChatList, true);
    }

    /**
     * Hides or shows the whole content area; the window size is not changed here, so callers
     * follow it with updateWindowSize.
     */
    public final void toggleChat() {
        if (enableChat) {
            enableChat = false;
            contentLayout.setVisibility(View.GONE);
            firstMsgLayout.setVisibility(View.GONE);

        } else {
            enableChat = true;

            int visibility = getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE;
            firstMsgLayout.setVisibility(visibility);
            contentLayout.setVisibility(View.VISIBLE);
        }
        com.netease.cc.common.log.Log.i("TAG_FLOAT_WIN", "toggle chat state... enableChat:" + enableChat, true);
    }

    /**
     * The chat list and the menu never show together. Opening the menu first closes an open list
     * through toggleChatList, which also clears enableMenu, so enableMenu is set after it.
     */
    public void toggleMenu() {
        if (enableMenu) {
            enableMenu = false;
            menuLayout.setVisibility(GONE);
            anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor);
            // The single-chat line returns only if the chat list is not the thing taking its
            // place.
            boolean showSingleChat = !enableChatList;
            singleChatSwitcher.setVisibility(showSingleChat ? View.VISIBLE : View.GONE);
            int visibility = getNeedShowOpenLiveMsg() ? View.VISIBLE : View.GONE;
            firstMsgLayout.setVisibility(visibility);

        } else {
            if (enableChatList) {
                toggleChatList();
            }
            // Set after toggleChatList, which resets it to false; the menu layout is shown again
            // below.
            enableMenu = true;

            // The content area is forced visible because the menu lives inside it, even when chat
            // is off.
            contentLayout.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
            anchorImage.setImageResource(R.drawable.ccrlsdk_btn_float_win_anchor_select);

            singleChatSwitcher.setVisibility(View.GONE);
            firstMsgLayout.setVisibility(View.GONE);
        }
        com.netease.cc.common.log.Log.i("TAG_FLOAT_WIN", "toggle menu state... enableMenu:" + enableMenu, true);
    }

    /** Opens the window out once, so a live error's tip shows. */
    public void startEngine() {
        engineStarted = true;
        setCollapsed(false);
    }

    public RecordLiveManager getRoomControllerManager() {
        return roomControllerManager;
    }

    public final void updateWindowLocation() {
        // Both this view's position and its size come from the shared static params, so the values
        // set by the last resize are applied too.
        windowManager.updateViewLayout(LivingFloatWindowView.this, windowLayoutParams);
        // Keeps a reference to the current params in ResourceHelper.
        ResourceHelper.cachedLayoutParams = windowLayoutParams;
        Log.v("TAG_FLOAT_WIN", new StringBuilder()
                .append("update window location ... x:").append(windowLayoutParams.x)
                .append(", y:").append(windowLayoutParams.y)
                .append(", w:").append(windowViewWidth)
                .append(", h:").append(windowViewHeight).toString(), false
        );
    }

    public final void updateWindowSize() {
        computeWindowSize();
        // Copies the computed size into the shared params before WindowManager applies them.
        windowLayoutParams.width = windowViewWidth;
        windowLayoutParams.height = windowViewHeight;
        windowManager.updateViewLayout(this, windowLayoutParams);
        Log.i("TAG_FLOAT_WIN", "update window size..." + "windowViewWidth:" + windowViewWidth + ", windowViewHeight:" + windowViewHeight, false);
    }

    /**
     * Called after the params are set to the finger position minus touchOffset. The y gap is
     * always removed, the x gap only in landscape, and only landscape x is held at snapX or more.
     * Example: rawY 500, touch y 20 and params.y 400 give dragOffsetY 80, so a move to rawY 600
     * sets y to 580 - 80 = 500.
     */
    public final void clampWindowPosition() {
        if (dragOffsetY != 0) {
            windowLayoutParams.y -= dragOffsetY;
        }
        if (dragOffsetX != 0 && isLandscape) {
            windowLayoutParams.x -= dragOffsetX;
        }
        if (windowLayoutParams.x <= snapX && isLandscape) {
            windowLayoutParams.x = snapX;
        }
    }

    @Override
    public void onClick(View v) {
        CLog.d("TAG_FLOAT_WIN", "floatwin menu click");
        // A fold click opens or closes the chat list and then resizes the window to match the new
        // flags.
        if (v.getId() == R.id.btn_toolbar_chat_fold) {

            toggleChatList();
            updateWindowSize();

        } else if (v.getId() == R.id.btn_toolbar_person) {
            LiveEndConfig.showUserInfo("from_setting_activity", 1);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The gesture detector sees every event first, so single taps are found even though this
        // method consumes the whole stream itself.
        gestureDetector.onTouchEvent(motionEvent);
        // 拖拽
        int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downRawX = motionEvent.getRawX();
                downRawY = motionEvent.getRawY();
                touchOffsetX = motionEvent.getX();
                touchOffsetY = motionEvent.getY();
                // Orientation comes from the app context: an Activity's requested orientation,
                // otherwise width greater than height in the display metrics; a null context
                // counts as portrait.
                Context context = AppContextHolder.getContext();
                boolean landscape;
                if (context == null) {
                    android.util.Log.w("DeviceInfo", "isLandscapeOrientation(ctx) ctx is null !");
                    landscape = false;
                } else if (context instanceof Activity) {
                    landscape = DeviceInfo.isLandscapeOrientation(((Activity) context).getRequestedOrientation());
                } else {
                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    landscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
                }
                isLandscape = landscape;
                snapEnabled = ManufacturerHelper.permissionChecker.isEnabled();
                // The difference between where the view really sits on screen (raw point minus
                // touch offset) and the params' x and y.
                dragOffsetX = (int) (downRawX - touchOffsetX - windowLayoutParams.x);
                dragOffsetY = (int) (downRawY - touchOffsetY - windowLayoutParams.y);
                // snapX stays 0 when snapping is off or when the view's screen x minus the status
                // bar height equals params.x. Otherwise it is statusBarHeight. Example: a status
                // bar height of 60, a screen x of 60 and params.x 0 give 0.
                snapX = (downRawX - touchOffsetX - statusBarHeight == windowLayoutParams.x) || !snapEnabled ?
                        0 : statusBarHeight;
                isDragging = false;
                if (ResourceHelper.isPointInView(anchorImage, (int) touchOffsetX, (int) touchOffsetY)) {
                    anchorImage.setPressed(true);
                }
                // Consuming ACTION_DOWN keeps the following MOVE and UP events coming to this
                // view.
                return true;

            case MotionEvent.ACTION_MOVE: {
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();
                if (isDragging) {
                    windowLayoutParams.x = (int) (rawX - touchOffsetX);
                    windowLayoutParams.y = (int) (rawY - touchOffsetY);
                    clampWindowPosition();
                    setCollapsed(false);
                    updateWindowLocation();
                    break;
                } else {
                    // A drag starts only once either axis moves past touchSlop. With a slop of 16,
                    // deltas of 10 and 20 start it on this event.
                    float deltaX = rawX - downRawX;
                    float deltaY = rawY - downRawY;
                    int diff = this.touchSlop;
                    if (Math.abs(deltaX) > diff || Math.abs(deltaY) > diff) {
                        this.isDragging = true;
                        windowLayoutParams.x = (int) (rawX - touchOffsetX);
                        windowLayoutParams.y = (int) (rawY - touchOffsetY);
                        clampWindowPosition();
                        // Dragging always opens the window out; setCollapsed returns at once when
                        // it is already open.
                        setCollapsed(false);
                        updateWindowLocation();
                        break;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Dropping at or left of snapX collapses instead of placing the window, so the
                    // position from the last move stays.
                    if (windowLayoutParams.x <= snapX) {
                        setCollapsed(true);
                    } else {
                        rawX = motionEvent.getRawX();
                        rawY = motionEvent.getRawY();
                        windowLayoutParams.x = (int) (rawX - touchOffsetX);
                        windowLayoutParams.y = (int) (rawY - touchOffsetY);
                        clampWindowPosition();
                        updateWindowLocation();
                    }
                }
                // Both a drag and a tap end by clearing the anchor's pressed state.
                anchorImage.setPressed(false);
        }
        return true;
    }

    /**
     * Stores the shared params that every move and resize changes in place.
     */
    public void setParams(WindowManager.LayoutParams params) {
        this.windowLayoutParams = params;
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            LivingFloatWindowView.handleTap(LivingFloatWindowView.this, motionEvent.getX(), motionEvent.getY());
            return true;
        }
    }

    /**
     * Tap coordinates are inside this view. A tap on the anchor opens the menu, a tap in the
     * content area toggles the chat list, and a tap anywhere else does nothing.
     */
    public static void handleTap(LivingFloatWindowView floatWindowView, float tapX, float tapY) {

        ImageView anchorImage = floatWindowView.anchorImage;
        if (ResourceHelper.isPointInView(anchorImage, (int) tapX, (int) tapY)) {
            // A collapsed window sits at or left of snapX; moving it one pixel past snapX takes it
            // off the collapse threshold before it opens out.
            if (windowLayoutParams.x <= floatWindowView.snapX) {
                windowLayoutParams.x = floatWindowView.snapX + 1;
                floatWindowView.setCollapsed(false);
                floatWindowView.updateWindowLocation();
            }
            // float window 没有收缩 并且选中锚点
            floatWindowView.toggleMenu();
            floatWindowView.updateWindowSize();
            return;
        }

        if (ResourceHelper.isPointInView(floatWindowView.contentLayout, (int) tapX, (int) tapY)) {
            floatWindowView.toggleChatList();
            floatWindowView.updateWindowSize();
            return;
        }

    }

    public final void computeWindowSize() {
        // Checks run in priority order. Chat with the list open gives the list size, chat alone
        // gives the chat size, and the menu size applies only with chat off. Since menu and chat
        // sizes are equal, only the list and collapsed states differ in size.
        if (enableChat && enableChatList) {
            windowViewWidth = chatListWidth;
            windowViewHeight = chatListHeight;
        } else if (enableChat) {
            windowViewWidth = chatWidth;
            windowViewHeight = chatHeight;
        } else if (enableMenu) {
            windowViewWidth = menuWidth;
            windowViewHeight = menuHeight;
        } else {
            windowViewWidth = collapsedWidth;
            windowViewHeight = collapsedHeight;
        }

        Log.v("TAG_FLOAT_WIN", new StringBuilder()
                .append("compute window size ... windowViewWidth:").append(windowViewWidth)
                .append(", windowViewHeight:").append(windowViewHeight).toString(), false
        );
    }

    public final void setCollapsed(boolean collapse) {
        // Asking for the current state does nothing, so repeated calls during a drag cost nothing.
        if ((collapse && isCollapsed) || (!collapse && !isCollapsed)) {
            return;
        }

        RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) anchorImage.getLayoutParams();
        if (collapse) {
            // The list closes first, and that also clears enableMenu and hides the menu; chat and
            // then any remaining menu close after it.
            if (enableChatList) {
                toggleChatList();
            }
            if (enableChat) {
                toggleChat();
            }
            if (enableMenu) {
                toggleMenu();
            }
            isCollapsed = true;
            // The anchor is shifted left by half its width, so half of it shows at the window
            // edge. Example: a 40px anchor gets a -20px margin.
            anchorParams.leftMargin = -collapsedWidth / 2;
            netView.setVisibility(GONE);
        } else {
            // Collapsing has cleared enableChat, so this toggle turns chat back on when the window
            // opens out.
            toggleChat();
            isCollapsed = false;
            anchorParams.leftMargin = 0;
            netView.setVisibility(VISIBLE);
        }

        // The new size is applied to the window before the anchor's changed margin is set.
        updateWindowSize();
        anchorImage.setLayoutParams(anchorParams);
    }

    public ConfigChainNode findRoomController(String name) {
        // Returns null when no manager was given.
        return roomControllerManager == null ? null : roomControllerManager.get(name);
    }

}
