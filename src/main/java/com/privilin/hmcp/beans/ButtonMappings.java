package com.privilin.hmcp.beans;

/**
 * Gamepad buttons mapped to touch points on the instance's screen.
 */
public class ButtonMappings {
    public PointCoord buttonA, buttonB, buttonX, buttonY, buttonUp, buttonDown, buttonLeft, buttonRight, buttonL1, buttonL2, buttonR1, buttonR2, buttonDirection, trackBallL, trackBallR;
    public int buttonFn;
}
