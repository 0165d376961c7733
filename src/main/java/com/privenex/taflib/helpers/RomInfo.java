package com.privenex.taflib.helpers;

import androidx.compose.runtime.e_2;

public final class RomInfo {
    public String name;
    public String version;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RomInfo{name=");
        sb.append(this.name);
        sb.append(", version=");
        return e_2.f(sb, this.version, "}");
    }
}
