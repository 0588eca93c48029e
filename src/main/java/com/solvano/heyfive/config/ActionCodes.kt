/*
 * Holds the numeric action and page codes passed to the event logger, for example
 * `codeTwoHundredSeven` in the avatar wall's click log. They are plain `val` properties rather
 * than `const`, so they cannot be used where a compile-time constant is required, such as an
 * annotation argument.
 */
package com.solvano.heyfive.config

object ActionCodes {
    /**
     * The codes here, from 1 to 13, are simply named for their value.
     */
    val codeOne = 1

    val codeTwo = 2

    val codeThree = 3

    val codeFour = 4

    val codeFive = 5

    val codeSix = 6

    val codeSeven = 7

    val codeEight = 8

    val codeNine = 9

    val codeTen = 10

    val codeEleven = 11

    val codeTwelve = 12

    val codeThirteen = 13

    /**
     * The hundred ranges are declared out of numeric order: 600 sits between 301 and 400. Their
     * names still match their values.
     */
    val codeHundred = 100

    val codeTwoHundred = 200

    val codeTwoHundredOne = 201

    val codeTwoHundredTwo = 202

    val codeTwoHundredThree = 203

    val codeTwoHundredFour = 204

    val codeTwoHundredFive = 205

    val codeTwoHundredSix = 206

    val codeTwoHundredSeven = 207

    val codeTwoHundredEight = 208

    val codeTwoHundredNine = 209

    val codeThreeHundred = 300

    val codeThreeHundredOne = 301

    val codeSixHundred = 600

    val codeFourHundred = 400

    val codeFourHundredOne = 401

    val codeFourHundredTwo = 402

    val codeFourHundredThree = 403

    val codeFourHundredFour = 404

    val codeFourHundredFive = 405

    val codeFiveHundred = 500

    val codeFiveHundredOne = 501

    val codeFiveHundredTwo = 502

    /**
     * These ids are named for the page or event they mark instead of spelling their value; each
     * value is unique among all the codes here.
     */
    val codeBecome = 700

    val chatPageCode = 701

    val dailyReportPage = 702

    val charmReportPage = 703

    val payPage = 704

    val profilePageId = 705

    val avatarPageId = 706

    val sharePageId = 707

    val notiPermissionPage = 708

    val profileListPageId = 709

    val changeUserPageId = 710

    val dailyListPageId = 711

    val medalListPageId = 712

    val filterListPageId = 713

    val scorePageId = 714

    val otherOption = 715

    val currentAction = 716

    val kickOutEvent = 717

    val buttonClick = 718

    val charmPopup = 719

    val avatarUploadAttempt = 720
}
