package androidx.compose.animation.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Single-argument function that casts its argument to Animatable; the captured state field is
 * assigned from the constructor argument.
 */
final class AnimateToCurrentStateListener extends Lambda implements Function1 {
    SeekableTransitionState<Object> $this_animateToCurrentState;

    AnimateToCurrentStateListener(SeekableTransitionState<Object> seekableTransitionState) {
        super(1);
        this.$this_animateToCurrentState = seekableTransitionState;
    }

    @Override
    public Object invoke(Object o) {
        invoke((Animatable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Animatable<Float, AnimationVector1D> animatable) {
        // Seeks the captured state to its current fraction.
        SeekableTransitionState.access$seekToFraction(this.$this_animateToCurrentState);
    }
}
