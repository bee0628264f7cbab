package cn.eldario.sz.widget.materialshowcaseview;

import android.graphics.Point;
import android.view.View;

/**
 * The Animation Factory is used to change the animations carried out on the view
 */
public interface IAnimationFactory {

    /**
     * Do animations ready for when the actual circle appears on screen using
     * the given point
     *
     * @param view  MaterialShowCaseView to be animated
     * @param point point to animate to
     */
    void animateTargetToPoint(MaterialShowcaseView view, Point point);

    /**
     * Animation for the MaterialShowCaseView when it is shown on the screen, along with the
     * given duration and the listener for start of the animation
     *
     * @param component     MaterialShowCaseView
     * @param duration      duration of the animation to play
     * @param startListener AnimationStartListener to listen for the start of the animation,
     *                      can be null
     */
    void fadeInView(View component, long duration, AnimationStartListener startListener);

    /**
     * Animation for the MaterialShowCaseView when it is removed from the screen, along with
     * the given duration and the listener for end of the animation
     *
     * @param component   MaterialShowCaseView
     * @param duration    duration of the animation to play
     * @param endListener AnimationEndListener to listen for the end of the animation,
     *                    can be null
     */
    void fadeOutView(View component, long duration, AnimationEndListener endListener);

    /**
     * Animation Start Listener interface to be used for listening for the start of an animation.
     */
    interface AnimationStartListener {
        /**
         * Implementations call this when the fade-in starts. The listener may be null, so check it
         * before calling.
         */
        void onAnimationStart();
    }

    /**
     * Animation End Listener interface to be used for listening for the end of an animation.
     */
    interface AnimationEndListener {
        /**
         * Call this after the fade-out has finished, not when it begins, so work that needs the
         * view gone waits for the animation.
         */
        void onAnimationEnd();
    }
}
