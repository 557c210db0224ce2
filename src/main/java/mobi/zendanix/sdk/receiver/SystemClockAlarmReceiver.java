/*
 * Starts the ad notification service whenever the repeating alarm broadcast arrives; any other
 * action is ignored, so the receiver does nothing unless the intent carries exactly the action
 * string checked below.
 */
package mobi.zendanix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zendanix.sdk.service.PosterNotifyService;

/**
 * 描述：系统闹钟广播接收
 */
public class SystemClockAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action=intent.getAction();
		if("android.alarm.repeat.action".equals(action)){
			System.out.println("接收到广播："+"android.alarm.repeat.action");
			Intent service =new Intent(context,PosterNotifyService.class);
			context.startService(service);
		}
	}
	
}
