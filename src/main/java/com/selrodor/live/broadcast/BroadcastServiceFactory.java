package com.selrodor.live.broadcast;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;

import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;
import com.selrodor.live.BoolResourceIds;

/**
 * Returns null when relaying is turned off in resources or the device does not support the
 * service. Callers must handle null.
 */
public class BroadcastServiceFactory {
  /**
   * The UUID that relayed triggers are advertised under, and that BroadcastManager scans for.
   */
  static final String SERVICE_UUID = "00000001-0000-1000-8000-00805f9b34fb";

  static @Nullable CUEBroadcastService createBroadcastService( Context context ) {
    Resources        resources = context.getResources();
    boolean          enabled   = resources.getBoolean( BoolResourceIds.cue_relay_ble );
    boolean          supported = CUEBroadcastService.Companion.isSupported( context );
    // Both the resource flag and the device check must pass.
    if (  !enabled || !supported ) {
      return null;
    }

    Context          appContext  = context.getApplicationContext();

    // The service is built from the application context with the fixed service UUID.
    return CUEBroadcastService.Companion.create( appContext, SERVICE_UUID, null );
  }
}
