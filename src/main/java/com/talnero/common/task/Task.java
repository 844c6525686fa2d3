package com.talnero.common.task;

/**
 * A unit of work that the task contracts in this package store, run and report on.
 */
public class Task {
}
