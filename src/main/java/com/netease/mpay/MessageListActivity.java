/*
 * Shows the user's message mailbox. It first asks MessageHistoryTask for locally held history with
 * preferLocal; if that fails for any reason other than a logout error, it repeats the request
 * against the remote source. A non-null success goes to showMessages, which replaces the whole
 * content view with either an empty-mailbox screen or a list bound through setupMessageList.
 * Tapping a row marks it read, refreshes the adapter and opens the detail screen with request code
 * 0, the code onActivityResult checks. Logout errors and Alipay results both lead to
 * launchLoginIfNeeded.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.UserMessage;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.AlipayResultIntent;
import com.netease.mpay.intent.CallbackIntent;
import com.netease.mpay.intent.MessageDetailIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.task.MessageHistoryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.Alerters;
import com.netease.mpay.widget.ListViewHelper;
import com.netease.mpay.widget.image.ImageLoader2;
import com.netease.mpay.widget.sound.SoundBox;

import java.util.ArrayList;
import java.util.Date;

/**
 * Wraps a host FragmentActivity, and params is always cast to CallbackIntent because createArgs
 * builds one from the launching intent.
 */
public class MessageListActivity extends AbstractTitleActivity {

    /**
     * Set in onCreate before either history task starts, so initTitleBar and the row binder can
     * read strings and dimensions from it.
     */
    private Resources resources;
    private Alerters dialog;

    public MessageListActivity(FragmentActivity activity) {
        super(activity);
    }

    private ListView messageList;
    /**
     * Created only by setupMessageList; openMessageDetail refreshes it, which is reached only from
     * row clicks, so the adapter exists by then.
     */
    private ListViewHelper.ListAdapterHolder<UserMessage> messageAdapter;

    private void setupMessageList(final AdapterView<ListAdapter> listView, ArrayList<UserMessage> messages) {
        // Icons are loaded as a square of this pixel size, taken from the 40 dimension resource.
        final int iconSize = resources.getDimensionPixelSize(R.dimen.netease_mpay__ic_40);
        ListViewHelper.ItemBinders.ItemBinder<UserMessage> messageBinder = new ListViewHelper.ItemBinders.ItemBinder<UserMessage>() {
            @Override
            public void bindItem(View view, UserMessage item, int pos) {
                // The message logo serves as both the placeholder while loading and the image on
                // error, so a row never shows a blank icon slot.
                new ImageLoader2(item.iconUrl, iconSize, iconSize ).setErrorResId(R.drawable.netease_mpay__ic_message_logo).setPlaceholderResId(R.drawable.netease_mpay__ic_message_logo).load(MessageListActivity.this.activity.getApplicationContext(), ((CallbackIntent) params).getGameId(), view.findViewById(R.id.netease_mpay__login_message_insect));
                ((TextView) view.findViewById(R.id.netease_mpay__login_message_title)).setText(item.title);
                ((TextView) view.findViewById(R.id.netease_mpay__login_message_abstract)).setText(item.summary);
                ((TextView) view.findViewById(R.id.netease_mpay__login_message_date)).setText(DateFormat.format("yyyy-MM-dd", new Date(item.time)).toString());
                ImageView messageNew = view.findViewById(R.id.netease_mpay__login_tool_new);
                // readStatus 0 shows the new badge; 1 hides it with INVISIBLE, which keeps its
                // layout space. Any other value leaves the badge as the reused row view last had
                // it.
                switch ((item).readStatus){
                    case 0:
                        messageNew.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        messageNew.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        messageAdapter = new ListViewHelper.ListAdapterHolder<UserMessage>(activity, listView, messages, R.layout.netease_mpay__login_game_message_item, messageBinder);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item may be null, which openMessageDetail simply ignores; the sound below
                // still plays.
                UserMessage item = (UserMessage) listView.getItemAtPosition(position);
                openMessageDetail(item);
                SoundBox.getInstance().play(1);
            }
        });
    }

