/*
 * Pairs the top-level GLProtoResult with an optional typed payload, which the one-argument
 * constructor leaves null.
 */
package com.netease.glfacedetect.http.result;

/**
 * Desc: 开放接口指定的统一返回
 * <br/>
 */

public class GLResult<T> {

    private final GLProtoResult result;
    private final T specific;

    public GLResult(GLProtoResult result) {
        this(result,null);
    }

    public GLResult(GLProtoResult result, T specific) {
        this.result = result;
        this.specific = specific;
    }

    public final GLProtoResult getResult() {
        return result;
    }

    public final T getSpecific() {
        return specific;
    }
    /**
     * A null result is reported as a network failure and never as a success.
     */
    public boolean isNerWorkFail(){
       return getResult()!=null ? getResult().isNerWorkFail(): true;
    }
    public boolean isSuccess(){
        return getResult()==null? false: getResult().isSuccess();
    }
}
