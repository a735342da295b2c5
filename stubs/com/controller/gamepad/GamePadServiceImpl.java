// Stand-in for the downloaded cloud-play plugin: the on-screen gamePad service, without drawing.
// It keeps the chosen layout and mouse mode and calls the close callback when hidden.
package com.controller.gamepad;

import android.content.res.Resources;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;

import java.util.ArrayList;
import java.util.List;

public class GamePadServiceImpl {
    private final List<ProvideVirtualControlEntity> modes = new ArrayList<>();
    private ProvideVirtualControlEntity current;
    private OnGamePadFinishListener finishListener;
    private boolean hidden = true;
    private int mouseMode;

    public GamePadServiceImpl() {
        modes.add(new ProvideVirtualControlEntity(0, "gamepad"));
        modes.add(new ProvideVirtualControlEntity(1, "keyboard"));
        current = modes.get(0);
    }

    public void setResource(Resources resources, String pkg) {
    }

    public void loadControllerInfoAndDisplay(OnGamePadFinishListener listener) {
        finishListener = listener;
        hidden = false;
    }

    public void hideGamePad() {
        hidden = true;
        if (finishListener != null) {
            finishListener.onFinish();
        }
    }

    public boolean isHideGamePad() {
        return hidden;
    }

    public List<ProvideVirtualControlEntity> getSupportMode() {
        return modes;
    }

    public ProvideVirtualControlEntity getCurrentVirtualType() {
        return current;
    }

    public void setVirtualControlType(ProvideVirtualControlEntity entity) {
        current = entity;
    }

    public int getMouseMode() {
        return mouseMode;
    }

    public void setMouseMode(int mode) {
        mouseMode = mode;
    }
}
