package androidx.compose.animation.core

class SeekableTransitionState<S> protected constructor() : TransitionState<S?>(null) {
    companion object {
        // Always throws a NullPointerException.
        @JvmStatic
        fun `access$seekToFraction`(state: SeekableTransitionState<*>?) {
            // Callers pass null, so every call ends here with no state touched.
            throw NullPointerException()
        }
    }
}
