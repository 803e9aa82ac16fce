/*
 * Lists rooms with their seat occupancy and sends a tapped room either straight to the seat page
 * or through a beacon scan first. onCreate reads the user ID and the intent extras.
 * ReadRooms_AsyncTask then downloads the room brief information, picks the array matching
 * searchpoint, filters it by groupcode and fills mylist for the adapter. On a tap, strPass, the
 * beacon flags, the user ID and the OS version decide whether a beacon check is needed; if it is
 * and Bluetooth is off, the user is asked to enable it. SeatPage opens ClickerWebView after an
 * optional Wifi check, and BeaconScan opens SeatListBleScan.
 */
package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이용자용 실별 좌석현황 목록. 실을 누르면 (비콘 확인 후) 좌석 배정 페이지로 이동한다.
 */
public class ClickerRooms extends ListActivity {
	private ListView listview;
	/**
	 * Each entry maps the server keys l_id, l_room_name, l_count, l_occupied, l_open_mode,
	 * l_absent, l_percentage_integer, l_group_code, l_ip_group_permit and l_flag_beacon_validation
	 * to strings. The click handler and the adapter read them with get().toString(), so every key
	 * must be present.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	private ListViewAdapter mAdapter;
	private NewClickerDialog ShowAlert;
	private BluetoothAdapter adapter;

	/**
	 * These extras are stored as "" when missing (see GetExtra), so the equals checks below never
	 * meet null. A strPass of "yes" skips the beacon check for every room.
	 */
	private String strSearchPoint = "";
	private String strGroupCode = "";
	private String strBeaconID = "";
	private String gateconfirm_status = "";
	private String strinfo_beacon = "";
	private String strPass = "";
	private String clickerUserID = "";

	LCCommon LC = new LCCommon();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		LoginDBAdapter loginDB = new LoginDBAdapter(this);
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		if (clickerUserID == null || clickerUserID.equals("")) {
			clickerUserID = LC.GetUserRead(this, "userid");
		}

		Intent intent = getIntent();
		strSearchPoint = GetExtra(intent, "searchpoint");
		strGroupCode = GetExtra(intent, "groupcode");
		strBeaconID = GetExtra(intent, "beaconid");
		gateconfirm_status = GetExtra(intent, "gateconfirm");
		strinfo_beacon = GetExtra(intent, "beaconYN");
		strPass = GetExtra(intent, "pass");

		adapter = BluetoothAdapter.getDefaultAdapter();
		listview = (ListView) findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();

		// Without a network no download starts and the list stays empty, but the click listener is
		// still installed.
		if (LC.GetNetworkInfo(this) == false) {
			LC.clickerToast(this, "Wifi 또는 LTE 연결상태를 확인해주세요");
		} else {
			// The same brief-information URL serves every searchpoint; onPostExecute picks the
			// reading, media or locker array from the reply.
			String strSearchUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplication()).g_clicker_get_reading_room_brief_information;
			new ReadRooms_AsyncTask().execute(strSearchUrl);
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final HashMap<String, Object> room = mylist.get(position);
				String strGroupcode = room.get("l_group_code").toString();
				String beaconCheck = room.get("l_flag_beacon_validation").toString();

