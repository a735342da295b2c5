package com.valtetor.cloud.game.mvp.model.entity;

/**
 * One protocol the user agrees to: its title and the page that shows it.
 */
public class ProtocolBean {

    private final String name;
    private final String url;

    public ProtocolBean(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
