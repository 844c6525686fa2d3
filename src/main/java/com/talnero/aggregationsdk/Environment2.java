/*
 * Lists the run modes that ShareItAggregation.setEnvironment turns into test or production
 * behavior.
 */
package com.talnero.aggregationsdk;

public enum Environment2 {

    Debug("debug"),
    Test("Test"),
    Prod("Prod"),
    ;

    private String label;

    Environment2(String str) {
    }

}
