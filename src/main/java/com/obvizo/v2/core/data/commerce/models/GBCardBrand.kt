/*
 * Card brand identified by display name and code together; equality and hashing both use the two
 * fields, so two brands with the same name but different codes are not equal.
 */
package com.obvizo.v2.core.data.commerce.models

import java.util.Objects

class GBCardBrand(val displayName: String, val code: String) {

    constructor(displayName: String) : this(displayName, "")

    override fun equals(other: Any?): Boolean {
        return this === other || (other is GBCardBrand && this.displayName.contentEquals(other.displayName) && this.code.contentEquals(other.code))
    }

    override fun hashCode(): Int {
        return Objects.hash(displayName, code)
    }

    override fun toString(): String {
        return "GBCardBrand(displayName=$displayName, code=$code)"
    }
}
