/*
 * Continuation frame holding the SeekableTransitionState it was built with; on resume it stores
 * the resumed value in result, then sets label's sign bit.
 */
package androidx.compose.animation.core;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

final class SnapToFractionContinuation extends ContinuationImpl {
    Object L$0;
    int label;
    Object result;
    SeekableTransitionState<Object> state;

    SnapToFractionContinuation(SeekableTransitionState<Object> seekableTransitionState, Continuation<? super SnapToFractionContinuation> continuation) {
        super((Continuation) continuation);
        this.state = seekableTransitionState;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the top bit and keeps the low bits, so a label of 1
        // becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        throw null;
    }
}
