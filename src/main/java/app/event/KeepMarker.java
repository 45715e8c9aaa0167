/*
 * Declares no members, so an instance means nothing beyond its class.
 */
package app.event;

@kotlin.Metadata
public final class KeepMarker {
}
