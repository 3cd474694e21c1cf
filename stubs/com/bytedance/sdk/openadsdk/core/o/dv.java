/*
 * Stand-in for the ad SDK's sampling: lx is true with the chance that rate (0 to 1) gives, and
 * never for 0 or NaN.
 */
package com.bytedance.sdk.openadsdk.core.o;

import java.util.concurrent.ThreadLocalRandom;

public class dv {
    public static boolean lx(float rate, boolean unused) {
        return ThreadLocalRandom.current().nextFloat() < rate;
    }
}
