package com.talnero.ads.report;

/** A task of a priority queue, for a portal. */
public abstract class PrioritizedTask implements Comparable {
    protected int portal;
    protected int priority;
}
