package androidx.compose.animation.core

class SeekableTransitionState<S> protected constructor() : TransitionState<S?>(null) {
    companion object {
        // Always throws a NullPointerException.
        @JvmStatic
        fun `access$seekToFraction`(state: SeekableTransitionState<*>?) {
            // Callers pass their captured state; this copy touches none of it.
            throw NullPointerException()
        }
    }
}
