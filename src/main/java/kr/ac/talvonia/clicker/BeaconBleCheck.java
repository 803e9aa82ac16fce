/*
 * Scans for Bluetooth LE beacons that carry one fixed UUID, asks the server about each match, and
 * lists the first beacon the server accepts together with a seat action. onCreate sets up the menu
 * and home button. Permission handling then leads to UISetting, which loads the credentials,
 * checks location services and starts a ten-second scan. Each matching scan result goes to
 * ReadBeaconJson, which builds the request URL, fetches JSON and, on status "1", sets SearchOk,
 * appends to BeaconArray, rebinds the list and stops scanning. SearchOk and BeaconArray are shared
 * by the scan callback, the delayed timeout task and the list adapter.
 */
package kr.ac.talvonia.clicker;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered in ClickerMain.actList on creation, so that shared list holds this screen alongside
 * the others.
 */
public class BeaconBleCheck extends Activity {
	TextView titleTxt;
	TextView noReturnTxt;
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	LoginDBAdapter loginDB;
	//블루투스
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Filled when a scan starts; BeaconScanStop fetches it again if it is still null, so stopping
	 * works even when starting failed early.
	 */
	private BluetoothLeScanner mBluetoothLeScanner;
	private ListView mRegionListView;
	Button findBtn;
	/**
	 * Gets the major/minor of every matching beacon sent to the server while no beacon has been
	 * accepted yet; entries are only added, never removed.
	 */
	private ArrayList<HashMap<String, Object>> BleListArray;
	/**
	 * Holds only server replies with status "1"; it backs the list and, if still empty when the
	 * scan period ends, the empty-result text is shown instead.
	 */
	private ArrayList<HashMap<String, Object>> BeaconArray;
	/**
	 * Milliseconds, so the scan runs for 10 seconds before the timeout task stops it.
	 */
	private static final long SCAN_PERIOD = 10000;
	private ListViewAdapter listviewAdapter;
	//존확인용
	String gateConfirm = "";
	//user 정보
	String clickerUserID = "";
	String clickerUserPW = "";
	//검색 성공여부 확인을 위한 Flag
	boolean SearchOk = false;
	//비콘 스캔 객체
	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
			super.onScanResult(callbackType, result);
			//검색된 디바이스의 UUID를 확인한다.
			String HexUuid = LC.getUUID(result.getScanRecord().getBytes()).toLowerCase();
			// startScan uses no filter, so every nearby advertisement arrives here and anything
			// without this exact UUID is dropped.
			if(!HexUuid.equals("24ddf411-8cf1-440c-87cd-e368daf9c93e")){
				return; //특정 UUID를 가지고 있지 않으면 넘어가라 아래로 진행안됨
			}
			String recoMajor = LC.getMajor(result.getScanRecord().getBytes());
			String recoMinor = LC.getMinor(result.getScanRecord().getBytes());
			// The raw RSSI in dBm is sent and shown as the "accuracy" value; for example, a
			// reading of -70 becomes the string "-70".
			String recoAccuracy = String.valueOf(result.getRssi());
			//처음 스캔된 BEACON인지 확인한다.
			if(!SearchOk){
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("major", recoMajor);
				hm.put("minor", recoMinor);
				BleListArray.add(hm);
				ReadBeaconJson(recoMajor, recoMinor, recoAccuracy);
			}
		}
		@Override
		public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
			super.onBatchScanResults(results);
		}
		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
		}
	};
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//메뉴 및 홈버튼 기능
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		Button homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});

		// Runtime permissions exist only from Android M, so older devices go straight to
		// UISetting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck();
		} else {
			UISetting();
		}
	}


	/**
	 * From Android Q a BLE scan needs fine location, and below Q coarse location is enough. If the
	 * permission is already granted the UI starts at once; otherwise request code 1000 sends the
	 * answer to onRequestPermissionsResult.
	 */
	public void permissionCheck(){
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			int permissionCheck = checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION);
			if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
				UISetting();
			} else {
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
			}
		}
		else{
			int permissionCheck = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
				UISetting();
			} else {
				requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1000:
				// Only one permission is requested, so grantResults[0] normally decides; the check
				// on the second entry only matters if two results come back.
				if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
					UISetting();
				} else {
					// On denial the screen is closed through a dialog that tells the user the
					// settings path, including the library name from the application object.
					LC.ClickerFinishDialog(this,"위치 권한을 허용하지 않아 비콘을 스캔할 수 없습니다. " +
							"휴대폰 설정 → 애플리케이션 관리 → "+((LibtechGlobal)getApplication()).GLOBAL_LIBRARY_NAME+" → 권한 → 위치를 " +
							"허용해주시기 바랍니다.");
				}
				break;
		}
	}

	/**
	 * The login database is tried first, and LC.GetUserRead is the fallback when a stored value is
	 * null or empty. The shown beacon lists are recreated here, so each call starts from empty
	 * results.
	 */
	public void UISetting() {
		loginDB = new LoginDBAdapter(this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		if(clickerUserID==null||clickerUserID.equals("")){clickerUserID = LC.GetUserRead(this, "userid");}
		if(clickerUserPW==null||clickerUserPW.equals("")){clickerUserPW = LC.GetUserRead(this, "userpassword");}
		titleTxt = (TextView) findViewById(R.id.beaconTXT);
		Intent intent = getIntent();
		String lancode = share.getSharedPreference(this, "lancode");
		// The caller's title extra is shown for Korean or an unset language; any other language
		// gets the fixed title "Beacon".
		if(lancode.equals("ko")||lancode.length()==0||lancode==null){
			titleTxt.setText(intent.getStringExtra("title"));
		}else{
			titleTxt.setText("Beacon");
		}
		// Kept only to be passed on to ClickerRooms when the group seat button is pressed.
		gateConfirm = intent.getStringExtra("gateconfirm");
		mRegionListView = (ListView) findViewById(R.id.list_ranging);
		noReturnTxt = (TextView) findViewById(R.id.findReturnTxt);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		BleListArray = new ArrayList<HashMap<String, Object>>();
		BeaconArray = new ArrayList<HashMap<String, Object>>();

		// From Android O the GPS provider must be on; if it is off the screen closes with a dialog
		// and no scan is started.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gps_enabled = false;
			gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

			if (gps_enabled == false) {
				LC.ClickerFinishDialog(this,"안드로이드 오레오(8.0) 버전 이상은 위치서비스를 켜신 후에 비콘 스캔이 가능합니다.");
			} else {
				scanLeDevice();
			}
		} else {
			scanLeDevice();
		}


	}
	//비콘 검색 시작
	private void scanLeDevice() {
		// BadTokenException comes from showing the loading dialog when the window can no longer
		// take it. Any other failure, such as getBluetoothLeScanner returning null while Bluetooth
		// is off, stops scanning and hides the dialog.
		try {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
			LC.clickerToast(BeaconBleCheck.this, "비콘을 탐색합니다.");
			if(!BeaconBleCheck.this.isFinishing()) {
				CDialog.showLoading(BeaconBleCheck.this);
			}
			BeaconScanStart();
		} catch (WindowManager.BadTokenException e) {
			LC.ClickerFinishDialog(this, "다시 실행해보시기 바랍니다.");
		} catch(Exception e) {
			BeaconScanStop();
		}
	}
	//스캔 시작
	private void BeaconScanStart() {
		// The Handler is created on the calling thread's looper, and its task ends the scan after
		// SCAN_PERIOD. It also runs when an acceptance has already stopped the scan; in that case
		// BeaconArray is not empty and the list stays visible.
		mBluetoothLeScanner.startScan(scanCallback);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				BeaconScanStop();
				if(BeaconArray.size() == 0){
					mRegionListView.setVisibility(View.GONE);
					noReturnTxt.setVisibility(View.VISIBLE);
				}
			}
		}, SCAN_PERIOD);
	}
	//스캔 종료
	private void BeaconScanStop(){
		// Hiding the loading dialog here means every stop path, whether timeout, acceptance, error
		// or back key, removes it.
		if(CDialog.isShowingDialog()) {
			CDialog.hideLoading();
		}
		if(mBluetoothLeScanner == null) {
			mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		}
		if(mBluetoothLeScanner != null) mBluetoothLeScanner.stopScan(scanCallback);
	}
	//검색된 jsonURL 연결
	public void ReadBeaconJson(String recoMajor, String recoMinor, String recoAccuracy){
		String urlContents = "";
		SharedPreference sp = new SharedPreference();
		String lancode = sp.getSharedPreference(this, "lancode");
		//ESSID 스트링
		String essid = "";
		String Passcode = "";
		// The "essid" parameter holds the Wi-Fi MAC address when the global flag is "true".
		// Otherwise it holds the connected SSID with its quotes removed, or stays empty when Wi-Fi
		// is not connected.
		if(((LibtechGlobal)this.getApplication()).Return_Wifi_Mac_Address.equals("true")){
			essid = LC.GetWifiMacAddress(this);
		}else{
			if(LC.CheckWifiConnection(BeaconBleCheck.this)){//와이파이 연결 확인
				NetInfo netinfo = new NetInfo(this);
				essid = netinfo.getWiFiSSID().replaceAll("\"", "");
			}
		}
		// A token is sent only when secure-token mode is "true"; otherwise %@t is replaced with an
		// empty string.
		if(((LibtechGlobal)this.getApplication()).Flag_Token_Secure.equals("true")){
			Passcode = LC.GetClickerToken(this);
		}
		// The URL template comes from two application-wide strings, and its %@ placeholders are
		// filled in below. Credentials and essid are passed through TxtEncodeer, while major,
		// minor and RSSI go in raw; for example, major "100", minor "5" and RSSI -70 fill %@6, %@7
		// and %@8 with "100", "5" and "-70".
		urlContents = ((LibtechGlobal)this.getApplication()).GLOBAL_CLICKER_URL+((LibtechGlobal)this.getApplication()).GLOBAL_BEACON_JSONURL;
		// %@1 gets the same UUID as the scan filter but without its hyphens.
		urlContents = urlContents.replace("%@1", "24ddf411"+"8cf1"+"440c"+"87cd"+"e368daf9"+"c93e");
		urlContents = urlContents.replace("%@2", "");
		urlContents = urlContents.replace("%@3", LCCommon.TxtEncodeer(clickerUserID));
		urlContents = urlContents.replace("%@4", LCCommon.TxtEncodeer(clickerUserPW));
		urlContents = urlContents.replace("%@5", "RECO");
		urlContents = urlContents.replace("%@6", recoMajor);
		urlContents = urlContents.replace("%@7", recoMinor);
		urlContents = urlContents.replace("%@8", recoAccuracy);
		urlContents = urlContents.replace("%@9", LCCommon.TxtEncodeer(essid));
		urlContents = urlContents.replace("%@w", LC.GetWifiMacAddress(this));
		urlContents = urlContents.replace("%@t", Passcode);
		// Eng=true is sent only when the language code is exactly "en"; an empty code or any other
		// code sends false.
		if(LC.isNullOrWhiteSpace(lancode) || !lancode.equals("en")){
			urlContents += "&Eng=false";
		}else{
			urlContents += "&Eng=true";
		}
		try {
			JSONObject reader = null;
			//json 가져오기
			reader = JSONfunctionsHttpGetNotActivity.getJSONfromURL(urlContents);
			//json 값이 있을때 BEACON 확인
			if(reader!=null){
				HashMap<String, Object> hm = new HashMap<String, Object>();
				hm.put("l_communication_status", reader.opt("l_communication_status"));
				hm.put("l_communication_beacon_id", reader.opt("l_communication_beacon_id"));
				hm.put("l_communication_clicker_id", reader.opt("l_communication_clicker_id"));
				hm.put("l_communication_clicker_type", reader.opt("l_communication_clicker_type"));
				// Nullable fields are stored as "" so that the adapter's toString calls on them do
				// not hit null.
				if(!reader.isNull("l_communication_clicker_group_code")){
					hm.put("l_communication_clicker_group_code", reader.opt("l_communication_clicker_group_code"));
				}else{
					hm.put("l_communication_clicker_group_code", "");
				}
				if(!reader.isNull("l_communication_clicker_group_roomname")){
					hm.put("l_communication_clicker_group_roomname", reader.opt("l_communication_clicker_group_roomname"));
				}else{
					hm.put("l_communication_clicker_group_roomname", "");
				}
				if(!reader.isNull("l_communication_on_seat")){
					hm.put("l_communication_on_seat", reader.opt("l_communication_on_seat"));
				}else{
					hm.put("l_communication_on_seat", "");
				}
				hm.put("l_communication_task", reader.opt("l_communication_task"));
				hm.put("l_communication_message", reader.opt("l_communication_message"));
				hm.put("l_communication_clicker_roomname", reader.opt("l_communication_clicker_roomname"));
				// The fields used for display are stored only when the server's beacon id equals
				// the hyphen-free UUID, a "-", the major, a "-" and the minor. For example, major
				// "100" and minor "5" must match an id ending in "-100-5".
				if(("24ddf411"+"8cf1"+"440c"+"87cd"+"e368daf9"+"c93e"+"-"+recoMajor+"-"+recoMinor).equals(reader.opt("l_communication_beacon_id"))){
					hm.put("major", recoMajor);
					hm.put("minor", recoMinor);
					hm.put("accuracy", recoAccuracy);
				}
				// Status "1" means the server accepted this beacon. A missing status throws inside
				// the try and is only logged, and the scan goes on.
				if(reader.opt("l_communication_status").toString().equals("1")){
					SearchOk = true;
					BeaconArray.add(hm);
					// A new adapter is built over the shared BeaconArray each time, and the list
					// height is then resized to fit all rows before scanning stops.
					listviewAdapter = new ListViewAdapter(BeaconBleCheck.this, BeaconArray);
					listviewAdapter.notifyDataSetChanged();
					mRegionListView.setAdapter(listviewAdapter);
					listViewHeightSet(mRegionListView);
					BeaconScanStop();
				}
			}
		} catch (Exception e) {
			Log.i("tag", "ReadBeaconJson error : " + e.toString());
			return;
		}
	}
	/**
	 * Builds each list row from one server reply map in BeaconArray.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		public ListViewAdapter(Context context, ArrayList<HashMap<String, Object>> aData) {
			// Keeps the caller's list itself rather than a copy, so later additions to BeaconArray
			// appear here.
			mData = aData;
			mLayoutInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		//ArrayList에있는 객체를 하나씩 꺼내서 목록에 들어갈 뷰를 만든다.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows keep a ViewHolder in their tag, so recycled rows skip the findViewById
			// lookups.
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.list_ranging_beacon, parent, false);
				viewHolder = new ViewHolder();
				//화면에 그려질 레이아웃 객체 생성
				viewHolder.beaconRow = (LinearLayout) convertView.findViewById(R.id.signalLayout);
				viewHolder.recoMajor = (TextView) convertView.findViewById(R.id.recoMajor);
				viewHolder.recoMinor = (TextView) convertView.findViewById(R.id.recoMinor);
				viewHolder.recoAccuracy = (TextView) convertView.findViewById(R.id.accuracyTxt);
				viewHolder.returnTxt = (TextView) convertView.findViewById(R.id.returnTxt);
				viewHolder.seatBtn = (Button) convertView.findViewById(R.id.seatBtn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			try{
				//화면에 그려질 View들에게 View값을 설정해줌
				viewHolder.recoMajor.setText((String) mData.get(position).get("major"));
				viewHolder.recoMinor.setText((String) mData.get(position).get("minor"));
				viewHolder.recoAccuracy.setText((String) mData.get(position).get("accuracy"));
				// Entries whose status is not "1" are replaced by a blank layout. Since
				// ReadBeaconJson adds only status "1" entries, the visible branch is the usual
				// one.
				if(!mData.get(position).get("l_communication_status").toString().equals("1")){
					viewHolder.beaconRow.setVisibility(View.GONE);
					convertView.setVisibility(View.GONE);
					convertView = mLayoutInflater.inflate(R.layout.blank_layout, parent, false);
				}else{
					viewHolder.beaconRow.setVisibility(View.VISIBLE);
					convertView.setVisibility(View.VISIBLE);
					final String jsonBeaconUID = mData.get(position).get("l_communication_beacon_id").toString();
					String jsonClickerType = mData.get(position).get("l_communication_clicker_type").toString();
					final String jsonSeatID = mData.get(position).get("l_communication_clicker_id").toString();
					final String jsonRoomName = mData.get(position).get("l_communication_clicker_roomname").toString();
					final String jsonGroupCode = mData.get(position).get("l_communication_clicker_group_code").toString();
					String jsonGroupsName = mData.get(position).get("l_communication_clicker_group_roomname").toString();
					String jsonOnSeat = mData.get(position).get("l_communication_on_seat").toString();
					String jsonTask = mData.get(position).get("l_communication_task").toString();
					// Type "5" picks its row by task. "1" shows text only, and the message appears
					// only when on-seat is "1". "g" with a group code shows a button to
					// ClickerRooms, and "gcc" with a group code shows the message. Any other task
					// shows a button to ClickerWebView, for seat details when on-seat is "1" or
					// for seat assignment when it is "0". Type "6" shows the message only.
					if(jsonClickerType.equals("5")){
						// ReadBeaconJson always puts this key, so this check is always true for
						// maps built there.
						if(mData.get(position).containsKey("l_communication_on_seat")){
							if(jsonTask.equals("1")){
								if(jsonOnSeat.equals("1")){
									viewHolder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
								}
								viewHolder.seatBtn.setVisibility(View.GONE);
								viewHolder.returnTxt.setVisibility(View.VISIBLE);
							}else if(jsonTask.equals("g")){
								if(!jsonGroupCode.equals("")){
									//그룹 좌석배정
									viewHolder.seatBtn.setText(jsonGroupsName+"\n"+"실별 좌석배정 바로가기");
									viewHolder.returnTxt.setVisibility(View.GONE);
									viewHolder.seatBtn.setVisibility(View.VISIBLE);
									// The listener captures the final locals, so each row's button
									// opens the seat and beacon that the row was built from.
									viewHolder.seatBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(BeaconBleCheck.this, ClickerRooms.class);
											intent.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
											intent.putExtra("id",jsonSeatID);
											intent.putExtra("beaconid",jsonBeaconUID);
											intent.putExtra("groupcode",jsonGroupCode);
											intent.putExtra("gateconfirm", gateConfirm);
											intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("pass", "yes");
											startActivity(intent);
										}
									});
								}
							}else if(jsonTask.equals("gcc") && !jsonGroupCode.equals("")){
								viewHolder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
								viewHolder.seatBtn.setVisibility(View.GONE);
								viewHolder.returnTxt.setVisibility(View.VISIBLE);
							}else{
								//Beacon 좌석연장 / 상세정보 / 좌석배정
								if(jsonOnSeat.equals("1")){
									viewHolder.seatBtn.setText(jsonRoomName+"\n"+"Beacon 연장,상세정보 바로가기");
									viewHolder.seatBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(BeaconBleCheck.this, ClickerWebView.class);
											intent.putExtra("searchpoint", LC.ClickerTypeMySeatInformation);
											intent.putExtra("id",jsonSeatID);
											intent.putExtra("beaconid",jsonBeaconUID);
											startActivity(intent);
										}
									});
								}else if(jsonOnSeat.equals("0")){
									viewHolder.seatBtn.setText(jsonRoomName+"\n"+"Beacon 좌석배정 바로가기");
									viewHolder.seatBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(BeaconBleCheck.this, ClickerWebView.class);
											intent.putExtra("id",jsonSeatID);
											intent.putExtra("beaconid",jsonBeaconUID);
											intent.putExtra("searchpoint",LC.ClickerTypeReadingRoom);
											intent.putExtra("customtitle",jsonRoomName);
											startActivity(intent);
										}
									});
								}
								// Shown for both on-seat branches; the button text and listener
								// are set only when on-seat is "0" or "1".
								viewHolder.returnTxt.setVisibility(View.GONE);
								viewHolder.seatBtn.setVisibility(View.VISIBLE);
							}
						}
					}else if(jsonClickerType.equals("6")){
						viewHolder.returnTxt.setVisibility(View.VISIBLE);
						viewHolder.seatBtn.setVisibility(View.GONE);
						viewHolder.returnTxt.setText(mData.get(position).get("l_communication_message").toString());
					}
				}
			} catch (Exception e) {
				// A missing key or a failed cast stops filling this row, and the row is returned
				// as far as it was built.
				Log.e("tag", "ListViewAdapter error : " + e.toString());
			}
			return convertView;
		}
		/**
		 * Cached child views of one row, stored in the row's tag.
		 */
		class ViewHolder {
			LinearLayout beaconRow;
			TextView recoMajor;
			TextView recoMinor;
			TextView returnTxt;
			TextView recoAccuracy;
			Button seatBtn;
		}
	}
	// ViewGroup의 하위 View들이 모두 표시되도록 ViewGroup의 높이를 직접 측정해           주는 메소드.
	public void listViewHeightSet(ListView pListView) {
		// VIEW 클래스의 객체 리스트뷰의 아답타를 얻어옴
		ListAdapter mAdapter = pListView.getAdapter();
		// The adapter is null until the first accepted beacon sets one, and without it there is
		// nothing to measure.
		if (mAdapter == null) {
			return;
		}
		// 아이템 높이의 총 합을 저장할 변수
		int totalHeight = 0;
		// VIEW 클래스 객체의 아답터의 카운트 수 만큼 반복함. 리스트뷰의 아이템 갯수 만큼
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// LISTVIEW 전체 아이템 수 만큼 반복하는 반복분
			// 리스트뷰 아이템의 VIEW를 얻어옴.
			View mListItem = mAdapter.getView(i, null, pListView);
			// VIEW형식의 아이템 측정
			mListItem.measure(0, 0);
			// 현재 측정된 아이템의 크기를 총 높이에 더함.
			totalHeight += mListItem.getMeasuredHeight();
		}
		// VIEW 클래스 객체의 LAYOUT 매개변수를 얻거.
		ViewGroup.LayoutParams mParam = pListView.getLayoutParams();
		// LAYOUT 매개변수의 높이를 설정. 높이는 리스트뷰의 아이템 크기들에 (아이템 수 - 1) * (구분선의 높이)를 더한 값
		mParam.height = totalHeight + (pListView.getDividerHeight() * (mAdapter.getCount() - 1));
		// 리스트뷰의 LAYOUT 매개변수를 설정한 매개변수로 지정.
		pListView.setLayoutParams(mParam);
		// The height is the sum of the measured row heights plus one divider between each pair of
		// rows; for example, two rows of 120 px with a 2 px divider give 242 px.
		pListView.requestLayout();
	}
	//뒤로가기 버튼
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key stops the scan and hides the loading dialog before finishing, and the event
		// is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			BeaconScanStop();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
