package com.obvizo.v2.core.common.views.shadow.v2.data

/**
 * A list cell's place in its group of cells sharing one background: the group's id, and whether
 * the cell starts or ends the group.
 */
data class BackgroundListInfo(val groupId: String?, val isFirstItem: Boolean, val isLastItem: Boolean)
