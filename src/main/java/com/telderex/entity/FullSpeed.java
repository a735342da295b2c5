/*
 * Holds an int toggle (1 in the sample) and a background image string, with getters, setters and
 * toString. toggle starts at 0 and backgroundImage at null until set.
 */
package com.telderex.entity;

public class FullSpeed {
    /**
     * toggle : 1
     */

    private int toggle;
    private String backgroundImage;

    public int getToggle() {
        return toggle;
    }

    public void setToggle(int toggle) {
        this.toggle = toggle;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    @Override
    public String toString() {
        return "FullSpeed{" +
                "toggle=" + toggle +
                ", backgroundImage='" + backgroundImage + '\'' +
                '}';
    }
}
