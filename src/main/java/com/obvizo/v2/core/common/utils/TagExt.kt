package com.obvizo.v2.core.common.utils

/** A log tag for any object: its class's simple name. */
val Any.TAG: String
    get() = javaClass.simpleName
