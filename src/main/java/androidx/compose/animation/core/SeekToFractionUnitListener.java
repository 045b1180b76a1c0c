/*
 * Single-argument function that casts its argument to Unit and then discards it; each call
 * forwards the captured state to the companion's seekToFraction accessor.
 */
package androidx.compose.animation.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SeekToFractionUnitListener extends Lambda implements Function1 {
    SeekableTransitionState<Object> $this_snapToFraction;

    SeekToFractionUnitListener(SeekableTransitionState<Object> seekableTransitionState) {
        super(1);
        this.$this_snapToFraction = seekableTransitionState;
    }

    @Override
    public Object invoke(Object o) {
        // The cast throws ClassCastException for any non-null, non-Unit argument before the state
        // is used.
        invoke((Unit) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Unit unit) {
        // The Unit argument is unused.
        SeekableTransitionState.access$seekToFraction(this.$this_snapToFraction);
    }
}
