package de.lordetor.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.internal.contextmanager.zzbj;

/**
 * Connection callbacks that carry the fence to register once the client is connected.
 */
public final class AwarenessApiHandler$2 implements GoogleApiClient$ConnectionCallbacks {
    public final /* synthetic */ zzbj val$awarenessFence;
    public final /* synthetic */ AwarenessApiHandler this$0;

    public AwarenessApiHandler$2(AwarenessApiHandler awarenessApiHandler, zzbj awarenessFence) {
        this.this$0 = awarenessApiHandler;
        this.val$awarenessFence = awarenessFence;
    }

    /**
     * A suspended connection leaves the fence and the timer as they are.
     */
    @Override // com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
    public final void onConnectionSuspended(int i) {
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
    public final void onConnected(Bundle bundle) {
        AwarenessApiHandler awarenessApiHandler = this.this$0;
        awarenessApiHandler.registerFence(this.val$awarenessFence);
        awarenessApiHandler.startGetCurrentActivityTimer();
    }
}
