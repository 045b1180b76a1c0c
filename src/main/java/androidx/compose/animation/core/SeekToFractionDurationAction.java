/*
 * Zero-argument function that copies the transition's total duration, in nanoseconds, into a
 * shared LongRef each time it runs, so every holder of that same LongRef sees the latest value.
 */
package androidx.compose.animation.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

final class SeekToFractionDurationAction extends Lambda implements Function0 {
    final Transition<Object> $this_seekToFraction;
    final Ref.LongRef $totalDuration;

    SeekToFractionDurationAction(Ref.LongRef longRef, Transition<Object> transition) {
        super(0);
        this.$totalDuration = longRef;
        this.$this_seekToFraction = transition;
    }

    @Override
    public Object invoke() {
        updateTotalDuration();
        return Unit.INSTANCE;
    }

    public final void updateTotalDuration() {
        // Overwrites rather than adds, so repeated calls leave only the most recent duration in
        // the holder.
        this.$totalDuration.element = this.$this_seekToFraction.getTotalDurationNanos();
    }
}
