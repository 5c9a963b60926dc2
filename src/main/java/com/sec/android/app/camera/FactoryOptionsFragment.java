/*
 * A variant of FactoryCameraFragment that sets its own log tag and inflates the option layout;
 * setup and runTest behave as in the parent.
 */
package com.sec.android.app.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class FactoryOptionsFragment extends FactoryCameraFragment {

    @Override
    public final ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle sis) {
        // The tag is set before super.onCreateView, so that method's log line already uses it.
        logTag = "GARLEVEL/FactoryOptionsFragment:" + Integer.toHexString(System.identityHashCode(this));
        return super.onCreateView(inflater, container, sis);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.option_fragment;
    }
}
