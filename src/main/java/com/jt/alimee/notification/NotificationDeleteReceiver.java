/*
 * Handles its broadcast by logging the intent's action at error level and then calling
 * UpnsNotifyHelper.exWNstopAudio.
 */
package com.jt.alimee.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.client.android.library.core.utils.Logger;

public class NotificationDeleteReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.e("DELETE REVERICEIVED");
        Logger.e(intent.getAction());
        UpnsNotifyHelper.exWNstopAudio();
    }
}
