/*
 * Watches for location-provider changes and, when the coarse-location permission allows, polls the
 * network provider every 30 seconds. When a fix falls inside a fixed latitude/longitude box, it
 * posts a single notification that opens CheckBluetoothDialog. mContext and locationManager are
 * set in onReceive and read later by the listener, so StartLocationUpdate must only run after
 * onReceive has set locationManager. Updates stop as soon as the box is reached or the network
 * provider is disabled.
 */
package kr.ac.talvonia.clicker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

/**
 * onReceive records the context, which the listener later uses for its notification, and on
 * PROVIDERS_CHANGED, when the location permission is granted, starts the location updates through
 * StartLocationUpdate.
 */
public class GpsCheckReceiver extends BroadcastReceiver{

	Context mContext;
	String Tag = "CHECK!";
	LocationManager locationManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		// Only the coarse-location permission is checked; without it the receiver records the
		// context and does nothing else.
		if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			StartLocationUpdate();
		} 
	}
	
	// network 위치 리스너
	private final LocationListener networkLocationListener = new LocationListener() {
		

		
		public void onLocationChanged(Location location) {
			double nowLatitude = location.getLatitude();
			// Rounds to six decimal places through a US-locale string so the decimal separator is
			// always '.', e.g. 36.6520004 becomes "36.652000" and parses back to 36.652.
			nowLatitude = Double.parseDouble(String.format(Locale.US, "%.6f", nowLatitude)); // 위도
			double nowLongitude = location.getLongitude();
			nowLongitude = Double.parseDouble(String.format(Locale.US, "%.6f", nowLongitude)); // 경도
			Log.i(Tag,"GpsCheckReceiver 위도 : "+nowLatitude + ", 경도 : "+nowLongitude);
				
			double minLatitude = 36.651917;
			double maxLatitude = 36.652557;
			double minLongitude = 127.494169;
			double maxLongitude = 127.495128;
			
			// Double.compare(a, b) < 0 means a < b, so the four tests together require min < now <
			// max on both axes; a point exactly on an edge counts as outside.
			int result1 = Double.compare(minLatitude, nowLatitude);
			int result2 = Double.compare(nowLatitude, maxLatitude);
			int result3 = Double.compare(minLongitude, nowLongitude);
			int result4 = Double.compare(nowLongitude, maxLongitude);
			
			if(result1 < 0 && result2 < 0 && result3 < 0 && result4 < 0)
			{
				setNotification(mContext,
						"충주대학교 도서관",
						"충주대학교 도서관 정보를 보시려면 이 곳을 클릭하시기 바랍니다.");
				// Stops after the first hit, so one start of updates yields at most one
				// notification.
				locationManager.removeUpdates(this);
			}
		}

		public void onProviderDisabled(String provider) {
			
			// Disabling the provider ends the scan; it starts again only when another
			// PROVIDERS_CHANGED broadcast reaches onReceive.
			locationManager.removeUpdates(this);
			Log.i(Tag,"위치스캔 서비스 종료");
		}

		public void onProviderEnabled(String provider) {}

		public void onStatusChanged(String provider, int status,
				Bundle extras) {}
	};


	public void StartLocationUpdate() {
		// Minimum interval 30000 ms and minimum distance 0, so fixes are limited by time alone,
		// not by how far the device moves.
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 30000, 0,
				networkLocationListener);
		
		
	}
	
	
	/* 알림을 NotificaionBar에 표시*/
	@SuppressLint("NewApi")
	private void setNotification(Context context, String title, String message) {
		

		
		Intent notifyIntent = new Intent(context, CheckBluetoothDialog.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// FLAG_UPDATE_CURRENT refreshes any existing matching PendingIntent, and SINGLE_TOP reuses
		// CheckBluetoothDialog if it is already on top.
		PendingIntent pendingIntent = PendingIntent.getActivities(context, 0,
				new Intent[] { notifyIntent }, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId("channel-01");
		Notification notification = builder
				.setSmallIcon(R.drawable.clicker_icon) 			// 상태바 아이콘
				.setContentTitle(title)				
				.setContentText(message)				
				.setAutoCancel(true)					
				.setContentIntent(pendingIntent).build(); 	

		// Adds the default sound to whatever defaults the builder already set.
		notification.defaults |= Notification.DEFAULT_SOUND;

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android 8.0 and later the channel must exist before notify, and its ID must match the
		// one set on the builder above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "도서관 알림메시지", NotificationManager.IMPORTANCE_HIGH));
		// ID 1 differs from the ID 0 used for push notifications, so a location alert and a push
		// do not replace each other.
		notificationManager.notify(1, notification);

	}
}
