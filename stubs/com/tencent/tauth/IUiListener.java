// Stand-in for the QQ open SDK (not on Maven Central): receives the login's answer.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
