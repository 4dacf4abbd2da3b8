package com.teldaren.forms.view;

final class PendingFlipRunnable implements Runnable {
    final FormPageFlipper flipper;

    public PendingFlipRunnable(FormPageFlipper flipper2) {
        flipper = flipper2;
    }

    @Override
    public final void run() {
        // Without a page listener the runnable ends here and is not reposted.
        if (flipper.pageListener != null) {
            // retry on the next frame while the flipper is still busy
            if (flipper.isFlipping()) {
                flipper.post(this);
            } else {
                // currentPage is read when this runs, not when it was posted.
                flipper.pageListener.onPageShown(flipper.currentPage);
            }
        }
    }
}
