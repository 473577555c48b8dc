/*
 * Animation listener that, when the animation ends, removes it from the view and makes the view
 * invisible, which keeps the view's layout space.
 */
package com.obdera.construcation.education.player.animation;

import android.view.View;
import android.view.animation.Animation;

public class HideAnimationListener  implements Animation.AnimationListener {
        private View view;

        public HideAnimationListener(View v) {
            view = v;
        }


        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The animation is cleared first so its final transform does not persist on the hidden
            // view.
            view.clearAnimation();
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
