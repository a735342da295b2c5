package com.privilin.hmcp.listeners;

/**
 * Hears the service's answers to a play request: the instance got, the access socket's messages,
 * and a failure to show as a retry prompt.
 */
public interface HmcpSaasRequestListener {
    void onGetCloudServiceSuccess(String cloudId, boolean isNeedShowToast, String resolutionId, int opType);

    void handleMessage(String messageJson);

    void showRetryPrompt(String tag, String errorCode, String errorMsg);
}
