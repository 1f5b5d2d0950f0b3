package com.taptap.sdk.compilance.model

/**
 * The full scope satisfies both modes, and the basic one only satisfies the mode without age info.
 */
const val COMPLIANCE_SCOPE = "compliance"

const val COMPLIANCE_BASIC_SCOPE = "compliance_basic"
