/*
 * Scans Bluetooth LE advertisements for a fixed period and keeps only devices whose name contains
 * "reco". For each one it reads major and minor from fixed offsets of the scan record. It asks the
 * server about each distinct minor once and, on the first reply with status "1", stops scanning
 * and shows that beacon in a list. The row offers actions chosen by the reply's type, task and
 * seat fields. BleScanArray dedupes the minors, BeaconArray backs the list, and finishTag blocks
 * further server queries once a beacon is accepted; a delayed runnable ends the scan and shows the
 * empty-result text if nothing was accepted.
 */
package kr.ac.talvonia.clicker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class TestBeaconBleCheck extends Activity{

	TextView titleTxt;
	TextView noReturnTxt;
	Button findBtn;
	/**
	 * Set to true in ReadBeaconJson once the server accepts a beacon; after that the scan callback
	 * only logs newly seen minors instead of querying them.
	 */
	Boolean finishTag = false;
	
	private BluetoothAdapter mBluetoothAdapter;
	private Boolean mScanning;
	/**
	 * Delay in milliseconds (10 seconds) before the posted runnable stops the scan on its own.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * One map per distinct minor seen during this scan, whatever the server answered; used only to
	 * avoid querying the same minor twice.
	 */
	private ArrayList<HashMap<String, Object>> BleScanArray; 
	/**
	 * Server replies with status "1", shared by reference with the list adapter as its data.
	 */
	private ArrayList<HashMap<String, Object>> BeaconArray;
	private ListViewAdapter listviewAdapter;
	private ListView mRegionListView;	
	
	String Tag = "CHECK!";
    String gateConfirm = "";
	String clickerUserID = "";
	String clickerUserPW = "";
	
	LoginDBAdapter loginDB;
	LCCommon LC = new LCCommon();	
	SharedPreference share = new SharedPreference();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
        LC.MenuSetting(this);
        // Registers this activity in the shared activity list, and LC is given the same list
        // instance.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
		
        Button homeBtn = (Button)findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
		// Credentials come from the local login table first; each falls back to LC.GetUserRead
		// when the stored value is null or empty.
		loginDB = new LoginDBAdapter(this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		if(clickerUserID == null || clickerUserID.equals("")){
			clickerUserID = LC.GetUserRead(this, "userid");
		}
		
		if(clickerUserPW == null || clickerUserPW.equals("")){
			clickerUserPW = LC.GetUserRead(this, "userpassword");
		}

		titleTxt = (TextView)findViewById(R.id.beaconTXT);
		
		Intent intent = getIntent();
		
		String lancode = share.getSharedPreference(this, "lancode");
		// A "ko" or empty language code shows the caller's title extra; any other code shows the
		// fixed title "Beacon".
		if(lancode.equals("ko") || lancode.length() == 0 || lancode == null){
			titleTxt.setText(intent.getStringExtra("title"));
		}else{
			titleTxt.setText("Beacon");
		}
		// Forwarded unchanged to ClickerRooms when the group seat button is tapped.
		gateConfirm = intent.getStringExtra("gateconfirm");
		
		mRegionListView = (ListView) findViewById(R.id.list_ranging);
		noReturnTxt = (TextView) findViewById(R.id.findReturnTxt);

		// 모바일 블루투스 어답터
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Both lists must exist before the scan starts, because the scan callback and the timed
		// stop read them.
		BleScanArray = new ArrayList<HashMap<String, Object>>();
		BeaconArray = new ArrayList<HashMap<String, Object>>();
		scanLeDevice(true);
	}

	//블루투스를 스캔합니다 ::
	private void scanLeDevice(boolean enable) {

		if (enable) {
			try{
				// Created on the main thread inside onCreate, so the delayed runnable also runs
				// there and may touch views directly.
				Handler mHandler = new Handler();
				// 일정시간 이후에 스캔을 멈춥니다.
				mHandler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						// The loading dialog is hidden here only when nothing was accepted;
						// otherwise it is hidden when getView binds the first row.
						if(BeaconArray.size() == 0){
							if(CDialog.isShowingDialog()){
								CDialog.hideLoading();
							}
							mRegionListView.setVisibility(View.GONE);
							noReturnTxt.setVisibility(View.VISIBLE);
						}				
					}						
				}
				, SCAN_PERIOD);
				
				// The toast and loading dialog come first; a dialog failure is caught on its own
				// so the scan still starts.
				LC.clickerToast(this, "Clicker 비콘을 탐색합니다.");
				try{
					CDialog.showLoading(this);
				}catch(Exception e){
					e.printStackTrace();
				}
					
				//블루투스 스캔을 시작합니다.
				mScanning = true;
				// Any exception while setting up or starting the scan is printed and not rethrown,
				// so onCreate still completes.
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			}catch(Exception e){
				e.printStackTrace();
			}			
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	//ble scan 콜백함수 :
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() 
	{

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,final byte[] scanRecord) 
		{
			// Results are posted to the main thread, so list updates and ReadBeaconJson run one at
			// a time in arrival order.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// The name filter ignores case and matches anywhere in the device name.
					if(device.getName() != null && device.getName().toLowerCase().contains("reco")){
						HashMap<String, Object> map = new HashMap<String, Object>();				
											
						//region에 던져줄uuid
						byte[] uuidBytes = new byte[16];
						// Reverses bytes 17..32 of the record: i = 32 goes to uuidBytes[0] and i =
						// 17 goes to uuidBytes[15].
						for ( int i = 32; i >= 17; i-- ) {
							uuidBytes[32 - i] = scanRecord[i];
						}
						new BigInteger(uuidBytes).toString(16);
						String major = getMajor(scanRecord);
						String minor = getMinor(scanRecord);
							
						map.put("major", major);
						map.put("minor", minor);
						map.put("rssi", String.valueOf(rssi));
						
						// The first matching device is recorded and queried straight away.
						if(BleScanArray.size() == 0){
							BleScanArray.add(map);
							Log.i(Tag, "scanning");
							//마이너 값을 기준으로 api 호출 한다.
							ReadBeaconJson(major, minor, String.valueOf(rssi));
						}else if(BleScanArray.size() > 0){
							Boolean contain = false;
							// Duplicates are matched on minor alone, so two beacons with the same
							// minor but different majors count as one.
							for(int i = 0 ; i < BleScanArray.size() ; i++){
								if(BleScanArray.get(i).get("minor").equals(minor)){
									contain = true;
								}
							}
							
							if(contain == false){
								// New minors found after a beacon was accepted are only logged;
								// they are not recorded or queried.
								if(finishTag == false){
									Log.i(Tag, "scanning");
									BleScanArray.add(map);
									//마이너 값을 기준으로 api 호출 한다.
									ReadBeaconJson(major, minor, String.valueOf(rssi));
								}else{
									Log.i(Tag, "scan finish");
								}
							}									
						}							
					}
				}
			});

		}
	};

	//BLE Beacon scan Data Parser ::
	//major 처리 함수
	public String getMajor(final byte[] scanRecord) 
	{
        // Big-endian 16-bit value from bytes 25 and 26; the mask removes sign extension, so bytes
        // 0x01 and 0x2C give 1 * 256 + 44 = "300".
        String major = String.valueOf((scanRecord[25] & 0xff) * 0x100 + (scanRecord[26] & 0xff));
		return major;
	}

	//minor 처리 함수
	public String getMinor(final byte[] scanRecord) 
	{
        // Same decoding on bytes 27 and 28, giving 0 to 65535; bytes 0xFF and 0xFF give "65535"
        // rather than a negative number.
        String minor = String.valueOf( (scanRecord[27] & 0xff) * 0x100 + (scanRecord[28] & 0xff));
        return minor;
	}

	
	
	
	/**
	 * Writes each byte as two lowercase hex digits followed by a space, so {0x0A, (byte)0xF0}
	 * gives "0a f0 " with a trailing space.
	 */
	public String byteArrayToHex(byte[] bytes) 
	{
		StringBuilder sb = new StringBuilder();	
		
		for (byte b : bytes) 
		{
			sb.append(String.format("%02x ", b & 0xff));
		}
		
		return sb.toString();
	}
	
	//배터리 퍼센트 확인
	private void getBatteryPercent(String beaconName)
	{
		// One-shot receiver: it unregisters itself on its first delivery.
		BroadcastReceiver batteryReceiver = new BroadcastReceiver() 
		{
		    @Override
		    public void onReceive(Context context, Intent intent) 
		    {
		        context.unregisterReceiver(this);
		        
		        int currentLevel = intent.getIntExtra("level", 0);
		        int scale = intent.getIntExtra("scale", 0);
		        boolean present = intent.getExtras().getBoolean("present");
		        
		        // Stays -1 unless both level and scale are positive; with integer division, level
		        // 7 and scale 9 give 700 / 9 = 77.
		        int percentage = -1;
		        
		        if (currentLevel > 0 && scale > 0) 
		        {
		        	percentage = (currentLevel * 100) / scale;
		        }
		    }
		};
		
		IntentFilter batteryFilter =  new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);		
	}	


	//비콘 정보 서버 정보 처리 파싱
	public void ReadBeaconJson(String major, String minor, String rssi)
	{
		JSONObject json;
		String strWiFi = "";
		// With the global MAC flag set to "true" the Wi-Fi MAC is sent; otherwise the SSID with
		// its quotes stripped is sent, and only while Wi-Fi is connected, else an empty string.
		if(((LibtechGlobal)getApplication()).Return_Wifi_Mac_Address.equals("true")){
			strWiFi = LC.GetWifiMacAddress(this);
		}else{
			if(LC.CheckWifiConnection(this) == true){
				NetInfo netinfo = new NetInfo(this);
				strWiFi = netinfo.getWiFiSSID().replaceAll("\"", "");
			}			
		}
		
		// Empty unless the token flag is "true", so %@t is then replaced with nothing.
		String token = "";
		if(((LibtechGlobal)getApplication()).Flag_Token_Secure.equals("true")){
			token = LC.GetClickerToken(this);
		}
		// The URL is the base address plus a template whose %@ placeholders are replaced in order.
		// Credentials and Wi-Fi text go through TxtEncodeer, while major, minor and rssi are plain
		// digit strings inserted as they are.
		String strSearchUrl = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL; 
		strSearchUrl += ((LibtechGlobal)getApplication()).GLOBAL_BEACON_JSONURL; 
		strSearchUrl = strSearchUrl.replace("%@1", "24ddf4118cf1440c87cde368daf9c93e");
		strSearchUrl = strSearchUrl.replace("%@2", "");
		strSearchUrl = strSearchUrl.replace("%@3", LCCommon.TxtEncodeer(clickerUserID));
		strSearchUrl = strSearchUrl.replace("%@4", LCCommon.TxtEncodeer(clickerUserPW));
		strSearchUrl = strSearchUrl.replace("%@5", "RECO");
		strSearchUrl = strSearchUrl.replace("%@6", major);//major
		strSearchUrl = strSearchUrl.replace("%@7", minor);//minor
		strSearchUrl = strSearchUrl.replace("%@8", rssi);//rssi
		strSearchUrl = strSearchUrl.replace("%@9", LCCommon.TxtEncodeer(strWiFi));
		strSearchUrl = strSearchUrl.replace("%@w", LC.GetWifiMacAddress(this));
		strSearchUrl = strSearchUrl.replace("%@t", token);
		try {	
			json = JSONfunctionsHttpGetNotActivity.getJSONfromURL(strSearchUrl);
			Log.i(Tag, "검사 : " + major + "-" + minor);
			if(json != null){
				//여기서 map 선언을 해주어야지 중복 선언으로 인한 데이터 엎어치기가 안됨./
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				map.put("l_communication_status", json.opt("l_communication_status"));//beacon status 값 
				map.put("l_communication_beacon_id", json.opt("l_communication_beacon_id"));//beacon uid 값
				map.put("l_communication_clicker_id", json.opt("l_communication_clicker_id"));
				map.put("l_communication_clicker_type", json.opt("l_communication_clicker_type"));
				// Null optional fields become "" so getView can call toString and compare to ""
				// without a null check.
				if(!json.isNull("l_communication_clicker_group_code")){
					map.put("l_communication_clicker_group_code", json.opt("l_communication_clicker_group_code"));
				}else{
					map.put("l_communication_clicker_group_code", "");
				}
				if(!json.isNull("l_communication_clicker_group_roomname")){
					map.put("l_communication_clicker_group_roomname", json.opt("l_communication_clicker_group_roomname"));
				}else{
					map.put("l_communication_clicker_group_roomname", "");
				}				
				if(!json.isNull("l_communication_on_seat")){
					map.put("l_communication_on_seat", json.opt("l_communication_on_seat"));
				}else{
					map.put("l_communication_on_seat", "");
				}								
				map.put("l_communication_task", json.opt("l_communication_task"));//beacon task 값
				map.put("l_communication_message", json.opt("l_communication_message"));//메세지 
				map.put("l_communication_clicker_roomname", json.opt("l_communication_clicker_roomname"));
								
				//응답의 비콘 id가 스캔한 비콘과 같으면 major minor rssi도 넣어줌
				String beaconItem = "24ddf4118cf1440c87cde368daf9c93e" + "-" + major + "-" + minor;
				if(beaconItem.equals(json.opt("l_communication_beacon_id"))){
					map.put("major", major);
					map.put("minor", minor);
					map.put("accuracy", rssi);
				}							
				
				//status 값이 1인 경우만 처리
				if(json.opt("l_communication_status").toString().equals("1")){
					BeaconArray.add(map);
					finishTag = true;
					Log.i(Tag ,"유효한 비콘 찾음");
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					// A new adapter over BeaconArray is set on each acceptance, and the list is
					// then resized to fit all its rows.
					listviewAdapter = new ListViewAdapter(this,BeaconArray);
					listviewAdapter.notifyDataSetChanged();
					mRegionListView.setAdapter(listviewAdapter);
					listViewHeightSet(mRegionListView);
				}
			}
		} 
		catch(Exception e){
			Log.i(Tag, e.toString());
		}		
	}	
	
	/**
	 * Gives the list a fixed height equal to all its rows measured unconstrained plus one divider
	 * between each pair; two 120 px rows with a 2 px divider give 242.
	 */
	public void listViewHeightSet(ListView listview){
		ListAdapter listadapter = listview.getAdapter();
		
		if(listadapter != null){
			int totalHeight = 0;
			for(int i = 0 ;  i < listadapter.getCount() ; i++){
				View listItem = listadapter.getView(i, null, listview);
				listItem.measure(0,0);
				totalHeight += listItem.getMeasuredHeight();				
			}
			
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			  // Divider 높이 더해줌
			  params.height = totalHeight + (listview.getDividerHeight() * (listadapter.getCount() - 1));
			  listview.setLayoutParams(params);               
			  listview.requestLayout(); 		
		}		
	}	

	/**
	 * Reads the caller's list by reference rather than a copy, so additions to BeaconArray appear
	 * after notifyDataSetChanged or a new adapter.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		private LayoutInflater mLayoutInflater;

		public ListViewAdapter(Context caller, ArrayList<HashMap<String, Object>> data){
			mData = data;
			mLayoutInflater = LayoutInflater.from(caller);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row map; rows read mData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A new row is inflated only when there is no view to reuse; a reused view brings its
			// holder back through its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_ranging_beacon, parent, false);
				holder = new ViewHolder();
            	holder.beaconRow = (LinearLayout)convertView.findViewById(R.id.signalLayout);
				holder.recoMajor = (TextView) convertView.findViewById(R.id.recoMajor);
				holder.recoMinor = (TextView) convertView.findViewById(R.id.recoMinor);
				holder.recoAccuracy = (TextView) convertView.findViewById(R.id.accuracyTxt);
				holder.returnTxt = (TextView)convertView.findViewById(R.id.returnTxt);
				holder.seatBtn = (Button)convertView.findViewById(R.id.seatBtn);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try{
				holder.recoMajor.setText((String) mData.get(position).get("major"));
				holder.recoMinor.setText((String) mData.get(position).get("minor"));
				holder.recoAccuracy.setText((String) mData.get(position).get("accuracy"));
				// Binding any row closes the loading dialog opened when the scan started.
				CDialog.hideLoading();
				
				//서버에서 받은 값에 따라서 화면을 세팅해주는 부분
				if(mData.get(position).get("l_communication_status").toString().equals("1")){
					holder.beaconRow.setVisibility(View.VISIBLE);
					convertView.setVisibility(View.VISIBLE);
					
					String jsonBeaconUID = mData.get(position).get("l_communication_beacon_id").toString();
					String jsonBeaconType = mData.get(position).get("l_communication_clicker_type").toString();
					String jsonSeatID = mData.get(position).get("l_communication_clicker_id").toString();
					String jsonRoomName = mData.get(position).get("l_communication_clicker_roomname").toString();
					String jsonGroupCode = mData.get(position).get("l_communication_clicker_group_code").toString();
					String jsonGroupRoomName = mData.get(position).get("l_communication_clicker_group_roomname").toString();

					String jsonSeatStatus = mData.get(position).get("l_communication_on_seat").toString();
					String jsonBeaconTask = mData.get(position).get("l_communication_task").toString();
					
					// Type "5" branches on the task. "1" shows the message only when on_seat is
					// "1"; "g" opens room-based seat assignment if there is a group code; "gcc"
					// with a group code shows the message. Any other task links to seat details or
					// seat assignment depending on on_seat.
					if(jsonBeaconType.equals("5")){							
						// Always true for rows built by ReadBeaconJson, which stores this key with
						// "" when the reply has it null.
						if(mData.get(position).containsKey("l_communication_on_seat")){
							if(jsonBeaconTask.equals("1")){
								if(jsonSeatStatus.equals("1")){
									holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
								}
								holder.seatBtn.setVisibility(View.GONE);
								holder.returnTxt.setVisibility(View.VISIBLE);
							}else if(jsonBeaconTask.equals("g")){
								//실별배정시 그룹코드 여부 판단 설정 값
								if(!jsonGroupCode.equals("")){
									holder.seatBtn.setText(jsonGroupRoomName + "\n" + "실별 좌석배정 바로가기");
									holder.returnTxt.setVisibility(View.GONE);
									holder.seatBtn.setVisibility(View.VISIBLE);
									holder.seatBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {								
											// Opens ClickerRooms with the seat, beacon and group
											// ids plus the gateconfirm value this activity
											// received.
											Intent intent = new Intent(TestBeaconBleCheck.this, ClickerRooms.class);
											intent.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
											intent.putExtra("id", jsonSeatID);
											intent.putExtra("beaconid", jsonBeaconUID);
											intent.putExtra("groupcode", jsonGroupCode);
											intent.putExtra("gateconfirm", gateConfirm);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("pass", "yes");
											startActivity(intent);
										}
									});
								}
							}else if(jsonBeaconTask.equals("gcc") && !jsonGroupCode.equals("")){
								holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
								holder.seatBtn.setVisibility(View.GONE);
								holder.returnTxt.setVisibility(View.VISIBLE);
							}else{
								// An on_seat value other than "1" or "0" still shows the button
								// but keeps whatever text and listener the view already had.
								if(jsonSeatStatus.equals("1")){
									holder.seatBtn.setText(jsonRoomName + "\n" + "Beacon 연장,상세정보 바로가기");
									holder.seatBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent myInfo;
											myInfo = new Intent(TestBeaconBleCheck.this, ClickerWebView.class);
											myInfo.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
											myInfo.putExtra("id", jsonSeatID);
											myInfo.putExtra("beaconid", jsonBeaconUID);
											startActivity(myInfo);
										}
									});
								}else if(jsonSeatStatus.equals("0")){
									holder.seatBtn.setText(jsonRoomName + "\n" + "Beacon 좌석배정 바로가기");
									holder.seatBtn.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent myInfo;
											myInfo = new Intent(TestBeaconBleCheck.this, ClickerWebView.class);
											myInfo.putExtra("id", jsonSeatID);
											myInfo.putExtra("beaconid", jsonBeaconUID);
											myInfo.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
											myInfo.putExtra("customtitle", jsonRoomName);
											startActivity(myInfo);
										}
									});
								}
								holder.returnTxt.setVisibility(View.GONE);
								holder.seatBtn.setVisibility(View.VISIBLE);
							}
						}
					}else if(jsonBeaconType.equals("6")){
						holder.returnTxt.setVisibility(View.VISIBLE);
						holder.seatBtn.setVisibility(View.GONE);
						holder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
					}
				}else{
					holder.beaconRow.setVisibility(View.GONE);
					convertView.setVisibility(View.GONE);
					convertView = mLayoutInflater.inflate(R.layout.blank_layout, parent, false);
				}				
			}catch(Exception e){
				e.printStackTrace();
				Log.e(Tag, "버튼보이는 부분 : " + e.toString());
			}			

			return convertView;
		}

		/**
		 * Caches a row's child views so reused views skip repeated findViewById lookups.
		 */
		class ViewHolder{
			//Beacon Ranging ListView row
			LinearLayout beaconRow;
			TextView recoMajor;
			TextView recoMinor;
			TextView recoAccuracy;
			TextView returnTxt;
			Button seatBtn;
		}
	}
}
