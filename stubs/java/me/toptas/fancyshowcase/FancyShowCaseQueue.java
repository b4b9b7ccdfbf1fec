/*
 * Stand-in for the FancyShowCaseView library, which no reachable registry serves: shows its overlays one
 * after another; the complete listener runs when the last one closes; cancel drops the rest.
 */
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    public interface OnCompleteListener {
        void onComplete();
    }

    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private FancyShowCaseView current;
    private OnCompleteListener completeListener;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public void setCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void show() {
        current = queue.poll();
        if (current == null) {
            if (completeListener != null) completeListener.onComplete();
            return;
        }
        current.dismissListener = this::show;
        current.show();
    }

    public void cancel(boolean hideCurrent) {
        queue.clear();
        if (hideCurrent && current != null) current.removeView();
    }
}
