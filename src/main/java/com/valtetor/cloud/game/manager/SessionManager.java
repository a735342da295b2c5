package com.valtetor.cloud.game.manager;

/**
 * Whether the user is logged in to the cloud game in this process.
 */
public final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();
    private volatile boolean loggedIn;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
