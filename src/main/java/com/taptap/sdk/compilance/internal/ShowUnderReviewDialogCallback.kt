package com.taptap.sdk.compilance.internal

/**
 * The under-review reminder opened from the authorization flow; it checks again like the one at
 * startup.
 */
internal class ShowUnderReviewDialogCallback : HandleVerifyResultCallback()
