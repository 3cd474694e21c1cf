/*
 * Stand-in for the ad SDK's named background task: a Runnable made with a name.
 */
package com.bytedance.sdk.component.qz;

public abstract class lb implements Runnable {
    private final String name;

    public lb(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
