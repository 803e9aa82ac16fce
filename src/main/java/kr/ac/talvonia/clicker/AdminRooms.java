/*
 * Shows the admin screen's list of rooms, loaded from the clicker server for the room type passed
 * in the "searchpoint" extra. onCreate checks connectivity first. ActivityRoomSearch then shows a
 * blocking progress dialog, and ReadRooms picks the endpoint and starts ReadRooms_AsyncTask. The
 * task downloads JSON off the UI thread. Its onPostExecute dismisses the dialog through handler,
 * picks the array for the room type, copies each entry into a map in mylist and binds
 * ListViewAdapter. Tapping a row reads the id shown in that row and opens AdminRoomSeatList with
 * it.
 */
package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminRooms extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ListView listview;
	/**
	 * Backing rows for the adapter; each map holds the string fields of one JSON room entry under
	 * their JSON keys, and entries are only ever appended.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	private ListViewAdapter mAdapter;
	/**
	 * Room type from the launching intent, compared against the LCCommon type constants both to
	 * choose the request URL and to choose which JSON array to read.
	 */
	private String strSearchPoint = "";

	private ProgressDialog loagindDialog; // 로딩폼

	TextView roomTitle;
	LCCommon LC = new LCCommon();

	/**
	 * Any message dismisses loagindDialog, so a message must only be sent after ActivityRoomSearch
	 * has shown the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loagindDialog.dismiss();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);
		
		// Adds this screen to the shared activity list, which LC then references too, so the
		// common menu code can reach every open screen.
		ClickerMain.actList.add(this);		

		LC.actLists = ClickerMain.actList;
		
		roomTitle = (TextView) findViewById(R.id.adminRoomTitle);
		roomTitle.setText("각 실별 간략정보");
		Intent intent = getIntent();
		strSearchPoint = intent.getStringExtra("searchpoint");

		listview = (ListView) findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();

		boolean connected = GetNetworkInfo();

		// Without a connection no request is made and the list stays empty.
		if (connected == false) {
			LC.clickerToast(this, "Wifi 또는 LTE 연결상태를 확인해주세요");
		} else {

			ActivityRoomSearch();
		}

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The room id is read back from the row's id TextView filled in by getView, not
				// looked up in mylist by position.
				TextView txtid = (TextView) view.findViewById(R.id.item_room_id);
				
				Intent intent = new Intent(AdminRooms.this, AdminRoomSeatList.class);
				intent.putExtra("roomid", txtid.getText().toString());
				startActivity(intent);

			}
		});
	}

	
	private void refreshList() {
        ActivityRoomSearch();
    }

	private void ActivityRoomSearch() {
		// The dialog cannot be cancelled, so it stays up until onPostExecute sends a message to
		// handler.
		loagindDialog = ProgressDialog.show(this, "", " 잠시만 기다려 주세요.", true, false);

		// AsyncTask는 UI 스레드에서 시작하고, 로딩 창은 결과가 온 뒤 onPostExecute에서 닫는다.
		ReadRooms();
	}

	// 조회 종류에 맞는 주소를 만들어 AsyncTask로 읽어옴
	private void ReadRooms() {

		String strLibraryUrl;
		strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;

		String strRoomSearchUrl;

		// Reading rooms use their own configured path; every other type, media and locker
		// included, uses the same library information path and is told apart only by the array key
		// read from the response.
		if (strSearchPoint.equals(LC.ClickerTypeReadingRoom) == true) {
			strRoomSearchUrl = ((LibtechGlobal) getApplicationContext()).g_clicker_get_reading_room_brief_information;
		} else {
			strRoomSearchUrl = "/Clicker/GetClickerClientLibraryInformation";
		}

		String strSearchUrl = strLibraryUrl + strRoomSearchUrl;

		ReadRooms_AsyncTask readrooms_AsyncTask = new ReadRooms_AsyncTask();
		readrooms_AsyncTask.execute(strSearchUrl);
	}

	// AsyncTask로 구현한 Json Parsing
	private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {

		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... url) {

			try {
				String urlRoomSearch = url[0];
				JSONmethod jsonmethod = new JSONmethod();
				// Any failure is only logged and leaves jsonobject null, so onPostExecute skips
				// parsing.
				jsonobject = jsonmethod.downloadUrl(urlRoomSearch, AdminRooms.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			// Sent first so the dialog closes even when the result is null or parsing throws.
			handler.sendEmptyMessage(0);

			try {
				JSONObject json = result;

				if (json != null) {
					JSONArray jsonsearchlist = null;

					// If strSearchPoint matches none of the three types, jsonsearchlist stays null
					// and an adapter over the current mylist is still bound.
					if (strSearchPoint.equals(LC.ClickerTypeReadingRoom) == true) {
						jsonsearchlist = json.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
					} else if (strSearchPoint.equals(LC.ClickerTypeMediaRoom) == true) {
						jsonsearchlist = json.getJSONArray("_Model_lg_clicker_media_room_brief_list");
					} else if (strSearchPoint.equals(LC.ClickerTypeLockerRoom) == true) {
						jsonsearchlist = json.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
					}

					if (jsonsearchlist != null) {
						for (int i = 0; i < jsonsearchlist.length(); i++) {

							HashMap<String, Object> map = new HashMap<String, Object>();

							JSONObject e = jsonsearchlist.getJSONObject(i);

							// getString throws JSONException when a key is missing, which ends the
							// loop and shows the network toast; maps already added stay in mylist.
							map.put("l_id", e.getString("l_id"));
							map.put("l_room_name", e.getString("l_room_name"));
							map.put("l_order", e.getString("l_order"));
							map.put("l_count", e.getString("l_count"));
							map.put("l_occupied", e.getString("l_occupied"));
							map.put("l_open_mode", e.getString("l_open_mode"));
							map.put("l_absent", e.getString("l_absent"));
							map.put("l_percentage", e.getString("l_percentage"));
							map.put("l_class", e.getString("l_class"));
							map.put("l_location_note", e.getString("l_location_note"));
							map.put("l_tooltip", e.getString("l_tooltip"));
							map.put("l_percentage_integer", e.getString("l_percentage_integer"));

							mylist.add(map);
						}
					}

					mAdapter = new ListViewAdapter(AdminRooms.this, mylist);
					mAdapter.notifyDataSetChanged();
					listview.setAdapter(mAdapter);

				}
			} catch (JSONException e) {
				Log.e("log_tag", "Error parsing data " + e.toString());
				LC.clickerToast(AdminRooms.this, "모바일 네크워크 및 서버 네트워크에  연결상태가 좋지 않습니다.");
			}
		}

	}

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

			View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);

			TextView txtroomid = (TextView) view.findViewById(R.id.item_room_id);
			TextView txtroomname = (TextView) view.findViewById(R.id.item_room_name);
			TextView txtroomcount = (TextView) view.findViewById(R.id.item_room_count);
			TextView txtoccupied = (TextView) view.findViewById(R.id.item_occupied);

			// setTextSize takes scaled pixels, so multiplying by density makes the text grow with
			// screen density; at density 2.0 the size is 10sp.
			float scale = getResources().getDisplayMetrics().density;

			txtroomid.setTextSize(5 * scale);
			txtroomname.setTextSize(5 * scale);

			txtroomid.setText((String) mData.get(position).get("l_id"));

			txtroomname.setText((String) mData.get(position).get("l_room_name"));

			ProgressBar progreassbar = (ProgressBar) view.findViewById(R.id.item_progressbar);
			// The occupancy views are hidden, so each row shows only the id and the name.
			progreassbar.setVisibility(ProgressBar.GONE);
			txtroomcount.setVisibility(TextView.GONE);
			txtoccupied.setVisibility(TextView.GONE);
			return view;
		}
	}

	public void onClick(View v) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// lastItem is the first-visible index at which the bottom of the list is on screen; with
		// 20 items and 8 visible it is 12, so the toast fires once firstVisibleItem reaches 12.
		final int lastItem = totalItemCount - visibleItemCount;
		Log.i("tag", "onScroll");
		if (firstVisibleItem >= lastItem) {
			// Guards the empty list, where 0 >= 0 would otherwise trigger the toast.
			if (totalItemCount != 0) {
				Toast.makeText(this, "test ReSearch Ok", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.i("tag", "onScrollStateChanged");
	}

	public boolean GetNetworkInfo() {
		boolean isNetwork;

		ConnectivityManager cmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as disconnected.
		if (cmanager != null && cmanager.getActiveNetworkInfo() != null) {
			// state_wifi is fixed at DISCONNECTED, so the result depends only on whether the
			// active network's state is CONNECTED.
			NetworkInfo.State state_wifi = NetworkInfo.State.DISCONNECTED;
			NetworkInfo.State state_active = cmanager.getActiveNetworkInfo().getState();

			if (state_wifi == NetworkInfo.State.CONNECTED || state_active == NetworkInfo.State.CONNECTED) {
				isNetwork = true;
			} else {
				isNetwork = false;
			}
		} else {
			isNetwork = false;
		}
		return isNetwork;
	}
}
