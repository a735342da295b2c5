package com.valtetor.cloud.game.manager;

import android.view.View;
import android.widget.TextView;

import com.valtetor.cloud.game.R;

/**
 * The loading cover over the game: shown with a message, hidden when the game is up.
 */
public class LoadingHelper {

    private View cover;

    public LoadingHelper(View cover) {
        this.cover = cover;
    }

    public void show(String message) {
        if (cover == null) {
            return;
        }
        TextView text = cover.findViewById(R.id.tv_loading_msg);
        if (text != null) {
            text.setText(message);
        }
        cover.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
    }

    public void release() {
        cover = null;
    }
}
