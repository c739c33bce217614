package com.lanrilor.developer.doulongwan.interfaces;

/**
 * 网络请求回调。Java 接口：Kotlin 实现可用 String 或 String? 覆写
 */
public interface onResponseListener<T> {
    void onSuccess(T result);

    void onFail(T result);

    void onWarning(T result);

    void onError(int errCode, String error);
}
