// Stand-in for the downloaded cloud-play plugin: a gamePad controller layout.
package com.controller.input.virtualController.entity;

public class ProvideVirtualControlEntity {
    private int mode;
    private String name;

    public ProvideVirtualControlEntity() {
    }

    public ProvideVirtualControlEntity(int mode, String name) {
        this.mode = mode;
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
