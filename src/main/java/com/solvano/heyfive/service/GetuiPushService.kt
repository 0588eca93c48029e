/*
 * Subclass of the Getui SDK's PushService with no added behaviour.
 */
package com.solvano.heyfive.service

import com.igexin.sdk.PushService

class GetuiPushService : PushService()