    private void openMessageDetail(UserMessage message) {
        if(message == null){
            return;
        }
        // The read flag is changed only in the in-memory item, and the adapter refresh hides the
        // badge before the detail screen opens.
        message.readStatus = 1;
        messageAdapter.getAdapter().notifyDataSetChanged();
        // Request code 0 is the case that onActivityResult handles.
        ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.UserMessageDetailActivity, new MessageDetailIntent(((CallbackIntent) params).getSource(), message.id), null, 0);
    }

    private void showMessages(ArrayList<UserMessage> messages) {
        // setContentView replaces every view, so the title bar is set up again after each layout
        // swap.
        if(messages == null || messages.isEmpty()){
            activity.setContentView(R.layout.netease_mpay__login_game_message_empty_list);
            initTitleBar();
            TextView emptyTips = activity.findViewById(R.id.netease_mpay__return_tips);
            // The empty-mailbox tip is filled from a template that includes the current game's
            // title.
            emptyTips.setText(PhoneUtils.getGameTitle(activity, ((CallbackIntent) params).getGameId(), R.string.netease_mpay__set_empty_mailbox_guide_template));
            return;
        }

        activity.setContentView(R.layout.netease_mpay__login_game_message_list);
        initTitleBar();
        messageList = activity.findViewById(R.id.netease_mpay__login_game_message_list);
        setupMessageList(messageList, messages);
    }

    private void initTitleBar() {
        setCloseVisible(true);
        setBackVisible(true);
        setTitle(resources.getString(R.string.netease_mpay__set_mailbox));
    }

    private void launchLoginIfNeeded() {
        // With the network available nothing happens. Without it, the screen finishes and returns
        // an AlipayResultIntent result.
        if (!isNetworkAvailable()) {
            new AlipayResultIntent().finishWithResult(activity);
        }
    }

    @Override
    protected CallbackIntent createArgs(Intent intent) {
        return new CallbackIntent(intent);
    }

    @Override
    void onBackClick() {
        // Back finishes with no result, while close returns a ReloadIntent.
        activity.finish();
    }

    @Override
    void onCloseClick() {
        new ReloadIntent().finishWithResult(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResultHandler resultIntent) {
        // The base handling runs first; only request code 0 is then checked here.
        super.onActivityResult(requestCode, resultCode, intent, resultIntent);
        switch (requestCode) {
            case 0: {
                if(resultIntent instanceof AlipayResultIntent){
                    launchLoginIfNeeded();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = activity.getResources();
        dialog = new Alerters(activity);



        // Local history is tried first. A null success result changes nothing on screen, so no
        // layout is set in that case.
        new MessageHistoryTask(activity, ((CallbackIntent) params).getGameId(), ((CallbackIntent) params).getChannel(), MessageHistoryTask.FetchType.FETCH_HISTORY_LOCAL, new ResultCallback2<ArrayList<UserMessage>>() {

            @Override
            public void onSuccess(ArrayList<UserMessage> messages) {
                if(messages != null){
                    showMessages(messages);
                }
            }

            @Override
            public void onError(ErrorCode errCode, String message) {
                if (errCode == ErrorCode.ERR_LOGOUT) {
                    launchLoginIfNeeded();
                    return;
                }
                // Any failure other than logout falls back to fetching the same game and channel
                // history from the remote source.
                new MessageHistoryTask(activity, ((CallbackIntent) params).getGameId(), ((CallbackIntent) params).getChannel(), MessageHistoryTask.FetchType.FETCH_HISTORY_REMOTE, new ResultCallback2<ArrayList<UserMessage>>() {
                    @Override
                    public void onSuccess(ArrayList<UserMessage> messages) {
                        if(messages != null){
                            showMessages(messages);
                        }
                    }

                    @Override
                    public void onError(ErrorCode errCode, String message) {
                        if (errCode == ErrorCode.ERR_LOGOUT) {
                            launchLoginIfNeeded();
                            return;
                        }
                        // If the remote fetch also fails, an empty list is shown, so the user sees
                        // the empty-mailbox screen instead of a blank one.
                        showMessages(new ArrayList<UserMessage>());
                    }
                }).execute();
            }
        }).preferLocal().execute();
    }
}
