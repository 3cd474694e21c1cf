/*
 * Stand-in for the ad SDK's thread pool: dv runs tasks one at a time, in order, on a background thread.
 */
package com.bytedance.sdk.component.qz;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class v {
    private static final ExecutorService POOL = Executors.newSingleThreadExecutor();

    public static void dv(lb task) {
        POOL.execute(task);
    }
}
