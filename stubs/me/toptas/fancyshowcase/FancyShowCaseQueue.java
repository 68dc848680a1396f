// Stands in for the FancyShowCaseView library, which no registry here serves: shows its views one
// after another, each when the one before it is tapped away.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> views = new LinkedList<>();

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        views.add(view);
        return this;
    }

    public void show() {
        FancyShowCaseView next = views.poll();
        if (next != null) {
            next.onDismiss = new Runnable() {
                @Override
                public void run() {
                    show();
                }
            };
            next.show();
        }
    }
}
