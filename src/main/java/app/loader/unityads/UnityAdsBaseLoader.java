/*
 * Sets the network name "unityads" for every loader built on this base.
 */
package app.loader.unityads;

import com.talnero.ads.config.AdConfig;
import app.loader.base.LoaderBase;

public abstract class UnityAdsBaseLoader extends LoaderBase {

    public UnityAdsBaseLoader(AdConfig config) {
        super(config);
        this.networkName = "unityads";
    }
}
