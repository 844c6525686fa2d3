package extension.ad.source;

/**
 * Names of ad sources.
 */
public final class AdshonorData {
    public static final String AD_SOURCE_ADMOB_NATIVE = "admob-native";
    public static final String AD_SOURCE_ADMOB_INTERSTITIAL_NATIVE = "admob-interstitial-native";
    public static final String AD_SOURCE_ADMOBITL_NATIVE = "admobitl-native";
    public static final String AD_SOURCE_ADMOB_INTERSTITIAL_MOBFOX = "admob-interstitial-mobfox";
    public static final String AD_SOURCE_ADMOB_INTERSTITIAL_TEST = "admob-interstitial-test";
    public static final String AD_SOURCE_ADMOB_INTERSTITIAL_GENM = "admob-interstitial-genm";
    public static final String AD_SOURCE_ADMOB_OTHER = "admob-other";

    private AdshonorData() {
    }
}
