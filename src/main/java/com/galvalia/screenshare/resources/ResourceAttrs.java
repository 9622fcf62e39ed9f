/*
 * Declares no members; being final, it cannot be subclassed.
 */
package com.galvalia.screenshare.resources;

public final class ResourceAttrs {
}
