package com.talnero.longevity;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the keep-alive library (com.talnero.longevity), which can't be had. init does what
 * the config's toggles ask for: the inner worker is a periodic WorkManager job (WORK_NAME); the
 * sync account is an account (named by the business key) of the app's string account_type, with
 * periodic sync on its string content_authority, served by the authenticator and sync-adapter
 * services and the provider below (in the manifest). Both run in the app's own process, so each
 * run wakes the host (wakeUpHost). The toggles the SDK turns off (wake activity, leoric, one
 * point, silent music) have nothing behind them.
 */
public final class KeepingLiveManager {
    public static final String WORK_NAME = "keep_alive_worker";
    private static final String TAG = "KeepAlive";
    private static final long SYNC_SECONDS = 3600;
    private static volatile KeepLiveConfig config;

    private KeepingLiveManager() {
    }

    public static void init(Application app, KeepLiveConfig keepLiveConfig) {
        config = keepLiveConfig;
        if (keepLiveConfig.innerWorker) {
            workManager(app).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP,
                    new PeriodicWorkRequest.Builder(KeepWorker.class, 15, TimeUnit.MINUTES).build());
        }
        if (keepLiveConfig.syncAccount) {
            String authority = string(app, "content_authority");
            Account account = new Account(keepLiveConfig.businessKey, string(app, "account_type"));
            AccountManager.get(app).addAccountExplicitly(account, null, null);
            ContentResolver.setIsSyncable(account, authority, 1);
            ContentResolver.setSyncAutomatically(account, authority, true);
            ContentResolver.addPeriodicSync(account, authority, Bundle.EMPTY, SYNC_SECONDS);
        }
    }

    private static WorkManager workManager(Context context) {
        try {
            return WorkManager.getInstance(context);
        } catch (IllegalStateException notStarted) {
            WorkManager.initialize(context, new Configuration.Builder().build());
            return WorkManager.getInstance(context);
        }
    }

    /** The library's strings, merged into the app's resources. */
    private static String string(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    static void wake(Context context, String by) {
        if (config != null && config.wakeUpHost) {
            Log.i(TAG, context.getPackageName() + " woken by the " + by + " (" + config.businessKey + ")");
        }
    }

    public static class KeepWorker extends Worker {
        public KeepWorker(Context context, WorkerParameters params) {
            super(context, params);
        }

        @Override
        public Result doWork() {
            wake(getApplicationContext(), "worker");
            return Result.success();
        }
    }

    /** The sync account's authenticator: the account is added by init only. */
    public static class AuthenticatorService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new AbstractAccountAuthenticator(this) {
                public Bundle editProperties(AccountAuthenticatorResponse r, String type) {
                    throw new UnsupportedOperationException();
                }

                public Bundle addAccount(AccountAuthenticatorResponse r, String type, String tokenType, String[] features, Bundle options) {
                    return null;
                }

                public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account account, Bundle options) {
                    return null;
                }

                public Bundle getAuthToken(AccountAuthenticatorResponse r, Account account, String tokenType, Bundle options) {
                    throw new UnsupportedOperationException();
                }

                public String getAuthTokenLabel(String tokenType) {
                    throw new UnsupportedOperationException();
                }

                public Bundle updateCredentials(AccountAuthenticatorResponse r, Account account, String tokenType, Bundle options) {
                    throw new UnsupportedOperationException();
                }

                public Bundle hasFeatures(AccountAuthenticatorResponse r, Account account, String[] features) {
                    throw new UnsupportedOperationException();
                }
            }.getIBinder();
        }
    }

    /** The sync adapter: a sync only wakes the host. */
    public static class SyncService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new AbstractThreadedSyncAdapter(this, true) {
                @Override
                public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult result) {
                    wake(getContext(), "sync");
                }
            }.getSyncAdapterBinder();
        }
    }

    /** The sync's authority: it holds no data. */
    public static class SyncProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
