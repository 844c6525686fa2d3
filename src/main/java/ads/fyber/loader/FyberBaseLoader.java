/*
 * Shared parent that sets sdkName to "fyber" for the loaders that extend it.
 */
package ads.fyber.loader;

import ads.fyber.base.BaseAdLoader;
import com.talnero.ads.config.AdLoaderConfig;

public abstract class FyberBaseLoader extends BaseAdLoader {

    public FyberBaseLoader(AdLoaderConfig config) {
        super(config);
        sdkName = "fyber";
    }
}
