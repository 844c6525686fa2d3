/*
 * Declares an empty interface that a type can implement without gaining any methods.
 */
package app.core;

public interface Marker {
}
