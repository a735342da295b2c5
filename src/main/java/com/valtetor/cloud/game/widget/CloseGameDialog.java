/*
 * Dialog that lists the uids from MultiOpenManager's list as numbered buttons and reports which
 * uid to open and which uids to delete. onCreate finds the current uid's position and builds
 * one-based labels for every entry; for close type 2 it drops the current entry's label. When a
 * button is clicked, its label is mapped back to a uid. Type 1 keeps the chosen uid and deletes
 * all others, while type 2 deletes the current uid. The listener is called before dismissing, and
 * the exit button only dismisses.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import lib.common.android.util.EventReporter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;


import com.valtetor.cloud.game.mvp.model.config.GameConfig;
import com.valtetor.cloud.game.utils.MultiOpenManager;

import com.valtetor.cloud.game.R;

import java.util.ArrayList;
import java.util.List;

public class CloseGameDialog extends Dialog
    implements View.OnClickListener {

  public static final int DEFAULT_TYPE = 0;
  public Context context;
  public TextView closeButton;
  public int closeType;
  public OnCloseListener listener;
  /**
   * Position of the current uid in the multi-open list; it stays 0 if the current uid is not in
   * the list.
   */
  public int selectedIndex;

  public interface OnCloseListener {
    /**
     * 退出游戏，保留当前游戏
     * @param openUid 当前游戏
     * @param deleteUids 删除的游戏
     */
    void onCloseConfirm(String openUid, List<String> deleteUids);
  }

  public CloseGameDialog(Context context, int closeType, OnCloseListener listener) {
    super(context, R.style.MicroClientTransparentDialog);
    this.context = context;
    this.closeType = closeType;
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.micro_client_dialog_close_game);
    EventReporter.register(this);
    getWindow().setDimAmount(0.6f);
    setCancelable(false);
    TextView tvMsg = findViewById(R.id.message_view);
    closeButton = findViewById(R.id.cancel_button);
    closeButton.setOnClickListener(this);
    closeButton.setText(StringUtils.getString(R.string.exit_game_button_text));
    GridLayout glGame = findViewById(R.id.gv_multiopen_list);
    List<String> multiOpenUidList = MultiOpenManager.getInstance().getUidList();
    if (multiOpenUidList != null ) {
      LogUtils.dTag("--UID", "--multi open CloseGameDialog multiOpenUidList== " + multiOpenUidList.toString());
    }
    // 计算当前UID
    selectedIndex = 0;
    String currentUid = GameConfig.getInstance().getCurrentUid();
    List<String> gameList = new ArrayList<>();
    for (int i = 0; i < multiOpenUidList.size(); i++) {
      if (currentUid.equals(multiOpenUidList.get(i))) {
        selectedIndex = i;
      }
      // Labels are one-based positions in the uid list: for example, uids [a, b, c] give the
      // labels "1", "2", "3".
      gameList.add(String.valueOf(i + 1));
    }
    List<String> deleteUidList = new ArrayList<>();
    if (closeType == 1) {
      tvMsg.setText(StringUtils.getString(R.string.choice_keep_game_msg));
    } else if (closeType == 2) {
      tvMsg.setText(StringUtils.getString(R.string.choice_restore_game_msg));
      // 移除当前游戏
      gameList.remove(selectedIndex);
    }
    for (int i = 0; i < gameList.size(); i++) {
      final String item = gameList.get(i);
      // Every item is created selected, so every label is shown at 14sp.
      TextView itemView = createItemView(context, item, true);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Label "3" parses to 3, and the uid is looked up through MultiOpenManager at index 2
          // instead of being read from the list above.
          int clickItem = Integer.parseInt(item);
          String openUid = MultiOpenManager.getInstance().getUid(clickItem - 1);
          if (getCloseType() == 1) {
            // 保留当前游戏，删除其他游戏
            deleteUidList.addAll(multiOpenUidList);
            // Takes the kept uid out once, leaving every other entry for deletion.
            deleteUidList.remove(openUid);
          } else if (getCloseType() == 2) {
            // 删除当前游戏
            deleteUidList.add(currentUid);
          }
          if (getListener() != null) {
            getListener().onCloseConfirm(openUid, deleteUidList);
          }
          dismiss();
        }
      });
      setItemMargin(itemView, i, glGame.getColumnCount());
      glGame.addView(itemView);
    }
  }

  public final TextView createItemView(Context context, String item, boolean isSelected) {
    TextView view = (TextView) View.inflate(context, R.layout.micro_client_item_multi_open_game, null);
    view.setText(item);
    GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
    layoutParams.height = SizeUtils.dp2px(28.0F);
    layoutParams.rightMargin = SizeUtils.dp2px(10.0F);
    view.setLayoutParams(layoutParams);
    view.setSelected(isSelected);
    updateTextSize(view);
    return view;
  }

  /**
   * Items in the first row (position below the column count) get no top margin, and later rows get
   * 10dp; with 3 columns, for example, the margin starts at position 3.
   */
  public final void setItemMargin(final View itemView, final int position, final int spanCount) {
    if (position < spanCount) {
      return;
    }
    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) itemView.getLayoutParams();
    layoutParams.topMargin = SizeUtils.dp2px(10.0F);
    itemView.setLayoutParams(layoutParams);
  }

  public final void updateTextSize(TextView itemView) {
    if (itemView.isSelected()) {
      itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    } else {
      itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  @Override
  public void onClick(View v) {
    // Closing with the exit button calls no listener and deletes nothing.
    if (v.getId() == R.id.cancel_button) {
      dismiss();
    }
  }

  private int getCloseType() {
    return closeType;
  }

  private OnCloseListener getListener() {
    return listener;
  }
}
