package com.privenex.uitasks;

public interface OverlayListener {

    void onShown();
    void onHidden();
    void onPreShow();
    void onPreHide();
    void onShowFailed();
    void onCloseClicked();
}
