package androidx.compose.animation.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Single-argument function that casts its argument to Animatable; the captured state field is
 * never assigned, so it stays null.
 */
final class AnimateToCurrentStateListener extends Lambda implements Function1 {
    SeekableTransitionState<Object> $this_animateToCurrentState;

    AnimateToCurrentStateListener(SeekableTransitionState<Object> seekableTransitionState) {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        invoke((Animatable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Animatable<Float, AnimationVector1D> animatable) {
        // Always throws NullPointerException, so invoke never returns Unit.
        SeekableTransitionState.access$seekToFraction(null);
    }
}
