package com.mm.android.dhproxy.client;

/**
 * Rate figures of a proxied port, filled by DHProxyClient.queryRate.
 */
public class DHProxyRateParam {
}
