package com.utils.core;

/**
 * The game's receiver of SDK results: a code (see SDKCallbackPatch) and its JSON.
 */
public interface SDKCallbacker {
    void finish(int code, String json);
}
