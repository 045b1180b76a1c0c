package com.obvizo.v2.core.common.views.grenadine.visual

/** The number of lines each text of a visual card takes at most. */
object VisualCardsLinesLimits {
    @JvmStatic fun infoTopLines(): Int = 1
    @JvmStatic fun titleLines(): Int = 3
    @JvmStatic fun infoBottom1Lines(): Int = 2
}
