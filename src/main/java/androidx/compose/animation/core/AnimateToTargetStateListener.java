package androidx.compose.animation.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Single-argument function over an Animatable; the constructor stores its argument in the state
 * field.
 */
final class AnimateToTargetStateListener extends Lambda implements Function1 {
    SeekableTransitionState<Object> $this_animateToTargetState;

    AnimateToTargetStateListener(SeekableTransitionState<Object> seekableTransitionState) {
        super(1);
        this.$this_animateToTargetState = seekableTransitionState;
    }

    @Override
    public Object invoke(Object o) {
        invoke((Animatable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Animatable<Float, AnimationVector1D> animatable) {
        // Nothing is read from the animatable.
        SeekableTransitionState.access$seekToFraction(this.$this_animateToTargetState);
    }
}
