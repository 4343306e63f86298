package com.obmefen.pingfree.event

/** The install activation's outcome, from SetInstallObserver. */
class ActiveEvent(val isActive: Boolean, val source: Int)

/** The backend's judgement of the outer IP. */
class IpRiskEvent(val isRiskUser: Boolean)

/** The main screen's page, 1 to 3, chosen. */
class XXLEvent(val type: Int)

class FunctionCPTwoEvent

class ToupingInitEvent(val flag: Boolean)

class ClingEvent
