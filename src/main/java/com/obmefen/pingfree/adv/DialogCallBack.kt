/*
 * AgreementDialog calls buAgree from its agree button and disagree from its refuse button.
 */
package com.obmefen.pingfree.adv

interface DialogCallBack {
    fun buAgree()
    fun disagree()
}
