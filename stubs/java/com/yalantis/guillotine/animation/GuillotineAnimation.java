// Stand-in for the Guillotine menu (not served by any registry): the menu view turns down about
// its top left corner to open and back up, out of sight, to close; the opening and closing views
// open and close it, and the action bar view tilts briefly when the menu has closed.
package com.yalantis.guillotine.animation;

import android.view.View;

public class GuillotineAnimation {
    private static final long DURATION = 500;
    private static final float CLOSED = -90f;

    private final View menu;
    private final View actionBarView;
    private final long startDelay;

    private GuillotineAnimation(GuillotineBuilder builder) {
        menu = builder.guillotineView;
        actionBarView = builder.actionBarView;
        startDelay = builder.startDelay;
        menu.setPivotX(0);
        menu.setPivotY(0);
        if (builder.closedOnStart) {
            menu.setRotation(CLOSED);
            menu.setVisibility(View.INVISIBLE);
        }
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public void open() {
        menu.setVisibility(View.VISIBLE);
        menu.animate().cancel();
        // The swing uses the platform's default easing over a fixed 500 ms. The library drives it
        // with its own interpolators.
        menu.animate().rotation(0f).setStartDelay(startDelay).setDuration(DURATION);
    }

    public void close() {
        menu.animate().cancel();
        menu.animate().rotation(CLOSED).setStartDelay(startDelay).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                menu.setVisibility(View.INVISIBLE);
                tiltActionBar();
            }
        });
    }

    private void tiltActionBar() {
        if (actionBarView == null) {
            return;
        }
        actionBarView.setPivotX(0);
        actionBarView.setPivotY(0);
        actionBarView.animate().rotation(3f).setStartDelay(0).setDuration(DURATION / 4).withEndAction(new Runnable() {
            @Override
            public void run() {
                actionBarView.animate().rotation(0f).setDuration(DURATION / 4);
            }
        });
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private View actionBarView;
        private long startDelay;
        private boolean closedOnStart;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        public GuillotineBuilder setStartDelay(long startDelay) {
            this.startDelay = startDelay;
            return this;
        }

        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            this.actionBarView = actionBarView;
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean closedOnStart) {
            this.closedOnStart = closedOnStart;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
