package com.zenvivik.flipbounce.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int androidnotificationicon = 0x7f06000e;

        private drawable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f120000;

        private xml() {
        }
    }
}
