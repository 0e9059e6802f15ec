/*
 * Stand-in for the carrier one-key login SDK (a sign-in service no registry serves): its log switch.
 */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public boolean loggerEnable = true;

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
