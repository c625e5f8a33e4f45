/*
 * Turns a broadcast carrying the caller name in "FAKENAME" into a launch of FakeRingingActivity,
 * with that name as "myfakename". NEW_TASK is needed to start an activity from a receiver's
 * context.
 */
package com.dorlevik.app.your1.fakecall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FakeCallReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String fakeName = intent.getStringExtra("FAKENAME");
    Intent fakeIntent = new Intent(context.getApplicationContext(), FakeRingingActivity.class);
    fakeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    fakeIntent.putExtra("myfakename", fakeName);
    context.startActivity(fakeIntent);
  }
}
