/*
 * Holds the reputation service's web content categories in a class that cannot be instantiated.
 */
package com.telteno.ms.reputation;

import java.util.Locale;

/**
 * Reputation service constants.
 */
public final class OrspCommon {
    private OrspCommon() {
    }

    /**
     * Web content categories; categoryName is the name in lower case.
     */
    public enum OrspCategory {
        ADULT, DRUGS, ALCOHOL_AND_TOBACCO, ABORTION, CULTS, DISTURBING, OCCULTS, SELFHARM, GAMBLING, HACKING, ILLEGAL, WAREZ,
        VIOLENCE, HATE, DATING, SHOPPING, AUCTIONS, WEAPONS, MILITARY, NEWS, BLOGS, CHAT, FORUM, SOCIAL_NETWORKING, UNKNOWN;

        /**
         * Locale.US makes the lowering independent of the device locale, so HACKING gives
         * "hacking" even under a Turkish locale, and ALCOHOL_AND_TOBACCO gives
         * "alcohol_and_tobacco".
         */
        public final String categoryName = name().toLowerCase(Locale.US);
    }
}
