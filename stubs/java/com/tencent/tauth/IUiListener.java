package com.tencent.tauth;

/** Stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves: a share's result. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
