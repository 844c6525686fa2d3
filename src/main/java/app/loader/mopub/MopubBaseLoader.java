package app.loader.mopub;

import com.talnero.ads.config.AdConfig;

import app.loader.base.LoaderBase;

/**
 * The MoPub loaders' base.
 */
public abstract class MopubBaseLoader extends LoaderBase {
    public MopubBaseLoader(AdConfig config) {
        super(config);
        networkName = "mopub";
    }
}
