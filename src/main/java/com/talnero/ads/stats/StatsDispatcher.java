/*
 * Fans statistics calls out to each registered StatsProvider, filtering each call by the
 * provider's sampled or realtime flag. A lazily built singleton holds the provider list, which
 * this code fills once with a single AdcsStatsProvider and never changes. The send, record and
 * session methods hand their provider loop to a TaskHelper.NamedTask, either directly or through a
 * helper. Some first make a random roll that drops the call, such as 1 in 100 or 1 in 10. The
 * "once" variants add a PrefStore flag keyed by event id and skip any id whose flag is already
 * set; isOnceEventSent reads the same flag.
 */
package com.talnero.ads.stats;

import android.content.Context;

import com.talnero.common.util.Registry;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.settings.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Statistic dispatcher for all providers
 */
public final class StatsDispatcher {
    /**
     * Volatile so that the double-checked read in getInstance sees a fully built dispatcher from
     * any thread.
     */
    private static volatile StatsDispatcher instance = null;

    public static final int DEFAULT_SAMPLE_RATE = 10;
    /**
     * Assigned only by the constructor. The list that getInstance builds has exactly one element
     * and is never exposed, so every loop below visits that one AdcsStatsProvider.
     */
    private List<StatsProvider> providers = null;

    private StatsDispatcher(List<StatsProvider> providers) {
        this.providers = providers;
    }

    /**
     * First use needs Registry.getContext() to be available, since the only provider is built
     * from it.
     */
    private static StatsDispatcher getInstance() {
        if (instance == null) {
            synchronized (StatsDispatcher.class) {
                if (instance == null) {
                    Logger2.debug("AD.Adcs.Stats", "Stats inited");
                    List<StatsProvider> providers = new ArrayList<>();
                    // Built with no appId, realtime false and sampled true. Those two flags decide
                    // which of the loops below call it.
                    providers.add(new AdcsStatsProvider(Registry.getContext(), null, false, true));
                    instance = new StatsDispatcher(providers);
                }
            }
        }
        return instance;
    }

    public static void dispatchEvent(Context context, final String id) {
        StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
        // Unlike the methods below, this loop runs on the caller's thread without a TaskHelper
        // task, and it ignores the sampled and realtime flags.
        for (StatsProvider provider : statsDispatcher.providers) {
            provider.sendEvent(context, id);
        }
    }

    public static boolean dispatchEventToProvider(Context context,
                                                  Class<?> providerClass, String id) {
        // Only asks the first provider of the given class whether the event is enabled. Nothing is
        // sent, and no matching provider yields false.
        final StatsProvider provider = getInstance().providers.stream().filter(providerClass::isInstance).findFirst().orElse(null);
        if (provider != null) {
            return provider.isEventEnabled(context, id);
        }
        return false;
    }

    public static boolean dispatchEventIfPresent(Context context,
                                                 Class<?> providerClass, String id) {
        // A matching provider whose count is 0 is skipped and the search goes on. The first match
        // with a positive count gets the event, and the result says whether its count is still
        // above 0 afterwards: a count of 1 before and 0 after returns false.
        for (StatsProvider provider : getInstance().providers) {
            if (providerClass.isInstance(provider)) {
                int count = provider.getEventCount(context);
                Logger2.debug("AD.Adcs.Stats", "dispatchLenovo: event count = "
                        + count);
                if (count > 0) {
                    provider.sendEvent(context, id);
                    return provider.getEventCount(context) > 0;
                }
            }
        }
        return false;
    }

    public static void flushAll() {
        StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
        for (StatsProvider provider : statsDispatcher.providers) {
            // Runs synchronously and flushes only providers flagged as sampled.
            if (provider.isSampled()) {
                provider.flush();
            }
        }
    }

    /**
     * Passes with probability 1/rate: a rate of 100 succeeds on one draw in a hundred.
     */
    public static boolean shouldSample(int rate) {
        return StatsDispatcher.rollSample(1, rate);
    }

