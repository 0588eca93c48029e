/*
 * Wraps one read-only integer code; as a plain class, its equality is by reference.
 */
package com.solvano.heyfive.constants

class ResultCode(val code: Int)
