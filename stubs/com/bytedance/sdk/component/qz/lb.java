/*
 * Stand-in for the ad SDK's named background task: a Runnable made with a name, which nothing
 * here reads.
 */
package com.bytedance.sdk.component.qz;

public abstract class lb implements Runnable {
    public lb(String name) {
    }
}
