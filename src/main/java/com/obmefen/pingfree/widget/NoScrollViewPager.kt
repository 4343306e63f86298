package com.obmefen.pingfree.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** A ViewPager that ignores swipes: its pages change only from the main screen's tabs. */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    override fun onTouchEvent(ev: MotionEvent): Boolean = false

    // A tab jumps straight to its page instead of sliding across the pages between.
    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
