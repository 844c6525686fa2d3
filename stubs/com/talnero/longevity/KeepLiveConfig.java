package com.talnero.longevity;

/**
 * Stand-in for the keep-alive library's config (com.talnero.longevity, which can't be had): the
 * toggles KeepingLiveManager.init reads.
 */
public class KeepLiveConfig {
    String businessKey;
    boolean innerWorker;
    boolean wakeUpHost;
    boolean wakeActivity;
    boolean syncAccount;
    boolean leoric;
    boolean onePoint;
    boolean silentMusic;

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public void setInnerWorkerToggle(boolean on) {
        innerWorker = on;
    }

    public void setIsWakeUpHost(boolean on) {
        wakeUpHost = on;
    }

    public void setIsWakeActivity(boolean on) {
        wakeActivity = on;
    }

    public void setSyncAccountToggle(boolean on) {
        syncAccount = on;
    }

    public void setLeoricToggle(boolean on) {
        leoric = on;
    }

    public void setOnePointToggle(boolean on) {
        onePoint = on;
    }

    public void setSilentMusicToggle(boolean on) {
        silentMusic = on;
    }
}
