package com.obvizo.gbuikit.components.dropdown

/**
 * A choice of a dropdown, shown as its value.
 */
class GBUIDropdownItem(val value: String)
