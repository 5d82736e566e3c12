/*
 * Handler base that holds its target only weakly; getActivity returns null once that target has
 * been garbage-collected.
 */
package com.norridor.fvhd.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class DAWeakReferenceHandler<T> extends Handler {

    private WeakReference<T> mActivity;

    public DAWeakReferenceHandler(T activity) {
        mActivity = new WeakReference<T>(activity);
    }

    public T getActivity() {
        return mActivity.get();
    }

}
