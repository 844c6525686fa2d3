/*
 * IntentItem preset to a fixed deep-link URL that carries the cached id from AssistantHelper.
 * Params can still replace jumpUrl, since IntentItem keeps the preset only when the key is absent.
 */
package assistant.item;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantHelper;

public class MoreItem extends IntentItem {

    public MoreItem() {
        sort = 2;
        key = "2";
        iconRes = R.drawable.at_item_more;
        titleRes = R.string.at_more;
        uid = "2";

        jumpUrl = new StringBuilder().append("shareits://gameshare/8?inner_func_type=28&main_tab_name=navi_game&channel_id=game&portal=atsdk_")
                .append(AssistantHelper.getCachedId())
                .toString();
    }

}
