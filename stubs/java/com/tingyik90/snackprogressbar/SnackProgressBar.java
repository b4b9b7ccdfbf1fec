/*
 * Stand-in for the SnackProgressBar library, which no reachable registry serves: the message of a bar that
 * SnackProgressBarManager shows as Material's Snackbar.
 */
package com.tingyik90.snackprogressbar;

public class SnackProgressBar {
    public static final int TYPE_NORMAL = 100;

    final int type;
    final String message;
    boolean swipeToDismiss;
    boolean allowUserInput;

    public SnackProgressBar(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public SnackProgressBar setSwipeToDismiss(boolean swipeToDismiss) {
        this.swipeToDismiss = swipeToDismiss;
        return this;
    }

    /**
     * Only stored; unlike the library, no overlay ever blocks input here.
     */
    public SnackProgressBar setAllowUserInput(boolean allowUserInput) {
        this.allowUserInput = allowUserInput;
        return this;
    }
}
