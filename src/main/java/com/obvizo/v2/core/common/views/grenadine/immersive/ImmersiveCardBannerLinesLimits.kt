package com.obvizo.v2.core.common.views.grenadine.immersive

/** The number of lines each text of an immersive card takes at most. */
object ImmersiveCardBannerLinesLimits {
    @JvmStatic fun infoTopLines(): Int = 1
    @JvmStatic fun titleLines(): Int = 3
    @JvmStatic fun infoBottom1Lines(): Int = 2
}