				// 비콘 화면에서 이미 확인했거나(pass), 비콘 사용 실이 아니면 바로 좌석 페이지로 이동
				if (strPass.equals("yes") || clickerUserID.equals("") || !strinfo_beacon.equals("true") || !beaconCheck.equals("true") || strGroupcode.equals("") || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					SeatPage(room);
				} else if (adapter.getState() == BluetoothAdapter.STATE_ON || adapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
					BeaconScan(room);
				} else {
					NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerRooms.this);
					builder.setTitle("Clicker 비콘 탐색을 위해 블루투스를 연결해야합니다.\n허용하시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// enable() returns before Bluetooth is on, so BeaconScan is posted
							// 1500 ms later to give the adapter time to start.
							adapter.enable();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									BeaconScan(room);
								}
							}, 1500);
						}
					})
					.setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining Bluetooth still takes the user to the seat page, only
							// without the beacon check.
							ShowAlert.cancel();
							SeatPage(room);
						}
					});
					ShowAlert = builder.create();
					ShowAlert.show();
				}
			}
		});
	}

	private String GetExtra(Intent intent, String name) {
		// Turns a missing extra into "" so callers can use equals without null checks.
		return intent.getStringExtra(name) == null ? "" : intent.getStringExtra(name);
	}

	// 좌석 배정 페이지 (Wifi 인증 후)
	private void SeatPage(HashMap<String, Object> room) {
		// The room's permitted IP list is checked with IsValidIpRange against the Wifi MAC when
		// Return_Wifi_Mac_Address is "true", otherwise against the Wifi IP. An empty list skips
		// the check.
		String iplist = room.get("l_ip_group_permit").toString();
		String wifiAddress = (((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true") ? LC.GetWifiMacAddress(this) : LC.WifiIpAddress(this));
		if (!iplist.equals("") && LC.IsValidIpRange(this, iplist, wifiAddress)) {
			LC.clickerToast(this, "도서관 Wifi 인증되었습니다.");

			// DoClickerWifiAction runs only when the Wifi check passed and the gateconfirm extra
			// is "1". The seat page opens in every case.
			if (gateconfirm_status.equals("1")) {
				LC.DoClickerWifiAction(this, room.get("l_group_code").toString());
			}
		}

		Intent gotoClickerTarget = new Intent(ClickerRooms.this, ClickerWebView.class);
		gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
		gotoClickerTarget.putExtra("customtitle", room.get("l_room_name").toString());
		gotoClickerTarget.putExtra("id", room.get("l_id").toString());
		gotoClickerTarget.putExtra("beaconid", strBeaconID);
		// FLAG_ACTIVITY_NO_HISTORY keeps the opened screen out of the back stack once the user
		// leaves it.
		gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(gotoClickerTarget);
	}

	// 비콘 확인 후 좌석 배정 페이지
	private void BeaconScan(HashMap<String, Object> room) {
		// Unlike SeatPage, this path runs no Wifi check. It passes on the room's group code, IP
		// list and the gateconfirm value instead of the beacon ID.
		Intent gotoClickerTarget = new Intent(ClickerRooms.this, SeatListBleScan.class);
		gotoClickerTarget.putExtra("searchpoint", LC.ClickerTypeReadingRoom);
		gotoClickerTarget.putExtra("customtitle", room.get("l_room_name").toString());
		gotoClickerTarget.putExtra("id", room.get("l_id").toString());
		gotoClickerTarget.putExtra("beacongroup", room.get("l_group_code").toString());
		gotoClickerTarget.putExtra("gateconfirm", gateconfirm_status);
		gotoClickerTarget.putExtra("iplist", room.get("l_ip_group_permit").toString());
		gotoClickerTarget.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(gotoClickerTarget);
	}

	private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... url) {
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0], ClickerRooms.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			// A failed download leaves the list empty and shows no message, unlike the JSON error
			// path below.
			if (result == null) {
				return;
			}
			try {
				JSONArray room_list = null;
				// A searchpoint matching none of the three types leaves room_list null, and an
				// empty adapter is still set.
				if (strSearchPoint.equals(LC.ClickerTypeReadingRoom)) {
					room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
				} else if (strSearchPoint.equals(LC.ClickerTypeMediaRoom)) {
					room_list = result.getJSONArray("_Model_lg_clicker_media_room_brief_list");
				} else if (strSearchPoint.equals(LC.ClickerTypeLockerRoom)) {
					room_list = result.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
				}

				if (room_list != null) {
					for (int i = 0; i < room_list.length(); i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						JSONObject order = room_list.getJSONObject(i);

						// 그룹코드가 주어지면 그 그룹의 실만 보여준다.
						String groupCode = order.optString("l_group_code", "");
						// optString turns a missing group code into "". For example, a groupcode
						// extra of "A" keeps only rooms whose l_group_code is "A", while an empty
						// extra keeps every room.
						if (!strGroupCode.equals("") && !strGroupCode.equals(groupCode)) {
							continue;
						}

						// getString throws JSONException when any of these keys is missing. That
						// skips setting the adapter, so nothing is shown, not even rooms parsed
						// before the failing one.
						item.put("l_id", order.getString("l_id"));
						item.put("l_room_name", order.getString("l_room_name"));
						item.put("l_count", order.getString("l_count"));
						item.put("l_occupied", order.getString("l_occupied"));
						item.put("l_open_mode", order.getString("l_open_mode"));
						item.put("l_absent", order.getString("l_absent"));
						item.put("l_percentage_integer", order.getString("l_percentage_integer"));
						item.put("l_group_code", groupCode);
						item.put("l_ip_group_permit", order.optString("l_ip_group_permit", ""));
						item.put("l_flag_beacon_validation", order.optString("l_flag_beacon_validation", ""));
						mylist.add(item);
					}
				}

				// Built once per download. mylist is passed by reference, so the adapter shows
				// exactly the entries added above.
				mAdapter = new ListViewAdapter(ClickerRooms.this, mylist);
				listview.setAdapter(mAdapter);
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				LC.clickerToast(ClickerRooms.this, "모바일 네크워크 및 서버 네트워크에  연결상태가 좋지 않습니다.");
			}
		}
	}

	/**
	 * Renders each room map into roomlistviews4. getItem returns the position rather than the map,
	 * so callers read rooms from mylist directly, as the click listener does.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context c, List<HashMap<String, Object>> data) {
			mData = data;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);
			TextView txtId = (TextView) view.findViewById(R.id.item_room_id);
			TextView txtName = (TextView) view.findViewById(R.id.item_room_name);
			TextView txtStatus = (TextView) view.findViewById(R.id.item_room_status);
			TextView txtCount = (TextView) view.findViewById(R.id.item_room_count);
			TextView txtOccupied = (TextView) view.findViewById(R.id.item_occupied);
			ProgressBar seekbarpercentage = (ProgressBar) view.findViewById(R.id.item_progressbar);

			HashMap<String, Object> room = mData.get(position);

			// A non-numeric percentage such as "" shows as 0. The regex allows an optional sign,
			// so "-5" parses to -5.
			int tempValue = 0;
			if (room.get("l_percentage_integer").toString().matches("[+-]?\\d+")) {
				tempValue = Integer.parseInt(room.get("l_percentage_integer").toString());
			}
			// Colour bands: above 79 uses seekbar_bg3, 50 to 79 uses seekbar_bg2, and 49 or below
			// uses seekbar_bg1. For example, 80 gives bg3 and 50 gives bg2.
			if (tempValue > 79) { // 만석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
			} else if (tempValue > 49) { // 반석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
			} else { // 공석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
			}
			seekbarpercentage.setProgress(tempValue);

			txtId.setText(room.get("l_id").toString());
			txtName.setText(room.get("l_room_name").toString());
			txtCount.setText(room.get("l_count").toString());
			txtOccupied.setText(room.get("l_occupied").toString());

			String openMode = room.get("l_open_mode").toString();
			if (openMode.equals("운영중")) {
				// Full is shown only for a room in 운영중 mode with a non-zero seat count and an
				// l_absent of "0". For example, count "120" with absent "0" shows Full, while
				// count "0" never does.
				if (!room.get("l_count").toString().equals("0") && room.get("l_absent").toString().equals("0")) {
					txtStatus.setVisibility(View.VISIBLE);
					txtStatus.setText("Full");
					txtStatus.setTextColor(Color.rgb(255, 0, 18));
				} else {
					txtStatus.setVisibility(View.GONE);
				}
			} else if (openMode.contains("휴실중") || openMode.contains("정비중")) {
				// Modes are matched with contains, so longer labels that include 휴실중 or 정비중 also
				// match. 휴실중 wins when both appear, and the row background is greyed.
				txtStatus.setVisibility(View.VISIBLE);
				txtStatus.setText(openMode.contains("휴실중") ? "휴실중" : "정비중");
				txtStatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));
			} else {
				txtStatus.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
