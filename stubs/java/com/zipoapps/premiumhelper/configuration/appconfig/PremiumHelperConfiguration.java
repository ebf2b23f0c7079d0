// Stand-in for the com.zipoapps PremiumHelper SDK (not served here): the configuration handed to e_2.F.b.
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Application;

public class PremiumHelperConfiguration {
    public final Application application;
    public final boolean firstFlag;
    public final boolean secondFlag;

    PremiumHelperConfiguration(Application application, boolean firstFlag, boolean secondFlag) {
        this.application = application;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    /** Builder. */
    public static class a_2 {
        private final Application application;
        private final boolean firstFlag;
        private boolean secondFlag;

        public a_2(Application application, boolean firstFlag) {
            this.application = application;
            this.firstFlag = firstFlag;
        }

        public a_2 b(boolean value) {
            this.secondFlag = value;
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration(application, firstFlag, secondFlag);
        }
    }
}
