package com.obvizo.v2.core.common.utils

/**
 * A log tag for any object: its class's simple name (the class's full name for an anonymous
 * class, which has none).
 */
val Any.TAG: String
    get() = javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }
