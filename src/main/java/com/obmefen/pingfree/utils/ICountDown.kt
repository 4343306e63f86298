/*
 * A start-and-stop contract for a timer, which CountDownTool implements.
 */
package com.obmefen.pingfree.utils

interface ICountDown {
    fun start()
    fun stop()
}
