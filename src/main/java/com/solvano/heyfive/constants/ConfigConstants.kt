/*
 * Declares an empty class with no members beyond its default constructor.
 */
package com.solvano.heyfive.constants

class ConfigConstants
