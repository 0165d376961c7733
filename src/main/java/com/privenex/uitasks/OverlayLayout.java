package com.privenex.uitasks;

public enum OverlayLayout {
    DEFAULT,
    ERROR;
}
