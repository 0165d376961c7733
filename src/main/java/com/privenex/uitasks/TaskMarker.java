package com.privenex.uitasks;

public interface TaskMarker {
}
