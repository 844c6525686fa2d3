/*
 * Maps a portal number to a factory instance created once when the class loads. getFactory returns
 * null for any portal not listed.
 */
package com.talnero.ads.interstitial.factories;

import java.util.HashMap;
import java.util.Map;

public class InterstitialFactories {
    private static Map<Integer, BaseInterstitialFactory> factories = new HashMap<>();

    static {
        // Portals 5 and 22, and likewise 2 and 4, get separate instances of the same class, so
        // they don't share bound views or ad fields.
        factories.put(5, new PartnerInterstitialFactory());
        factories.put(22, new PartnerInterstitialFactory());

        factories.put(2, new AdshonorInterstitialFactory());
        factories.put(4, new AdshonorInterstitialFactory());

        factories.put(3, new ThirdPartyInterstitialFactory());
        factories.put(7, new VastVideoInterstitial());
    }

    public static BaseInterstitialFactory getFactory(int portal) {
        if (factories != null) {
            return factories.get(portal);
        }
        else {
            return null;
        }
    }
}
