/*
 * Starts property animations on any object through ObjectAnimator. Each call sets the duration,
 * starts at once, and returns the animator so a caller can later stop it with clearAnimation.
 */
package com.lanrilor.developer.doulongwan.manager

import android.animation.ObjectAnimator
import android.annotation.SuppressLint

class AnimatorHelper {

    private val objectList = ArrayList<Any>()

    companion object {
        @SuppressLint("ObjectAnimatorBinding")
        fun rotate(target: Any, startDegrees:Float,endDegrees:Float,duration:Long):ObjectAnimator{
            // "rotation" is looked up by name on target at run time, so target must have a
            // matching setter such as View.setRotation.
            val rotate = ObjectAnimator.ofFloat(target,"rotation",startDegrees,endDegrees)
            rotate.duration = duration
            rotate.start()

            return rotate
        }

        @SuppressLint("ObjectAnimatorBinding")
        fun scaleY(target:Any,fromY:Float,toY:Float,duration:Long):ObjectAnimator {
            val scaleY = ObjectAnimator.ofFloat(target,"scaleY",fromY,toY)
            scaleY.duration = duration
            scaleY.start()

            return scaleY
        }

        fun clearAnimation(animator: ObjectAnimator?) {
            // A null animator is skipped; otherwise it is cancelled first and then ended.
            animator?.cancel()
            animator?.end()
        }
    }

}
