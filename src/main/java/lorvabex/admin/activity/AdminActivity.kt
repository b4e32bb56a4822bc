package lorvabex.admin.activity

import lorvabex.broker.activity.BrokerActivity

/**
 * The admin's home (opened by the start, the intro and the first login for userType "admin"): the
 * intro's admin path sets COMING_FROM_PATH "broker", so it is the broker's home as BrokerActivity
 * hosts it.
 */
class AdminActivity : BrokerActivity()
