/*
 * Adapts a result-and-failure callback to a one-argument listener, passing either the result or
 * the throwable according to a kind fixed at construction.
 */
package net.jodah.failsafe;

import net.ixdavel.telemetry.RetryingProbeSendJob$$ExternalSyntheticLambda5;

public final class Listeners$2 {
    public final int $r8$classId;
    public final RetryingProbeSendJob$$ExternalSyntheticLambda5 val$listener;

    public Listeners$2(RetryingProbeSendJob$$ExternalSyntheticLambda5 retryingProbeSendJob$$ExternalSyntheticLambda5, int kind) {
        this.$r8$classId = kind;
        this.val$listener = retryingProbeSendJob$$ExternalSyntheticLambda5;
    }

    // Kind 0 forwards the failure, any other kind forwards the result.
    public final void onResult(Object obj, Throwable th) {
        switch (this.$r8$classId) {
            case 0:
                // The throwable is passed on as it is, even when null, so the listener must accept
                // null.
                this.val$listener.accept(th);
                return;
            default:
                this.val$listener.accept(obj);
                return;
        }
    }
}
