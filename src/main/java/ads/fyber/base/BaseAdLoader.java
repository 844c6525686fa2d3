package ads.fyber.base;

import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdLoaderConfig;

/**
 * The Fyber loaders' base: their member names are AdLoader's own.
 */
public abstract class BaseAdLoader extends AdLoader {
    public BaseAdLoader(AdLoaderConfig config) {
        super(config);
    }
}
