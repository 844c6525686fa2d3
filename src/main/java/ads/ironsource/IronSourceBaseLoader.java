/*
 * Shared parent of the IronSource loaders; its constructor sets source to "ironsource" after
 * BaseLoader's setup.
 */
package ads.ironsource;

import ads.mediation.base.BaseLoader;

import com.talnero.ads.config.AdConfig;

public abstract class IronSourceBaseLoader extends BaseLoader {

    IronSourceBaseLoader(AdConfig config) {
        super(config);
        source = "ironsource";
    }
}
