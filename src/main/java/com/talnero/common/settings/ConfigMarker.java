/*
 * Declares no members, so implementing it only adds a type tag.
 */
package com.talnero.common.settings;

public interface ConfigMarker {
}
