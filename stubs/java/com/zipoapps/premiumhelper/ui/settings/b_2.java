// Stand-in for the com.zipoapps PremiumHelper SDK (not served here): the settings screen's configuration.
package com.zipoapps.premiumhelper.ui.settings;

public class b_2 {

    /** The settings screen configuration. */
    public static class a_2 {

        /** Builder of the default configuration. */
        public static class a_3 {
            public a_2 a() {
                return new a_2();
            }
        }
    }
}
