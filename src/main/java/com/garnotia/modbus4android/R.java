package com.garnotia.modbus4android;

public final class R {

    private R() {
        // no instance
    }

    /**
     * String values.
     */
    public static final class string {
        public static final int app_name = 0x7f0f0024;

        private string() {
            // no instance
        }
    }
}
