package com.privenex.uitasks;

public enum OverlayMode {
    PROGRESS,
    SLEEP,
    ERROR,
}
