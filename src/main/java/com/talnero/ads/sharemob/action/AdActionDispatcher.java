package com.talnero.ads.sharemob.action;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a click's actions in order: the leading ones (the deep link), the priority ones (detail and
 * video pages), then the fallback ones (the ad's own action type). Each action that matches the ad
 * resolves its url and runs, the alternate way when the click allows direct actions; a success, or
 * a result without follow-up, ends the click, a failure goes on to the next matching action.
 */
public class AdActionDispatcher {
    private final List<AdAction> leadingActions = new ArrayList<>();
    private final List<AdAction> priorityActions = new ArrayList<>();
    private final List<AdAction> fallbackActions = new ArrayList<>();
    private ActionConfig actionConfig;

    public static List<AdAction> getLeadingActions() {
        return Arrays.asList(AdAction.ACTION_DEEPLINK);
    }

    public static List<AdAction> getPriorityActions() {
        return Arrays.asList(AdAction.ACTION_DETAIL_PAGE, AdAction.ACTION_WEB_VIDEO);
    }

    public static List<AdAction> getDefaultActions() {
        return Arrays.asList(AdAction.ACTION_APP, AdAction.ACTION_WEB, AdAction.ACTION_WEB_INTERNAL,
                AdAction.ACTION_SHAREIT_INTERNAL, AdAction.ACTION_OPERATE_APK, AdAction.ACTION_APP_DOWNLOAD);
    }

    /** The video landing page first, then the ad's own action. */
    public static List<AdAction> getVideoActions() {
        List<AdAction> actions = new ArrayList<>(getDefaultActions());
        actions.add(0, AdAction.ACTION_WEB_VIDEO);
        return actions;
    }

    public static List<AdAction> defaultActionHandlers() {
        return getDefaultActions();
    }

    public void reset() {
        leadingActions.clear();
        priorityActions.clear();
        fallbackActions.clear();
        actionConfig = null;
    }

    public void setLeadingActions(List<AdAction> actions) {
        leadingActions.addAll(actions);
    }

    public void setPriorityActions(List<AdAction> actions) {
        priorityActions.addAll(actions);
    }

    public void setFallbackActions(List<AdAction> actions) {
        fallbackActions.addAll(actions);
    }

    public void addActionHandlers(List<AdAction> actions) {
        fallbackActions.addAll(actions);
    }

    public void setActionConfig(ActionConfig actionConfig) {
        this.actionConfig = actionConfig;
    }

    public void execute(Context context, AdActionParams params, ActionListener listener) {
        dispatch(context, params, listener);
    }

    public void dispatch(Context context, AdActionParams params, ActionListener listener) {
        List<AdAction> actions = new ArrayList<>(leadingActions);
        actions.addAll(priorityActions);
        actions.addAll(fallbackActions);
        if (actionConfig != null && actionConfig.actions != null) {
            actions.retainAll(actionConfig.actions);
        }
        listener.onStart();
        next(context, params, listener, actions.iterator());
    }

    private void next(final Context context, final AdActionParams params, final ActionListener listener,
                      final Iterator<AdAction> actions) {
        while (actions.hasNext()) {
            final AdAction action = actions.next();
            if (!action.matches(params.placement, params.actionType)) {
                continue;
            }
            action.resolve(params.srcUrl, params.targetUrl, (resolved, url) -> {
                ActionResult result = !resolved ? new ActionResult.Builder(false).build()
                        : params.directEnabled ? action.executeAlt(context, params.placement, url, params)
                        : action.execute(context, params.placement, url, params);
                if (action == AdAction.ACTION_DEEPLINK) {
                    listener.onDeepLinkResult(result.success, true, url);
                }
                if (result.success || !result.followUp || (actionConfig != null && !actionConfig.fallbackEnabled)) {
                    listener.onResult(result.success, true, url, action.getType());
                } else {
                    next(context, params, listener, actions);
                }
            });
            return;
        }
        listener.onResult(false, false, params.targetUrl, AdAction.ACTION_NONE.getType());
    }

    /** A click's course; onActionStart and onActionResult are onStart and onResult under their other names. */
    public interface ActionListener {
        default void onStart() {
            onActionStart();
        }

        default void onActionStart() {
        }

        default void onResult(boolean success, boolean shouldStats, String url, int actionType) {
            onActionResult(success, shouldStats, url, actionType);
        }

        default void onActionResult(boolean success, boolean shouldStats, String url, int actionType) {
        }

        void onDeepLinkResult(boolean success, boolean shouldStats, String url);
    }
}
