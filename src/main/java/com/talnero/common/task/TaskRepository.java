/*
 * Declares task storage with name lookup, add, update, remove, clear, membership check and full
 * listing.
 */
package com.talnero.common.task;

import java.util.Collection;

public interface TaskRepository {
    Task findByName(String taskName);
    void add(Task task);
    void update(Task task);
    void remove(Task task);
    void clear();
    boolean contains(Task task);
    Collection<Task> getAll();
}
