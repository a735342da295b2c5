/*
 * An abstract, non-cancellable agreement dialog whose subclasses decide what agreeing or
 * disagreeing does. onCreate sizes the dialog to 73% of the screen width, reads the protocol list
 * from ProtocolHelper and adds one tappable link for each entry that has both a name and a URL.
 * Tapping a link opens that URL in a new WebViewDialog on top. The confirm and cancel buttons each
 * dismiss the dialog and then call onAgree or onDisagree. When the list is null or empty, the
 * buttons get no listeners and agreement is taken automatically.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.i.a.a.k.ProtocolHelper;

import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.mvp.model.entity.ProtocolBean;

import java.util.List;

/**
 * 用户协议弹窗
 */
public abstract class ProtocolDialog extends Dialog {

  public TextView confirmButton;
  public TextView cancelButton;

  public ProtocolDialog(Context context) {
    super(context, 2131428208);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131296710);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    // 设置dialog宽高
    int width = ScreenUtils.getScreenWidth() * 73 / 100;
    // The multiplication happens before the integer division, so a 1080-pixel-wide screen gives
    // 1080 * 73 / 100 = 788 pixels; the height follows the content.
    getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    cancelButton = findViewById(R.id.tv_button1);
    confirmButton = findViewById(R.id.tv_button2);

    LinearLayout llContent = findViewById(R.id.ll_content);
    List<ProtocolBean> protocols = ProtocolHelper.getProtocols();
    // With no protocols to show, it counts as agreement: the dialog closes and onAgree runs
    // without waiting for the user. dismiss does nothing until show has put the dialog up, so
    // both run once it has.
    if (protocols == null || protocols.isEmpty()) {
      getWindow().getDecorView().post(new Runnable() {
        @Override
        public void run() {
          dismiss();
          onAgree();
        }
      });
    } else {
      // An entry missing either a name or a URL is skipped without notice, so the content can hold
      // fewer links than there are protocols, or none at all.
      for (ProtocolBean protocol : protocols) {
        if (TextUtils.isEmpty(protocol.getName())) {
          continue;
        }
        if (TextUtils.isEmpty(protocol.getUrl())) {
          continue;
        }
        TextView linkView = createLinkView(protocol);
        llContent.addView(linkView);
      }

      confirmButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // dismiss comes before the callback in both buttons, so onAgree and onDisagree run with
          // this dialog already closing.
          dismiss();
          onAgree();
        }
      });

      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
          onDisagree();
        }
      });
    }
  }

  /**
   * Builds one link row: the protocol name at 14sp in a fixed color, wrap-sized, 6dp below the
   * view above it. The click handler reads the URL from the protocol only when the row is tapped.
   */
  public final TextView createLinkView(ProtocolBean protocol) {
    TextView linkView = new TextView(getContext());
    linkView.setText(protocol.getName());
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    params.topMargin = SizeUtils.dp2px(6f);
    linkView.setLayoutParams(params);
    linkView.setTextColor(ColorUtils.getColor(2130969140));
    linkView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    linkView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showWebPage(protocol.getUrl());
      }
    });
    return linkView;
  }

  /**
   * 显示webview
   */
  public final void showWebPage(String url) {
    // Each tap creates and shows a separate WebViewDialog on this dialog's context.
    WebViewDialog dialog = new WebViewDialog(this.getContext(), url);
    dialog.show();
  }

  /**
   * 不同意
   */
  public abstract void onDisagree();

  /**
   * 同意
   */
  public abstract void onAgree();
}
