/*
 * Mutable holder for a name and version, both null until set. toString renders them as
 * RomInfo{name=..., version=...}.
 */
package com.privenex.taflib.helpers;

public final class RomInfo {
    public String name;
    public String version;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("RomInfo{name=");
        sb.append(this.name);
        sb.append(", version=");
        sb.append(this.version);
        sb.append("}");
        return sb.toString();
    }
}
