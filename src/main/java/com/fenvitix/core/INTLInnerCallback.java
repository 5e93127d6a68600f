package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/**
 * onNotify carries the data asked for; onResult reports a failure instead.
 */
public interface INTLInnerCallback<T> {
    void onResult(INTLResult result);

    void onNotify(T data);
}
