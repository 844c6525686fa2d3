package com.talnero.ads.download2;

class SourceDownloadSchema {

    /**
     * Table name shared by every query in SourceDownloadStore.
     */
    public interface TableContract {
        String table = "source_record";
    }

}
