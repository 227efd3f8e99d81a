/*
 * Handles a BLE trigger string heard by the broadcast client. It may first re-advertise the
 * trigger. Then, for each UPN container that holds the trigger and has BLE enabled, it either
 * hands the trigger to an in-app tone receiver or posts a notification. The cue data is read
 * synchronously from the repository's LiveData, so nothing happens until that data has loaded.
 * Relay happens once per trigger, while the notification step runs once per matching container.
 */
package com.selrodor.live.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selrodor.cuetv.broadcast.utils.ble.UuidTriggerDecoder;

import com.selrodor.cuetv.broadcast.receiver.CUEBroadcastClient;
import com.selrodor.cuetv.broadcast.service.CUEBroadcastService;
import com.selrodor.live.CUEActivity;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.upn.CUEUpn;
import com.selrodor.live.model.upn.CUEUpnContainer;
import com.selrodor.live.notification.NotificationHelper;
import com.selrodor.live.repository.CueDataRepository;
import com.selrodor.live.utils.AppExecutors;
import com.selrodor.live.utils.media.CUEDataRepository;

import java.util.List;

class BleTriggerProcessor
implements CUEBroadcastClient.OnCueTriggerListener {
  private final Context              context;
  private final CUEBroadcastService  broadcastService;
  private final CueDataRepository    repository;

  /**
   * broadcastService may be null, and the relay step is then skipped. The application context is
   * kept so the processor does not hold on to the caller's component.
   */
  BleTriggerProcessor( @NonNull Context context, @Nullable CUEBroadcastService broadcastService ) {
    this.context          = context.getApplicationContext();
    this.broadcastService = broadcastService;

    repository = new CueDataRepository( this.context );
  }

  private void showNotification( String title, String text, @Nullable String trigger ) {
    Intent intent = new Intent( context, CUEActivity.class );
           // NEW_TASK is needed because the activity is started from a non-activity context;
           // CLEAR_TASK makes a tap open a fresh task.
           intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
    if ( trigger != null ) {
      intent.putExtra( "arg:trigger", trigger );
    }

    NotificationHelper.showNotification( context, title, text, intent );
  }

  @Override
  public void onCueTriggerHeard( String trigger ) {
    Log.i( "CUEBleTriggerProcessor", "BLE Trigger heard: "+ trigger );

    AppExecutors.init();

    // getValue() gives only the last loaded value; when none has loaded yet, the trigger is
    // dropped, not queued.
    CUEData data = repository.getCueData().getValue();
    if ( data == null ) {
      return;
    }

    boolean relay = data.isBleRelayEnabled();
    if ( broadcastService != null && relay ) {
            // The trigger string is turned back into the bytes that get advertised.
            byte[] bytes = UuidTriggerDecoder.Companion.indicesToBytes( trigger );
           broadcastService.broadcast( bytes );
    }

    List<CUEUpnContainer> containers = data.getServices()
                                          .getUpns();
    for ( CUEUpnContainer container : containers ) {
      if ( CUEDataRepository.findTrigger( container, trigger ) == null ) {
        continue;
      }

          CUEUpn           upn = container.getUpn();
      // A matching UPN with BLE turned off is skipped; later containers are still checked.
      if ( !upn.isBleEnabled() ) {
        continue;
      }

      // LocalBroadcastManager returns true only if a registered receiver matched. An open screen
      // listening for tones therefore takes the trigger, and no notification is shown for that
      // container.
      boolean sent = ToneBroadcastReceiver.sendTone( context, trigger );
      if ( sent ) {
        continue;
      }

      String           title    = upn.getBleTitle();
      String           body     = upn.getBleBody();
      boolean          show     = upn.getBleShowUpnOnTap();
      // With show-on-tap off, the tap intent carries no trigger extra and only opens the activity.
      String           tapTrigger = show ? trigger : null;

      showNotification( title, body, tapTrigger );
    }
  }
}
