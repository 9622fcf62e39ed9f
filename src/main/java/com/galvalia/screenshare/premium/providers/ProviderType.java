package com.galvalia.screenshare.premium.providers;

/**
 * Where bookmarks and history are kept. INTERNAL is the app's own store (BookmarkProvider).
 */
public enum ProviderType {
    INTERNAL
}
