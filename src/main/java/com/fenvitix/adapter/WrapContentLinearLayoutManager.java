/*
 * Subclass of LinearLayoutManager with only a context constructor, so it lays out like its parent:
 * vertical, not reversed.
 */
package com.fenvitix.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The chat list's vertical layout manager.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
