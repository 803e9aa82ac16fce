/*
 * Runs a background Bluetooth LE scan for beacons. When the server reports that a found beacon
 * carries a pending notice, it opens a matching popup activity. onStartCommand starts a
 * ServiceThread that is given myServiceHandler, and each message that handler receives checks the
 * adapter state and the popup preferences before it either starts a scan round through BeaconScan
 * or stops the thread. Scan results arrive in mLeScanCallback, which records each new minor in
 * BleScanArray and calls ReadBeaconJson. A matching server answer sets finishTag, stops the scan
 * and posts ShowInfo to the main looper, where popUpCount allows one popup per round.
 */
package kr.ac.talvonia.clicker;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundScanService extends Service {

	/**
	 * Set to null after stopForever everywhere, so the later null checks skip a thread that was
	 * already stopped.
	 */
	ServiceThread thread;
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	SharedPreference shareData = new SharedPreference();
	 
	 String Tag = "CHECK!";
	 /**
	  * Last sub type read from the server. The posted ShowInfo runnables read this field when they
	  * run, not when they were posted.
	  */
	 String beaconCode = "";
	 String today = "";
	 /**
	  * Set once a server answer has produced a popup, after which unseen beacons stop the scan
	  * instead of being queried. BeaconScan resets it at the start of every round.
	  */
	 Boolean finishTag = false;
	 /**
	  * Popups shown in the current round. handleMessage resets it to 0 before each scan, so
	  * ShowInfo opens at most one popup per round.
	  */
	 int popUpCount = 0;
	 LCCommon LC = new LCCommon();
	 SharedPreference share = new SharedPreference();
	 BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		myServiceHandler handler = new myServiceHandler();
		this.thread = new ServiceThread(handler, getApplicationContext());								//청취자 스레드 생성
		thread.start();
		
		// START_STICKY asks the system to recreate the service after it is killed. Each call
		// creates a new ServiceThread and replaces the reference to any earlier one.
		return START_STICKY;
		
	}

	@Override
	public void onDestroy() {		// 서비스가 종료될때 동작
		super.onDestroy();
		
		// stopForever is called only if a thread is still referenced, because handleMessage may
		// already have stopped and cleared it.
		if(thread != null){
			thread.stopForever();
		}
		this.thread = null;
	}

	class myServiceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			
			// First eight characters of the current time string, compared as they are with the
			// stored noBeaconPopupToday value to detect the hide-for-today choice.
			today = LC.GetNowTime().substring(0,8);
			
			// 블루투스가 꺼져 있거나 꺼지는 중이 아니면
			if(adapter.getState() != BluetoothAdapter.STATE_TURNING_OFF && adapter.getState() != BluetoothAdapter.STATE_OFF){
				// Scans only when beaconPopup is exactly "true" and today differs from
				// noBeaconPopupToday.
				if(share.getSharedPreference(getApplicationContext(), "beaconPopup").toString().equals("true") && !share.getSharedPreference(getApplicationContext(), "noBeaconPopupToday").equals(today)){
					popUpCount = 0;
					BeaconScan();
					
				}else{			// 오늘 그만보기나 사용자가 비콘스캔 설정을 false 한 경우
					Log.i(Tag, "오늘 그만보기로 스캔 종료");
					if(thread != null){
						thread.stopForever();
					}
					thread = null;
				}
			}else{
				// With Bluetooth off or turning off, no scan is attempted and the thread is
				// stopped and cleared the same way.
				if(thread != null){
					thread.stopForever();
				}
				thread = null;
			}
			
			
			
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Length of one scan round in milliseconds. After 20000 ms the delayed runnable in
	 * scanLeDevice stops the scan.
	 */
	private static final long SCAN_PERIOD = 20000;

	/**
	 * Beacons seen in the current round, one map per distinct minor holding major, minor and rssi
	 * strings. BeaconScan replaces the list, and the scan callback guards it with the service's
	 * monitor.
	 */
	private ArrayList<HashMap<String, Object>> BleScanArray; 
	
	Thread beaconThread;
	private void BeaconScan(){
		Log.i(Tag, "beaconScan call");
		BleScanArray = new ArrayList<HashMap<String, Object>>();
		// finishTag must be cleared before scanning, or every unseen beacon after the first would
		// stop the new round at once.
		finishTag = false;
		scanLeDevice(true);
		
	}


	/**
	 * Logs the name and address of each device reported by classic discovery broadcasts.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {	
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.i(Tag,device.getName() + ", address : " + device.getAddress());
			}
		}
	};
	
	public void searchBLE(){
		
		// Lists only devices already bonded with this phone and logs name, address and UUIDs for
		// each; nothing is stored.
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		if(devices.size() > 0){
			for(BluetoothDevice deviceBonded : devices){
				// 장치를 차례로 검색하고 아래의 루틴들을 수행한다. 
				Log.i(Tag, "name : " + deviceBonded.getName().toString() + ", address : " + deviceBonded.getAddress().toString() + ", uuid : " + deviceBonded.getUuids().toString());
			}
		}
	}
	
	/**
	 * Receives discovery broadcasts but only reads the device and keeps nothing.
	 */
	final BroadcastReceiver bReceiver = new BroadcastReceiver() {	
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
			}
		}
	};
	/**
	 * Tracks whether an LE scan is active, and every path that calls stopLeScan sets it to false
	 * first.
	 */
	private Boolean mScanning;
	private void scanLeDevice(final boolean enable) {

		if (enable) {
			try {
				// 스캔 중지
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mScanning = false;
						bluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}, SCAN_PERIOD);

				mScanning = true;

				bluetoothAdapter.startLeScan(mLeScanCallback);

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// 스캔 중지
			mScanning = false;
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		
	}
	
	
	// 스캔되면 리턴받는 메소드
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
				
		@Override
		public void onLeScan(final BluetoothDevice device,final int rssi,final byte[] scanRecord) {
	
		// Each result is handled on a new thread, so the callback returns at once and the server
		// lookup runs off the callback thread.
		beaconThread = new Thread(new Runnable() {
			@Override
			public void run() {
						
				if (device.getName() != null) {
					
					// Only devices whose name contains "reco", in any letter case, go further;
					// unnamed devices were already skipped.
					if(!device.getName().toLowerCase().contains("reco")) return;
					HashMap<String, Object> bTempData = new HashMap<String, Object>();						
					
					// 광고 데이터의 17~32번째 바이트를 역순으로 복사
					byte[] uuidBytes = new byte[16];
					// Index 32 goes to uuidBytes[0] and index 17 to uuidBytes[15], so the record
					// must be at least 33 bytes long.
					int src = 32;
					int dst = 0;
					while (src >= 17) {
						uuidBytes[dst] = scanRecord[src];
						src--;
						dst++;
					}
					new BigInteger(uuidBytes).toString(16);
	
					String major = getMajor(scanRecord);
					String minor = getMinor(scanRecord);
					
					bTempData.put("major", major);
					bTempData.put("minor", minor);
					bTempData.put("rssi", String.valueOf(rssi));
					
					// Serialises all result threads on the service instance, so the size check,
					// duplicate search and add on BleScanArray happen together. ReadBeaconJson
					// also runs under this lock, so lookups happen one at a time.
					synchronized (BackgroundScanService.this) {
					if(BleScanArray.size() == 0){					// 카드 비콘에 접속하지 않았을 때 
						BleScanArray.add(bTempData);
						ReadBeaconJson(major, minor, String.valueOf(rssi));
					}else if(BleScanArray.size()>0){
					
						Boolean tag = false;
						//minor 비교
						for(int i = 0; i<BleScanArray.size(); i++){
							// Beacons are told apart by minor alone, so a beacon with a new major
							// but an already seen minor is ignored.
							if(BleScanArray.get(i).get("minor").equals(minor)) 
								tag = true;			
						}
						if(!tag){	
							if(!finishTag){
								BleScanArray.add(bTempData);
								// 서버에 해당 major와 minor가 카드 비콘인지 확인
								ReadBeaconJson(major, minor, String.valueOf(rssi));				
							}else{
								// 비콘을 다 찾았다면 scan중지
								mScanning = false;
								bluetoothAdapter.stopLeScan(mLeScanCallback);					
							}
						}	
					}
					}
				} else {
					return;
				}
			}
		});
		beaconThread.start();
		}
	};

	public void ReadBeaconJson(String major, String minor, String rssi) {
		// Credentials come from the LibtechUser preferences, and missing values become empty
		// strings before encoding.
		SharedPreferences appSharedPrefs = getSharedPreferences("LibtechUser", MODE_PRIVATE);			
        String userId = appSharedPrefs.getString("userid", "");
		String pwd = appSharedPrefs.getString("userpassword", "");
		
		String jsonUrl = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal)getApplication()).GLOBAL_BEACON_JSONURL;
		
		String LS = "YOUR_LIBRARY_SERVICE_KEY"; 
		String LO = "";
		String LP = "RECO";
		String LA = "";
		String LT1 = "";
		String LT2 = "";
		
		jsonUrl = jsonUrl.replace("%@1", LS);
		jsonUrl = jsonUrl.replace("%@2", LO);
		jsonUrl = jsonUrl.replace("%@3", LCCommon.TxtEncodeer(userId));
		jsonUrl = jsonUrl.replace("%@4", LCCommon.TxtEncodeer(pwd));
		jsonUrl = jsonUrl.replace("%@5", LP);
		jsonUrl = jsonUrl.replace("%@6", major);
		jsonUrl = jsonUrl.replace("%@7", minor);
		jsonUrl = jsonUrl.replace("%@8", rssi);
		jsonUrl = jsonUrl.replace("%@9", LA);
		jsonUrl = jsonUrl.replace("%@w", LT1);
		jsonUrl = jsonUrl.replace("%@t", LT2);
			
		try{
			// A null result or any exception, including a missing l_communication_status, is only
			// logged. The beacon then stays in BleScanArray, so it is not looked up again this
			// round, and the scan keeps running.
			JSONObject json = JSONfunctionsHttpGetNotActivity.getJSONfromURL(jsonUrl);
						
			if(json != null){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("l_communication_status", json.opt("l_communication_status"));
				
				if(!json.isNull("l_communication_sub_type")){
					beaconCode = json.opt("l_communication_sub_type").toString();
					final String communicationStatus = json.opt("l_communication_status").toString();
				
					// Each branch needs status "1", one sub type, and a hide stamp that is empty
					// or lower in string order than the first 12 characters of the current time.
					// Codes 7, 8, 9 and 10 use the TodayPopupNewbook, TodayPopupBestbook,
					// TodayPopupMustbook and TodayPopupNotice keys.
					if(communicationStatus.equals("1") && beaconCode.equals("7") && (LC.isWhiteOrNull(share.getSharedPreference(getApplicationContext(), "TodayPopupNewbook")) || (LC.GetNowTime().substring(0,12).compareTo(share.getSharedPreference(getApplicationContext(), "TodayPopupNewbook")) > 0))){//신착 도서신청 부분
						
						// finishTag is set before posting, so other result threads stop the scan
						// instead of querying more beacons.
						finishTag = true;
						// Posted to the main looper with no delay, so ShowInfo runs on the main
						// thread rather than on this worker.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowInfo(beaconCode);				//추천 도서를 화면에 출력 시켜주는 부분.
						}
					}, 0);
						
						mScanning = false;
						bluetoothAdapter.stopLeScan(mLeScanCallback);
						
						
					}else if(communicationStatus.equals("1") && beaconCode.equals("8") && (LC.isWhiteOrNull(share.getSharedPreference(getApplicationContext(), "TodayPopupBestbook")) || (LC.GetNowTime().substring(0,12).compareTo(share.getSharedPreference(getApplicationContext(), "TodayPopupBestbook")) > 0))){//베스트 도서 신청 부분
						
						
						finishTag = true;
						
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowInfo(beaconCode);				//추천 도서를 화면에 출력 시켜주는 부분.
						}
					}, 0);
						
						mScanning = false;
						bluetoothAdapter.stopLeScan(mLeScanCallback);
						
					}else if(communicationStatus.equals("1") && beaconCode.equals("9") && (LC.isWhiteOrNull(share.getSharedPreference(getApplicationContext(), "TodayPopupMustbook")) || (LC.GetNowTime().substring(0,12).compareTo(share.getSharedPreference(getApplicationContext(), "TodayPopupMustbook")) > 0))){//필독 도서 신청 부분
						
						
						finishTag = true;
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowInfo(beaconCode);				//추천 도서를 화면에 출력 시켜주는 부분.
						}
					}, 0);
						
						mScanning = false;
						bluetoothAdapter.stopLeScan(mLeScanCallback);
						
					}else if(communicationStatus.equals("1") && beaconCode.equals("10") && (LC.isWhiteOrNull(share.getSharedPreference(getApplicationContext(), "TodayPopupNotice")) || (LC.GetNowTime().substring(0,12).compareTo(share.getSharedPreference(getApplicationContext(), "TodayPopupNotice")) > 0))){//공지 사항 신청 부분	
						
						finishTag = true;
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ShowInfo(beaconCode);				//공지 사항을 화면에 출력 시켜주는 부분.
						}
					}, 0);
						
						mScanning = false;
						bluetoothAdapter.stopLeScan(mLeScanCallback);
						
					}
				}
			}
		}catch(Exception e){
			Log.i(Tag, e.toString());
		}
	}
	
	/**
	 * Opens the popup activity for codes 7 to 10 only while popUpCount is still 0, then raises it,
	 * so later matches in the same round are ignored. Other codes open nothing and leave the count
	 * unchanged.
	 */
	public void ShowInfo(String code){
		if(popUpCount == 0){									// 팝업 창이 한번만 나올 수 있게 하는 부분
			if(code.equals("7")){								// 신착도서 팝업창	
				popUpCount++;
				Intent intent = new Intent(getApplicationContext(), PopupNewBookInfoDialog.class);
				// NEW_TASK is needed because the activity is started from a service context, not
				// from an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("code", code);
				startActivity(intent);
			}else if(code.equals("8")){							// 베스트도서	팝업창
				popUpCount++;
				Intent intent = new Intent(getApplicationContext(), PopupBestBookInfoDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("code", code);
				startActivity(intent);
			}else if(code.equals("9")){							// 필독도서	팝업창
				popUpCount++;
				Intent intent = new Intent(getApplicationContext(), PopupMustReadBookInfoDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("code", code);
				startActivity(intent);
			}else if(code.equals("10")){						// 현재공지팝업창
				popUpCount++;
				Intent intent = new Intent(getApplicationContext(), PopupNoticeInfoDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The notice popup is started without the code extra.
				startActivity(intent);
			}
		}	
	}
	
	/**
	 * Performs a blocking HTTP GET and parses the whole body as one JSON object. If the connection
	 * fails, is stays null and reading throws. result then stays empty and parsing fails, so the
	 * method returns null instead of throwing.
	 */
	public JSONObject getJSONfromURL(String Murl){
		LCCommon LC = new LCCommon();
		//RETURN HTTP GET RESPONSE
		InputStream is = null;
		JSONObject jarray = null;
	    String result = "";
	    
	    try{
	       HttpClient httpclient = new DefaultHttpClient();
	       String oldAgent = httpclient.getParams().getParameter("http.useragent").toString();
	       // Appends the string from LC.SetUserAgent for ClickerMain.aActivity to the client's
	       // default user agent.
	       httpclient.getParams().setParameter("http.useragent", oldAgent+LC.SetUserAgent(ClickerMain.aActivity));
    	   HttpGet httpget = new HttpGet(Murl);
  	       HttpResponse response = httpclient.execute(httpget);
	       HttpEntity entity = response.getEntity();
	       is = entity.getContent();
	            
	       }catch(Exception e){
	              Log.e("JsonFunction log_tag", "Error in http connection "+e.toString());
	              
	       }
	      //CONVERT RESPONSE TO STRING
	try{
	  BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
	  StringBuilder sb = new StringBuilder();
	  String line = null;
	  while((line = reader.readLine()) != null){
	        // Each line is rejoined with a newline, so the text ends with one, which JSONObject
	        // skips as whitespace.
	        sb.append(line + "\n");
	  }
	  is.close();
	  result = sb.toString();
    } catch(Exception e) {
    	Log.e("log_tag", "Error converting result "+e.toString());
    }
	
	//PARSE STRING INTO JSON OBJECT
	try{
		jarray = new JSONObject(result);
	} catch(JSONException e){
		Log.e("log_tag", "Error parsing data "+e.toString());
		
	}
	return jarray;
	}
	
	/**
	 * Reads bytes 25 and 26 as a big-endian unsigned 16-bit value, where & 0xff stops negative
	 * Java bytes from going negative. For example, 0x01 and 0x02 give 1 * 256 + 2 = 258, returned
	 * as "258".
	 */
	public String getMajor(byte[] scanRecord) {
		int major = (scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff);
		return String.valueOf(major);
	}
	
	/**
	 * Same layout for bytes 27 and 28, so 0xFF and 0x00 give 65280. The record must be at least 29
	 * bytes long.
	 */
	public String getMinor(byte[] scanRecord){
		int minor = (scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff);
		return String.valueOf(minor);
		
		
	}

	/**
	 * Writes each byte as two lowercase hex digits and a space, so {0x0A, (byte) 0xFF} gives "0a
	 * ff " with a trailing space. An empty array gives an empty string.
	 */
	public String byteArrayToHex(byte[] a) {
		StringBuilder sb = new StringBuilder();
		for (byte b : a)
			sb.append(String.format("%02x ", b & 0xff));
		return sb.toString();
	}

	
	
}
