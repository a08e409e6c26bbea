/*
 * Connection callback that, once the Google API client connects, registers the stored fence with
 * its handler and then starts the current-activity timer.
 */
package de.lordetor.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.internal.contextmanager.zzbj;

public final class AwarenessConnectionCallbacks implements GoogleApiClient$ConnectionCallbacks {
    public final /* synthetic */ zzbj awarenessFence;
    public final /* synthetic */ AwarenessApiHandler handler;

    public AwarenessConnectionCallbacks(AwarenessApiHandler awarenessApiHandler, zzbj awarenessFence) {
        this.handler = awarenessApiHandler;
        this.awarenessFence = awarenessFence;
    }

    /**
     * Suspension is ignored, so nothing is registered again until onConnected fires once more.
     */
    @Override // com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
    public final void onConnectionSuspended(int i) {
    }

    @Override // com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks
    public final void onConnected(Bundle bundle) {
        AwarenessApiHandler awarenessApiHandler = this.handler;
        awarenessApiHandler.registerFence(this.awarenessFence);
        // Runs after the fence is registered.
        awarenessApiHandler.startGetCurrentActivityTimer();
    }
}
