// Stand-in for androidx.core:core-animation (not served): the members the app calls, handing on to
// android.animation.
package androidx.core.animation

abstract class Animator {
    interface AnimatorListener {
        fun onAnimationStart(animation: Animator)

        fun onAnimationEnd(animation: Animator)

        fun onAnimationCancel(animation: Animator)

        fun onAnimationRepeat(animation: Animator)
    }

    abstract fun start()
}

class ObjectAnimator private constructor(private val animator: android.animation.ObjectAnimator) : Animator() {
    var duration: Long
        get() = animator.duration
        set(value) {
            animator.duration = value
        }

    /**
     * Each call wraps the listener in a new android.animation adapter. Unlike the library's
     * Animator, this stub has no removeListener, so a listener cannot be taken off again.
     */
    fun addListener(listener: AnimatorListener) {
        val self = this
        animator.addListener(object : android.animation.Animator.AnimatorListener {
            override fun onAnimationStart(animation: android.animation.Animator) = listener.onAnimationStart(self)
            override fun onAnimationEnd(animation: android.animation.Animator) = listener.onAnimationEnd(self)
            override fun onAnimationCancel(animation: android.animation.Animator) = listener.onAnimationCancel(self)
            override fun onAnimationRepeat(animation: android.animation.Animator) = listener.onAnimationRepeat(self)
        })
    }

    override fun start() {
        animator.start()
    }

    companion object {
        @JvmStatic
        fun ofFloat(target: Any, propertyName: String, vararg values: Float) =
            ObjectAnimator(android.animation.ObjectAnimator.ofFloat(target, propertyName, *values))
    }
}
