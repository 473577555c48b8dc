/*
 * Animation listener that makes the view visible once the animation ends, leaving the animation
 * attached.
 */
package com.obdera.construcation.education.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class ShowAnimationListener implements Animation.AnimationListener {
        private View view;

        public ShowAnimationListener(View v) {
            view = v;
        }


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Visibility is set only at the end, not at start.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

    }
