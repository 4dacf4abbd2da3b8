/*
 * Bridges the inactivity timer's handler to its logout: when the scheduled delay runs out, the
 * timer logs the user out.
 */
package com.teldaren.android;

/**
 * Callback task to handle when the inactivity timer fires.
 */
final class InactivityTimeoutRunnable implements Runnable {
    final InactivityTimer timer;

    InactivityTimeoutRunnable(InactivityTimer t){
        this.timer = t;
    }

    @Override
    public final void run(){
        this.timer.logout();
    }
}
