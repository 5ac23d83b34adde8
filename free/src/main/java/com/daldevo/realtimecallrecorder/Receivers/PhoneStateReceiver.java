/*
 * Turns each call broadcast into a start command for CallRecordingService that carries a state
 * string and a number. The receiver keeps no state of its own.
 */
package com.daldevo.realtimecallrecorder.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daldevo.realtimecallrecorder.Services.CallRecordingService;

/**
 * Hands the phone's call broadcasts to CallRecordingService, which keeps the recorder for the
 * length of the call: the dialled number of an outgoing call, then each call state with the
 * caller's number.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, CallRecordingService.class);
        // An outgoing call first arrives as NEW_OUTGOING_CALL, which is passed on as the service's
        // own OUTGOING state so the service records the dialled number.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            service.putExtra(CallRecordingService.EXTRA_STATE, CallRecordingService.STATE_OUTGOING);
            service.putExtra(CallRecordingService.EXTRA_NUMBER, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
        } else {
            // Every other broadcast carries RINGING, OFFHOOK or IDLE, with a number that may be
            // null.
            service.putExtra(CallRecordingService.EXTRA_STATE, intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            service.putExtra(CallRecordingService.EXTRA_NUMBER, intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        }
        // Each broadcast reaches the one running service instance through onStartCommand.
        context.startService(service);
    }
}
