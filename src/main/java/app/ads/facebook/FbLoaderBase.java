/*
 * Sets SDK name "fb" and source type 6 for every Facebook loader subclass.
 */
package app.ads.facebook;

import com.talnero.ads.config.AdLoaderConfig;
import app.ads.base.BaseAdLoader;

public abstract class FbLoaderBase extends BaseAdLoader {

    FbLoaderBase(AdLoaderConfig loaderContext) {
        super(loaderContext);
        sdkName = "fb";
        sourceType = 6;
    }
}
