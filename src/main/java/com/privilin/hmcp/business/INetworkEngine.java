package com.privilin.hmcp.business;

/**
 * Runs the SDK's HTTP requests.
 */
public interface INetworkEngine<T> {
    void getRequest(T request);
}
