/*
 * Turns the room's TCP broadcasts into chat rows for the floating live window. onStart creates the
 * adapter and subscribes five broadcast tags to one RoomMessageResponseHandler, which routes each
 * tag to one of the handle methods here. Each handler builds ChatMessage objects and posts them as
 * message 1 to a Handler on the main looper, so UI work runs on the main thread whichever thread
 * the response came on. addPublicMessage adds a row and then either moves the list selection or
 * stores the row in pendingChatMessage for the single-line switcher. onStart must run before
 * bindView, because bindView gives the list the adapter that onStart creates.
 */
package meltefen;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.gift.model.GiftMessageModel;
import com.netease.cc.gift.model.GiftModel;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingFloatWindowView;
import com.netease.ccrlsdk.live.roomcontrollers.floatwin.widget.LivingToolSingleChatTextSwitcher;
import com.netease.ccrlsdk.live.roomcontrollers.roomchat.utils.interpreter.ChatLiveGameIconInterpreter;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomChatController extends BaseRecordLiveHandler {

    public ChannelMessageAdapter adapter;
    public LivingToolSingleChatTextSwitcher switcher;
    public ListView chatListView;

    /**
     * Latest row waiting for the single-line switcher; each new assignment replaces the previous
     * one, so only the newest row is kept.
     */
    public ChatMessage pendingChatMessage;
    public ChatMessage chat_total;

    public Handler handler;
    public TcpResponseHandler tcpHandler;

    public LiveRoomChatController() {
        new ArrayList<>();
        pendingChatMessage = null;
        chat_total = null;
        new LinkedBlockingQueue<>();
        // Bound to the main looper so that message 1 (new row) and message 2 (scroll request) are
        // handled on the UI thread.
        handler = new MessageHandler(this, Looper.getMainLooper());
        tcpHandler = new RoomMessageResponseHandler(this);
    }

    @Override
    public void onStart() {
        adapter = new ChannelMessageAdapter();
        // The cast assumes the node registered under this name is a RoomShareController; its
        // initial message becomes the first adapter row.
        RoomShareController minimizeController = (RoomShareController) findNode("roomcontrollers.RoomShareController");
        adapter.addMessage(minimizeController.getInitialMessage());
        // Each tag is paired with an sid/cid; RoomMessageResponseHandler checks the same pairs
        // again, so a change here must be made there too, and onStop cancels by the same tag
        // strings.
        TcpHelper.getInstance().recvBroadcast("TAG_CHAT_MSG_BC", (short) 515, (short) -32751, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_MERGE_BC", (short) -24377, (short) 1, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_GIFT_MSG_BC", (short) -24520, (short) 4, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_MSG_BC", (short) 535, (short) -32767, true, tcpHandler);
        TcpHelper.getInstance().recvBroadcast("TAG_LIVE_GAME_GIFT_MSG_BC", (short) 535, (short) -32766, true, tcpHandler);
    }

    @Override
    public void bindView(View paramView) {
        // The null check on switcher makes the binding run once; the adapter must already exist
        // from onStart.
        if (null == switcher) {
            switcher = paramView.findViewById(R.id.switcher_toolbar_single_chat);
            chatListView = paramView.findViewById(R.id.listview_toolbar_chat);
            chatListView.setAdapter(adapter);
            switcher.setOnMarqueeCompleteListener(new SingleChatCallback(this));
        }
    }

    @Override
    public void onStop(Intent paramIntent, boolean paramBoolean) {
        RoomChatState.setReleased(true);
        TcpHelper.getInstance().cancel("TAG_CHAT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_MERGE_BC");
        TcpHelper.getInstance().cancel("TAG_GIFT_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_MSG_BC");
        TcpHelper.getInstance().cancel("TAG_LIVE_GAME_GIFT_MSG_BC");
        // Drops every queued row and scroll request, so nothing posted before stop is handled
        // afterwards.
        handler.removeCallbacksAndMessages(null);
    }

    public void postMessage(ChatMessage message) {
        Message.obtain(handler, 1, message).sendToTarget();
    }

    /**
     * Keeps at most one scroll request queued: removeMessages(2) cancels any earlier one. True
     * sends it at once with a false payload; false delays it by 500 ms, so two false calls 300 ms
     * apart leave a single request firing 500 ms after the second call.
     */
    public final void scheduleScrollToBottom(boolean paramBoolean) {
        handler.removeMessages(2);
        if (paramBoolean) {
            Message.obtain(handler, 2, Boolean.valueOf(false)).sendToTarget();
            return;
        }
        handler.sendEmptyMessageDelayed(2, 500L);
    }

    /**
     * When the list is shown, the last row is selected; when it is hidden, the last row becomes
     * pending for the switcher and an immediate scroll is requested. Rows of type 16 are not made
     * pending. With an empty adapter i is -1, which skips the hidden branch.
     */
    @Override
    public void onChatListToggled(boolean paramBoolean) {
        int i;
        ChatMessage localChatMessage;
        if (adapter != null) {
            i = adapter.messages.size() - 1;
            if (paramBoolean) {
                if (chatListView.getSelectedItemPosition() != i) {
                    chatListView.setSelection(i);
                }
            } else if (i >= 0) {
                localChatMessage = (ChatMessage) chatListView.getAdapter().getItem(i);
                if ((localChatMessage != null) && (localChatMessage.type != 16)) {
                    this.pendingChatMessage = localChatMessage;
                    scheduleScrollToBottom(true);
                }
            }
        }
    }

    /**
     * RoomShareController is notified before the row is added. Without a floating window, the row
     * only goes into the adapter.
     */
    public final void addPublicMessage(ChatMessage newMessage) {
        Log.i("TAG_ROOM_MSG", "addPublicMessage ==> " + newMessage, false);
        RoomShareController localRhController = (RoomShareController) findNode("roomcontrollers.RoomShareController");
        if (localRhController != null) {
            localRhController.onPublicMessageAdded();
        }
        adapter.addMessage(newMessage);
        LivingFloatWindowView paramView = ResourceHelper.floatWindowView;
        if (paramView == null) {
            return;
        }

        if (paramView.enableChatList) {
            // The position passed is two past the last index (size 5 gives 6).
            chatListView.setSelection(adapter.messages.size() + 1);
        } else {
            // With chat turned off, the row is kept as pending but nothing is scheduled.
            if (!paramView.enableChat) {
                this.pendingChatMessage = newMessage;
                return;
            }
            // A delayed scroll is scheduled only when no marquee is running; during a marquee only
            // pendingChatMessage changes.
            boolean isNeedAutoStart = !switcher.isMarqueeRunning();
            this.pendingChatMessage = newMessage;
            if (isNeedAutoStart) {
                scheduleScrollToBottom(false);
            }
        }
    }

    /**
     * Reads each object in "msg": "129" becomes the nickname, "197" the icon URL and "4" the text,
     * with each CRLF turned into a space ("a\r\nb" becomes "a b"). A failed result is only logged.
     */
    public final void handleChatMsg(JsonData jsonData, boolean isEmo) {
        if (jsonData.success()) {
            JSONObject data = jsonData.mJsonData;
            JSONArray chatMessages = data.optJSONArray("msg");
            String iconUrl;
            if (chatMessages != null) {
                for (int i = 0; i < chatMessages.length(); i++) {
                    JSONObject itemObj = chatMessages.optJSONObject(i);
                    if (itemObj != null) {
                        String userName = itemObj.optString("129");
                        iconUrl = itemObj.optString("197");
                        String chatMsg = itemObj.optString("4");
                        String chatPic = itemObj.optString("5");
                        chatMsg = chatMsg.replaceAll("\r\n", " ");

                        ChatMessage message = new ChatMessage();
                        message.nickname = userName;
                        message.iconUrl = iconUrl;
                        // Field "99" holds a JSON string that is parsed and applied as decoration
                        // only when non-empty; "42" is handled the same way for the badge.
                        JSONObject decorationInfo = null;
                        String jsonStr99 = itemObj.optString("99");
                        if (StringUtil.isNotEmptyOrNull(jsonStr99)) {
                            decorationInfo = StringUtil.toJsonObject(jsonStr99);
                        }
                        if (decorationInfo != null) {
                            String decorationName = decorationInfo.optString("anchor_nick");
                            ChannelMessageUtils.applyDecoration(decorationInfo, message);
                        }
                        String badgeJson = itemObj.optString("42");
                        if (StringUtil.isNotEmptyOrNull(badgeJson)) {
                            JSONObject badgeObj = StringUtil.toJsonObject(badgeJson);
                            ChannelMessageUtils.applyPackBadge(badgeObj, message);
                        }
                        String photoInfoStr = itemObj.optString("37");
                        String photoInfo = itemObj.optString("38");
                        boolean hasCustomChatPic = false;
                        if (StringUtil.isNotEmptyOrNull(photoInfoStr)) {
                            hasCustomChatPic = true;
                        }
                        // A non-empty "37" replaces the text with the custom-emoji label.
                        // Otherwise the official-emoji label is used if officialEmoji is non-null
                        // after the steps above.
                        if (hasCustomChatPic) {
                            chatMsg = "[自定义表情]";
                        } else {
                            if (null != message.officialEmoji) {
                                chatMsg = "[官方表情]";
                            }
                        }
                        message.type = 0;
                        message.chatContent = ChannelMessageUtils.buildGameChatMessage(message, chatMsg);
                        Message.obtain(handler, 1, message).sendToTarget();
                    }
                }
            }
        } else {
            CLog.w("TAG_ROOM_MSG", StringUtils2.newBuilder("handleChatMessage error result = ").append(jsonData.optResultCode()).toString());
        }
    }

    /**
     * Reads data.msgs and skips entries whose "display" is not 1. A missing "data" or "msgs" ends
     * the call without posting anything.
     */
    public final void handleLiveGameGiftMsg(JsonData jsonData) {
        if (jsonData.success()) {
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            if (data == null) {
                return;
            }
            JSONArray msgs = data.optJSONArray("msgs");
            if (msgs == null) {
                return;
            }
            new ArrayList<>();
            int count = msgs.length();
            for (int i = 0; i < count; i++) {
                JSONObject msg = msgs.optJSONObject(i);
                if (msg != null) {
                    if (msg.optInt("display") == 1) {
                        ChatMessage message = new ChatMessage();
                        String fromNickFullText = msg.optString("from_nick");
                        // Nicknames longer than 14 characters are passed to truncate with 13; a
                        // nickname of exactly 14 characters is kept as it is.
                        if (fromNickFullText.length() > 14) {
                            fromNickFullText = StringUtil.truncate(fromNickFullText, 13);
                        }
                        String fromServer = msg.optString("from_server");
                        String gameType = msg.optString("game");
                        GiftMessageModel giftMessageModel = new GiftMessageModel();
                        giftMessageModel.saleId = msg.optInt("gift_id");
                        giftMessageModel.giftName = msg.optString("gift_name");
                        giftMessageModel.giftNum = msg.optInt("num");
                        // The lookup key is built from the game, "_" and the gift id. The picture
                        // is set only when the config map is loaded and holds that key.
                        String tmpKey = StringUtil.join(new String[]{gameType, "_", String.valueOf(giftMessageModel.saleId)});
                        GiftModel giftModel = null;
                        if (null != GiftConfigParser.giftModels) {
                            giftModel = GiftConfigParser.giftModels.get(tmpKey);
                        }
                        if (null != giftModel) {
                            giftMessageModel.giftPic = giftModel.picUrl;
                        }
                        message.type = 2;
                        // A show_type of 1 hides the game icon; any other value, including a
                        // missing one, shows the normal icon.
                        ChatLiveGameIconInterpreter.LiveGameIconType type = msg.optInt("show_type", 0) == 1 ? ChatLiveGameIconInterpreter.LiveGameIconType.HIDE : ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                        message.giftContent = ChannelMessageUtils.buildLiveGameGiftMessage(fromNickFullText, fromServer, giftMessageModel, true, type, false);
                        Message.obtain(handler, 1, message).sendToTarget();
                    }
                }
            }
        } else {
            CLog.w("TAG_ROOM_MSG", StringUtils2.newBuilder("handleGiftMsgMerge error result = ").append(jsonData.optResultCode()).toString());
        }
    }

    /**
     * Reads msgList; entries without a non-empty "7" are skipped. Field "4" has each CRLF removed
     * with no space left in its place, unlike chat text.
     */
    public final void handleLiveGameMsg(JsonData jsonData) {
        if (jsonData.success()) {
            JSONObject jsonObj = jsonData.mJsonData;
            JSONArray array = jsonObj.optJSONArray("msgList");
            if (array == null || array.length() == 0) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.optJSONObject(i);
                if (null != itemObj) {
                    String jsonStr7 = itemObj.optString("7");
                    if (!StringUtil.isNullOrEmpty(jsonStr7)) {
                        JSONObject jsObj7 = null;
                        try {
                            String msg = itemObj.optString("4", "").replaceAll("\r\n", "");
                            jsObj7 = new JSONObject(jsonStr7);
                            String nick = jsObj7.optString("nickname", "");
                            String server = jsObj7.optString("server", "");
                            int vipChatType = jsObj7.optInt("vip_chat_type");
                            boolean isVip = vipChatType == 1;
                            int showType = jsObj7.optInt("show_type", 0);
                            boolean isHideType = showType == 1;
                            // The icon is chosen by priority: HIDE wins over VIP, so show_type 1
                            // together with vip_chat_type 1 gives HIDE.
                            ChatLiveGameIconInterpreter.LiveGameIconType iconType = ChatLiveGameIconInterpreter.LiveGameIconType.NORMAL;
                            if (isHideType) {
                                iconType = ChatLiveGameIconInterpreter.LiveGameIconType.HIDE;
                            } else if (isVip) {
                                iconType = ChatLiveGameIconInterpreter.LiveGameIconType.VIP;
                            }
                            ChatMessage message = new ChatMessage();
                            message.type = 4;
                            message.liveGameContent = ChannelMessageUtils.buildLiveGameMessage(nick, server, msg, iconType, false);
                            Message.obtain(handler, 1, message).sendToTarget();
                        } catch (Exception e) {
                            CLog.e("TAG_ROOM_MSG", e);
                        }
                    }
                }
            }
        } else {
            CLog.w("TAG_ROOM_MSG", StringUtils2.newBuilder("handleGiftMsgMerge error result = ").append(jsonData.optResultCode()).toString());
        }
    }

    /**
     * Each entry of data.bc_list is parsed into its own gift row and posted in list order.
     */
    public final void handleBroadcastList(JsonData jsonData) {
        if (jsonData.success()) {
            JSONObject data = jsonData.mJsonData.optJSONObject("data");
            // A response without "data" is ignored, as in handleLiveGameGiftMsg.
            JSONArray array = data == null ? null : data.optJSONArray("bc_list");
            if (array != null && array.length() > 0) {
                for (int j = 0; j < array.length(); j++) {
                    ChatMessage message = ChannelMessageUtils.parseGameGiftMessage(array.optJSONObject(j), false);
                    postMessage(message);
                }
            }
        } else {
            CLog.w("TAG_ROOM_MSG", StringUtils2.newBuilder("handleGiftMsgMerge error result = ").append(jsonData.optResultCode()).toString());
        }
    }

    /**
     * The whole payload is parsed as a single gift row.
     */
    public final void handleGiftMsg(JsonData jsonData) {
        if (jsonData.success()) {
            ChatMessage message = ChannelMessageUtils.parseGameGiftMessage(jsonData.mJsonData, false);
            postMessage(message);
        } else {
            CLog.w("TAG_ROOM_MSG", StringUtils2.newBuilder("handleGiftMsgMerge error result = ").append(jsonData.optResultCode()).toString());
        }
    }
}
