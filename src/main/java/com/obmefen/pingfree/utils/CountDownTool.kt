package com.obmefen.pingfree.utils

import android.os.Handler
import android.os.Looper

/**
 * Counts down [seconds] on the main thread: each second onTick gets the whole seconds left
 * (seconds - 1 first, down to 1), then finishTime is called. stop cancels what is pending.
 */
abstract class CountDownTool(private val seconds: Int) : ICountDown {
    private val handler = Handler(Looper.getMainLooper())
    private var left = 0L

    private val tick = object : Runnable {
        override fun run() {
            left--
            if (left > 0) {
                onTick(left)
                handler.postDelayed(this, 1000)
            } else {
                finishTime()
            }
        }
    }

    override fun start() {
        handler.removeCallbacks(tick)
        left = seconds.toLong()
        handler.postDelayed(tick, 1000)
    }

    override fun stop() {
        handler.removeCallbacks(tick)
    }

    abstract fun finishTime()

    abstract fun onTick(second: Long)
}
