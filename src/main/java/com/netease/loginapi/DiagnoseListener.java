package com.netease.loginapi;

/** Told when a diagnosis request is done, with its findings as JSON. */
public interface DiagnoseListener {
    void onDiagnosed(DiagnoseRequest request, String json);
}