    /**
     * Draws from 0 to rand-1 and passes when the draw is below numerator, so the chance is
     * numerator/rand. For example, numerator 3 with rand 10 passes on 0, 1 or 2, which is 30%. A
     * numerator at or above rand always passes, and a rand of 0 or less makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public static boolean rollSample(int numerator, int rand) {
        return new Random().nextInt(rand) < numerator;
    }

    public static void onResumeSession(final Context context) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    // Session start and end, and recordGlobalInfo below, go only to providers
                    // flagged realtime, not to sampled ones.
                    if (provider.isRealtime()) {
                        provider.onResumeSession(context);
                    }
                }
            }
        });
    }

    public static void onPauseSession(final Context context) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isRealtime()) {
                        provider.onPauseSession(context);
                    }
                }
            }
        });
    }

    public static void recordGlobalInfo(final Context context, final HashMap<String, String> info) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isRealtime()) {
                        provider.recordGlobalInfo(context, info);
                    }
                }
            }
        });
    }

    /**
     * Sends an event to each sampled provider.
     */
    public static void sendEvent(final Context context, final String id) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    // Event-recording methods reach only providers flagged sampled. This differs
                    // from the realtime filter used by the session and global-info calls above.
                    if (provider.isSampled()) {
                        provider.recordEvent(context, id);
                    }
                }
                // The log line is written once per call after the loop, however many providers
                // matched.
                Logger2.info("AD.Adcs.Stats", "onEvent(): " + id);
            }
        });
    }

    /**
     * Send event with probability of 1/100
     *
     * @param context {@link Context}
     * @param id      {@link String}
     * @see #sendRandomEvent(Context, String, int)
     */
    public void sendSampledEvent(final Context context,
                                 final String id) {
        int rand = 100;
        sendRandomEvent(context, id, rand);
    }

    /**
     * Send event with probability of 1/sample rate
     * For example, it's like 1/10 probability if rate is set to 10
     *
     * @param context {@link Context}
     * @param id      {@link String}
     * @param rand    sample rate
     * @see #sendSampledEvent(Context, String)
     */
    public static void sendRandomEvent(final Context context,
                                       final String id, int rand) {

        Random random = new Random();
        // The roll happens on the caller's thread before any task is created, so a dropped event
        // costs no TaskHelper work. Only a draw of 0 out of 0..rand-1 passes, so a rand of 10
        // keeps one call in ten.
        int ret = random.nextInt(rand);

        if (ret != 0) {
            return;
        }

        // Events that pass the roll use plain recordEvent with no label, the same provider call
        // that sendEvent makes.
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher
                        .getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordEvent(context, id);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onRandomEvent(): " + id);
            }
        });
    }

    /**
     * Forwards the id and label to recordLabeledEvent on each sampled provider, with no sampling
     * roll.
     */
    public static void sendLabeledEvent(final Context context,
                                        final String id, final String label) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordLabeledEvent(context, id, label);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onEvent(): " + id
                        + ", label = " + label);
            }
        });
    }

    public static void sendOnceLabeledEvent(final Context context,
                                            final String id, final String label) {
        // PrefStore persists the sent flag. The key is "Analytics" plus the id, so the id ad_show
        // gives Analyticsad_show. sendOnceEventWithInfo and isOnceEventSent use the same key, so
        // sending an id through either once method blocks the other.
        final PrefStore s = new PrefStore(context);
        final String key = "Analytics" + id;
        if (s.getBoolean(key, false)) {
            return;
        }

        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordLabeledEvent(context, id, label);
                    }
                }
                // The flag is set only here, inside the task and after the providers have
                // recorded. Until then, a repeated call still passes the check above.
                s.putBoolean(key, true);
                Logger2.info("AD.Adcs.Stats", "onOnceEvent(): " + id
                        + ", label = " + label);
            }
        });
    }

    public static void sendOnceEventWithInfo(final Context context,
                                             final String id, final HashMap<String, String> info) {
        final PrefStore s = new PrefStore(context);
        final String key = "Analytics" + id;
        // Returns before any task is created when the id's flag is already set.
        if (s.getBoolean(key, false)) {
            return;
        }

        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordEventWithInfo(context, id, info);
                    }
                }
                s.putBoolean(key, true);
                Logger2.info("AD.Adcs.Stats", "onOnceEvent(): " + id
                        + ", info = " + info.toString());
            }
        });
    }

    public static boolean isOnceEventSent(final Context context, final String id) {
        final PrefStore s = new PrefStore(context);
        final String key = "Analytics" + id;
        // Defaults to false when the key was never written.
        return s.getBoolean(key, false);
    }

    public static void sendLabeledEventSampled(final Context context, final String id, final String label) {
        // Labeled sampling rates: 100 here keeps about 1 call in 100, and the Rare variant below
        // uses 10.
        int rand = 100;
        sendRandomLabeledEvent(context, id, label, rand);
    }

    public static void sendLabeledEventRare(final Context context, final String id, final String label) {
        int rand = 10;
        sendRandomLabeledEvent(context, id, label, rand);
    }

    public static void sendRandomLabeledEvent(final Context context, final String id, final String label, int rand) {
        Random random = new Random();
        // Same drop rule as sendRandomEvent: only a draw of 0 passes.
        int ret = random.nextInt(rand);

        if (ret != 0) {
            return;
        }

        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordLabeledEvent(context, id, label);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onRandomEvent(): " + id
                        + ", label = " + label);
            }
        });
    }

    /**
     * Sends an event with extra info to each sampled provider.
     */
    public static void sendEventWithInfo(final Context context,
                                         final String id, final HashMap<String, String> info) {

        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher
                        .getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordEventWithInfo(context, id, info);
                    }
                }
                // With a null info map the providers are still called, but this log line then
                // throws a NullPointerException inside the task.
                Logger2.info("AD.Adcs.Stats", "onEvent(): " + id
                        + ", info = " + info.toString());
            }
        });
    }

    public static void sendEventWithValue(final Context context,
                                          final String id, final HashMap<String, String> info, final int value) {

        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher
                        .getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        // The provider receives the value as an int, and AdcsStatsProvider widens
                        // it to long for the hub.
                        provider.recordEventWithValue(context, id, info, value);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onEvent(): " + id
                        + ", info = " + info.toString() + ", value = " + value);
            }
        });
    }

    public static void sendRandomEventWithValue(final Context context, final String id, final HashMap<String, String> info, final int value, int rand) {
        Random random = new Random();
        // Rolls before delegating, so a dropped call never reaches sendEventWithValue. A rand of 5
        // keeps about one call in five.
        int ret = random.nextInt(rand);
        if (ret != 0) {
            return;
        }

        sendEventWithValue(context, id, info, value);
    }

    /**
     * Sends event to specified provider.
     */
    public static void sendSpecialEvent(final Context context,
                                        final String id, final HashMap<String, String> info,
                                        final Class<?> clazz) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher
                        .getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    // Requires both the sampled flag and a class match. A class that no provider
                    // is an instance of records nothing, but the call is still logged.
                    if (provider.isSampled() && clazz.isInstance(provider)) {
                        provider.recordEventWithInfo(context, id, info);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onSpecialEvent(): " + id
                        + ", info = " + info.toString());
            }
        });
    }

    public static void sendEventSampled(final Context context,
                                        final String id, final HashMap<String, String> info) {
        // Delegates to the numerator-1 sampling path, with a rate of 100 here and 10 in
        // sendEventRare.
        final int sampleRate = 100;
        sendEventWithInfoSampled(context, id, info, sampleRate);
    }

    public static void sendSpecialEventIfSampled(final Context context,
                                                 final String id, final HashMap<String, String> info,
                                                 final Class<?> clazz) {
        final int sampleRate = 100;
        // The roll happens before any task is queued. On the pass path, sendSpecialEvent queues
        // its own task.
        if (!shouldSample(sampleRate)) {
            return;
        }
        sendSpecialEvent(context, id, info, clazz);
    }

    public static void sendEventRare(final Context context,
                                     final String id, final HashMap<String, String> info) {
        final int sampleRate = 10;
        sendEventWithInfoSampled(context, id, info, sampleRate);
    }

    public static void sendSpecialEventRare(final Context context,
                                            final String id, final HashMap<String, String> info,
                                            final Class<?> clazz) {
        final int sampleRate = 10;
        if (!shouldSample(sampleRate)) {
            return;
        }
        sendSpecialEvent(context, id, info, clazz);
    }

    public static void sendEventWithInfoSampled(final Context context,
                                                final String id, final HashMap<String, String> info,
                                                final int sampleRate) {
        // A fixed numerator of 1 turns sampleRate into a 1-in-sampleRate chance, so 20 keeps 5%.
        sendRandomEventWithInfo(context, id, info, 1, sampleRate);
    }

    public static void sendRandomEventWithInfo(final Context context,
                                               final String id, final HashMap<String, String> info,
                                               final int numerator, final int rand) {
        // The general numerator lets callers keep several calls out of rand, unlike the 1-in-rand
        // helpers above.
        if (!StatsDispatcher.rollSample(numerator, rand)) {
            return;
        }
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher
                        .getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled()) {
                        provider.recordEventWithInfo(context, id, info);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onRandomEvent(): " + id
                        + ", info = " + info.toString());
            }
        });
    }

    public static void recordError(final Context context,
                                   final String errorInfo) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    // Errors and throwables reach any provider flagged either sampled or realtime,
                    // the widest filter in this class.
                    if (provider.isSampled() || provider.isRealtime()) {
                        provider.recordError(context, errorInfo);
                    }
                }
                Logger2.info("AD.Adcs.Stats", "onError(): error = " + errorInfo);
            }
        });
    }

    public static void recordThrowable(final Context context,
                                       final Throwable throwable) {
        TaskHelper.exec(new TaskHelper.NamedTask("Stats") {
            @Override
            public void execute() {
                StatsDispatcher statsDispatcher = StatsDispatcher.getInstance();
                for (StatsProvider provider : statsDispatcher.providers) {
                    if (provider.isSampled() || provider.isRealtime()) {
                        provider.recordThrowable(context, throwable);
                    }
                }
                // Only the simple class name is logged, so an IOException logs "onError(): error =
                // IOException". The message and stack trace stay out of the log.
                String errorInfo = throwable.getClass().getSimpleName();
                Logger2.info("AD.Adcs.Stats", "onError(): error = " + errorInfo);
            }
        });
    }
}
