package com.dh.mm.android;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0200c6;
    }
    public static final class id {
    }
    public static final class layout {
        public static final int main=0x7f03005f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
}
