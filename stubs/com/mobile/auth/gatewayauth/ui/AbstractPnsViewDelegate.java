/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): the delegate
 * of a layout registered on the auth page.
 */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
