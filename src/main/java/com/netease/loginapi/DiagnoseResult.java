package com.netease.loginapi;

/** Where a diagnosis request's findings are collected. */
public class DiagnoseResult {
    public final DiagnoseInfo info = new DiagnoseInfo();
}
