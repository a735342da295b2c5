package com.netease.mpay.aas.origin.request;

/**
 * The anti-addiction server's answer to a client query: whether to guide the player and the
 * player's age range. aasGuide tells what to do with the running anti-addiction (0 keep, 1 close,
 * 2 restart); for the real-name check, a known age range means the real name is done, subcode 4
 * that the account is blocked, and any other guide value is the action the player is guided to.
 */
public class ClientQueryResponse extends AasStatusResponse {
    public int aasGuide;
    public int ageRange;

    public boolean isDone() {
        return ageRange > 0;
    }

    public boolean isBlocked() {
        return subcode == 4;
    }

    public boolean isGuide() {
        return aasGuide != 0;
    }

    public int getAction() {
        return aasGuide;
    }
}
