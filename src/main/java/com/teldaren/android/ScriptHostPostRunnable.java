/*
 * Runs the activity's sendForm when its message is handled, which lets
 * ScriptHostCallbacks.sendForm defer the send.
 */
package com.teldaren.android;

final class ScriptHostPostRunnable implements Runnable {
    ScriptHostPostRunnable(ScriptHostCallbacks host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.activity.sendForm();
    }

    final ScriptHostCallbacks host;
}
