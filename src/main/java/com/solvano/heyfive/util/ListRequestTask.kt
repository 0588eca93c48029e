package com.solvano.heyfive.util

import android.content.Context
import android.os.Handler

/**
 * The retest cover's other way into the charm test: request 10006 with an empty span. It replies
 * 1013 (arg1 0) on success and 1014 otherwise, the pair MainFragment's handler waits for.
 */
class ListRequestTask(context: Context, handler: Handler?) :
    Runnable by ApiRequests.CharmRewardTask(context, 0, 0, handler)
