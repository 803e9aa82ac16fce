package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickerMain extends ListActivity implements View.OnClickListener, SensorEventListener {
	LCCommon LC;

	private ArrayList<HashMap<String, Object>> mylist, mylist2;
	private ListView listview, mediaList;
	private ListViewAdapter mAdapter, mediaAdapter;
	String strLibraryCode;
	private String strSearchPoint;

	String Tag;

	private String strinfo_seat, strinfo_media, strinfo_media1_id, strinfo_media2_id;
	String clickerUserID, clickerUserPW;
	private String registerPhoneNumber;

	private NewClickerDialog ShowAlert;

	/** Adapter */
	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

		public ListViewAdapter(Context payContext, List<HashMap<String, Object>> list) {
			mData = list;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the row's map; callers needing row data must index
			// mData themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Every row is inflated fresh and convertView is ignored, so branches that never set a
			// background keep the layout default instead of a recycled row's colour.
			View view = getLayoutInflater().inflate(R.layout.roomlistviews4, parent, false);
			TextView txtId = (TextView) view.findViewById(R.id.item_room_id);
			TextView txtName = (TextView) view.findViewById(R.id.item_room_name);
			TextView txtStatus = (TextView) view.findViewById(R.id.item_room_status);
			TextView txtCount = (TextView) view.findViewById(R.id.item_room_count);
			
			TextView txtOccupied = (TextView) view.findViewById(R.id.item_occupied);
			TextView txtGroupCode = (TextView) view.findViewById(R.id.item_group_code);
			TextView txtIpValidation = (TextView) view.findViewById(R.id.item_ip_list);
			TextView txtBeaconValidation = (TextView) view.findViewById(R.id.item_beacon_validation);
			ProgressBar seekbarpercentage = (ProgressBar) view.findViewById(R.id.item_progressbar);

			String temp = (String) mData.get(position).get("l_percentage_integer");

			// A missing or non-numeric percentage counts as 0, so the bar is empty and uses the
			// lowest drawable.
			int tempValue = 0;
			if (isNumeric(temp)) {
				tempValue = Integer.parseInt((String) mData.get(position).get("l_percentage_integer"));
			}
			// The bands are above 79, 50 to 79, and 49 or less: 80 gives seekbar_bg3, 50 gives
			// seekbar_bg2, 49 gives seekbar_bg1.
			if (tempValue > 79) { // 만석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg3));
			} else if (tempValue > 49) { // 반석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg2));
			} else { // 공석
				seekbarpercentage.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_bg1));
			}
			seekbarpercentage.setProgress(tempValue);

			txtId.setText((String) mData.get(position).get("l_id"));
			txtName.setText((String) mData.get(position).get("l_room_name"));
			// strLibraryCode must be set before any row is drawn, because equals is called on it.
			if (strLibraryCode.equals("yeungnam")) {
				txtCount.setText("전체 " + (String) mData.get(position).get("l_count") + "석");
			} else {
				txtCount.setText((String) mData.get(position).get("l_count"));
			}
			if (strLibraryCode.equals("yeungjin")) {
				txtOccupied.setText("잔여좌석 : " + (String) mData.get(position).get("l_absent"));
			} else if (strLibraryCode.equals("yeungnam")) {
				txtOccupied.setText((String) mData.get(position).get("l_occupied") + "석 사용중");
			} else
				txtOccupied.setText((String) mData.get(position).get("l_occupied"));

			if (mData.get(position).get("l_open_mode").toString().equals("운영중")) {
				// "Full" appears only for an open room with a positive total and exactly "0"
				// absent. l_count must parse as an int here, since this parse is not guarded like
				// the percentage.
				if (Integer.parseInt(mData.get(position).get("l_count").toString()) > 0 && mData.get(position).get("l_absent").toString().equals("0")) {
					txtStatus.setVisibility(View.VISIBLE);
					txtStatus.setText("Full");
					txtStatus.setTextColor(Color.rgb(255, 0, 18));
				} else {
					txtStatus.setVisibility(View.GONE);
				}
			} else if (mData.get(position).get("l_open_mode").toString().contains("휴실중")) {
				txtStatus.setVisibility(View.VISIBLE);
				txtStatus.setText("휴실중");
				txtStatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));
			} else if (mData.get(position).get("l_open_mode").toString().contains("정비중")) {
				txtStatus.setVisibility(View.VISIBLE);
				txtStatus.setText("정비중");
				txtStatus.setTextColor(Color.rgb(165, 0, 0));
				view.setBackgroundColor(Color.rgb(247, 248, 249));
			} else {
				txtStatus.setVisibility(View.GONE);
				view.setBackgroundColor(Color.rgb(255, 255, 255));
			}

			txtGroupCode.setText((String) mData.get(position).get("l_group_code"));
			txtIpValidation.setText((String) mData.get(position).get("l_ip_group_permit"));
			txtBeaconValidation.setText((String) mData.get(position).get("l_flag_beacon_validation"));

			return view;
		}

	}

		// Background Task
		private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
			JSONObject jsonobject = null;

			@Override
			protected JSONObject doInBackground(String... arg0) {
				try {
					// Download failures are only logged. A null result makes onPostExecute do
					// nothing, leaving the previous rows on screen.
					jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
				} catch (Exception e) {
					Log.d("Background Task", e.toString());
				}

				return jsonobject;
			}

			protected void onPostExecute(JSONObject result) {
				if (result != null) {
					try {
						// Both lists are cleared before refilling so repeated refreshes do not
						// stack duplicate rows. A JSONException partway through leaves them partly
						// filled, and the adapters below are not replaced.
						mylist.clear();
						mylist2.clear();
						// The presence of g_clicker_server_version selects the response format.
						// With it, both reading and media lists are filled; without it, only
						// mylist is filled from the branch chosen below and mylist2 stays empty.
						if (result.opt("g_clicker_server_version") != null) {
							JSONArray reading_room_list;
							reading_room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							for (int i = 0; i < reading_room_list.length(); i++) {
								HashMap<String, Object> item = new HashMap<String, Object>();
								JSONObject order = reading_room_list.getJSONObject(i);
				
								item.put("l_id", order.getString("l_id"));
								item.put("l_room_name", order.getString("l_room_name"));
								item.put("l_order", order.getString("l_order"));
								item.put("l_count", order.getString("l_count"));
								item.put("l_occupied", order.getString("l_occupied"));
								item.put("l_open_mode", order.getString("l_open_mode"));
								item.put("l_absent", order.getString("l_absent"));
								item.put("l_percentage", order.getString("l_percentage"));
								item.put("l_class", order.getString("l_class"));
								item.put("l_location_note", order.getString("l_location_note"));
								item.put("l_tooltip", order.getString("l_tooltip"));
								item.put("l_percentage_integer", order.getString("l_percentage_integer"));
								// These three keys are optional, so a missing one becomes "" and
								// the row's text view shows an empty string.
								if (order.opt("l_group_code") != null) {
									item.put("l_group_code", order.getString("l_group_code"));
								} else {
									item.put("l_group_code", "");
								}
								if (order.opt("l_ip_group_permit") != null) {
									item.put("l_ip_group_permit", order.getString("l_ip_group_permit"));
								} else {
									item.put("l_ip_group_permit", "");
								}
								if (order.opt("l_flag_beacon_validation") != null) {
									item.put("l_flag_beacon_validation", order.getString("l_flag_beacon_validation"));
								} else {
									item.put("l_flag_beacon_validation", "");
								}
								
								mylist.add(item);
							}
							// 멀티미디어 라인임.
							JSONArray media_room_list = result.getJSONArray("_Model_lg_clicker_media_room_brief_list");

							for (int i = 0; i < media_room_list.length(); i++) {
								HashMap<String, Object> item2 = new HashMap<String, Object>();
								JSONObject order2 = media_room_list.getJSONObject(i);
								item2.put("l_id", order2.getString("l_id"));
								item2.put("l_room_name", order2.getString("l_room_name"));
								// A room whose name contains "멀티미디어" supplies media1's id and any
								// other supplies media2's. With several rooms, the last one of
								// each kind wins.
								if (order2.getString("l_room_name").contains("멀티미디어")) {
									strinfo_media1_id = order2.getString("l_id");
								} else {
									strinfo_media2_id = order2.getString("l_id");
								}
								item2.put("l_order", order2.getString("l_order"));
								item2.put("l_count", order2.getString("l_count"));
								item2.put("l_occupied", order2.getString("l_occupied"));
								item2.put("l_open_mode", order2.getString("l_open_mode"));
								item2.put("l_absent", order2.getString("l_absent"));
								item2.put("l_percentage", order2.getString("l_percentage"));
								item2.put("l_class", order2.getString("l_class"));
								item2.put("l_location_note", order2.getString("l_location_note"));
								item2.put("l_tooltip", order2.getString("l_tooltip"));
								item2.put("l_percentage_integer", order2.getString("l_percentage_integer"));
								mylist2.add(item2);
							}
						} else {
							JSONArray room_list = null;
							if (strSearchPoint.equals(LC.ClickerTypeReadingRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							} else if (strSearchPoint.equals(LC.ClickerTypeMediaRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_media_room_brief_list");
							} else if (strSearchPoint.equals(LC.ClickerTypeLockerRoom)) {
								room_list = result.getJSONArray("_Model_lg_clicker_locker_room_brief_list");
							} else if (strinfo_seat.equals("true") && strinfo_media.equals("true")) {
								room_list = result.getJSONArray("_Model_lg_clicker_reading_room_brief_list");
							}
							if (room_list != null) {
								for (int i = 0; i < room_list.length(); i++) {
									HashMap<String, Object> item = new HashMap<String, Object>();
									JSONObject order = room_list.getJSONObject(i);
									item.put("l_id", order.getString("l_id"));
									item.put("l_room_name", order.getString("l_room_name"));
									item.put("l_order", order.getString("l_order"));
									item.put("l_count", order.getString("l_count"));
									item.put("l_occupied", order.getString("l_occupied"));
									item.put("l_open_mode", order.getString("l_open_mode"));
									item.put("l_absent", order.getString("l_absent"));
									item.put("l_percentage", order.getString("l_percentage"));
									item.put("l_class", order.getString("l_class"));
									item.put("l_location_note", order.getString("l_location_note"));
									item.put("l_tooltip", order.getString("l_tooltip"));
									item.put("l_percentage_integer", order.getString("l_percentage_integer"));
									mylist.add(item);
								}
							}
						}
						// A new adapter is built on every refresh, and the height is recalculated
						// only after setAdapter, so it measures the new rows.
						mAdapter = new ListViewAdapter(ClickerMain.this, mylist);
						mAdapter.notifyDataSetChanged();
						((ListView) listview).setAdapter(mAdapter);
						listViewHeightSet(mAdapter, listview);

						mediaAdapter = new ListViewAdapter(ClickerMain.this, mylist2);
						mediaAdapter.notifyDataSetChanged();
						((ListView) mediaList).setAdapter(mediaAdapter);
						listViewHeightSet(mediaAdapter ,mediaList);

					} catch (JSONException e) {
						Log.e("log_tag5", "Error parsing data " + e.toString());
					}
				}
			}

		}

	private class UserClickerUidCheck_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		protected void onPostExecute(JSONObject result) {
			if (result != null) {
				try {					
					// Both keys are required. If either is missing, a JSONException skips the
					// dialog and leaves registerPhoneNumber unchanged.
					String strAppAuthSuccess = result.get("libtechAccountSuccess").toString();
					String strAppAuthUid = result.get("libtechAccountPhoneUid").toString();
					
					// The registration prompt appears only when the account check succeeded ("1")
					// and no phone uid is registered yet. AppSingInCheck becomes true in both
					// branches.
					if (strAppAuthSuccess.equals("1") && strAppAuthUid.equals("")) {
						
						((LibtechGlobal)getApplication()).AppSingInCheck = true;
						
						NewClickerDialog.Builder builder = new NewClickerDialog.Builder(ClickerMain.this).setTitle("App 사용등록을 하시겠습니까?");
						builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Id, password and the number read from the USIM are each
								// encrypted and then encoded before being sent with the "android"
								// platform tag.
								String strUserID = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID));
								String strUserPW = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW));
								String strPhoneNumber = LCCommon.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(ClickerMain.this)));
								String strPlatform = "android";
								RequestIDcard requestAppSign = new RequestIDcard();
								if (requestAppSign.IDcardRequest(ClickerMain.this, strUserID, strUserPW, strPhoneNumber, strPlatform)) {
									LC.clickerToast(ClickerMain.this, "앱 사용등록이 성공적으로 되었습니다.");
								}
							}
						});
						builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface di, int i) {
								ShowAlert.cancel();
							}
						});
						ShowAlert = builder.create();
						ShowAlert.show();
					} else {
						((LibtechGlobal)getApplication()).AppSingInCheck = true;
						
					}	
					
					// This is read after the dialog decision, so a missing key throws after the
					// dialog may already be showing.
					registerPhoneNumber = result.getString("libtechAccountPhoneValid");
				} catch (JSONException e) {
					Log.e(Tag, e.toString());
				}
			}
		}
	}	
	// 로고 백그라운드 태스크
		private class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
			Bitmap bitmap = null;

			@Override
			protected Bitmap doInBackground(String... args) {
				HttpURLConnection http = null;
				try {
					URL url = new URL(args[0]);
					http = (HttpURLConnection) url.openConnection();
					http.setDoInput(true);
					http.connect();
					// decodeStream yields null for an undecodable body, and the task then returns
					// null without throwing.
					bitmap = BitmapFactory.decodeStream(http.getInputStream());
				} catch (Exception e) {
					try {
						Log.e("log_bitmap", "Error parsing data " + e.toString());
					} catch (Exception e1) {
						Log.d("Background Task", e1.toString());
					}
				}
				// The connection is closed on both the success and the failure path.
				if (http != null)
					http.disconnect();
				return bitmap;
			}

			protected void onPostExecute(Bitmap bitmap) {
				try {
					ImageView logoImageView = (ImageView) ClickerMain.this.findViewById(R.id.librarylogo);
					logoImageView.setImageBitmap(bitmap);
					// The loading indicator is hidden even when the bitmap is null, so a failed
					// logo fetch does not leave it spinning.
					CDialog.hideLoading();
				} catch (java.lang.Exception e) {
					Log.e("log_image", e.toString());
				}
			}
		}

	private class ReadLibraryUserInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
		JSONObject jsonobject = null;
		String strLibraryCode = "";

		@Override
		protected JSONObject doInBackground(String... arg0) {
			try {
				jsonobject = new JSONmethod().downloadUrl(arg0[0], ClickerMain.this);
			} catch (Exception e) {
				Log.d(Tag + "  Background Task", e.toString());
			}
			return jsonobject;
		}
	}
}
