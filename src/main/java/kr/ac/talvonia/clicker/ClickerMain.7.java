package kr.ac.talvonia.clicker;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.navdrawer.SimpleSideDrawer;
import org.json.JSONException;
import org.json.JSONObject;

public class ClickerMain extends ListActivity implements View.OnClickListener, SensorEventListener{
	private int sdkVersion;

	private String strinfo_favorite_seat_id;
	private String strinfo_before_seat_id;
	private String strinfo_staff_id_card;
	private String strinfo_favorite_before_seat;
	private int strinfo_lendbook_badge;
	private String gateconfirm_status;
	private String strinfo_extend_btn;
	private String strMyInformationErrorMessage;
	private String strSeatnumbertitle,strSeattimetitle,strSeatRoomCount,strRoomname,
	strClickerSeatID,strSeatnumber,strSeattime;
	
	TextView txtRandom;
	private LinearLayout linearlayoutimageview;
	private LinearLayout linearlayoutseat;
	private LinearLayout randomLayout;
	private RelativeLayout adminLayout;
	
	Boolean NfcYes;
	String strClickermessage;
	boolean reLogin;
	private NewClickerDialog ShowAlert;
	LCCommon LC;
	private SimpleSideDrawer mSlidingMenu;
	
	TextView txtseatnumbertitle;
	TextView txtseattimetitle;
	TextView txtseatnumber;
	TextView txtseattime;
	TextView txtseatname;
	
	LoginDBAdapter loginDB;
	Boolean settingFlag;
	
	/**
	 * Downloads the user's information on a background thread and fills the main screen. A
	 * communication status of "0" means success.
	 */
	private class ReadMyInformation_AsyncTask extends AsyncTask<String, Integer, JSONObject> 
	{
		JSONObject jsonobject=null;
		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				// Any download error is logged and null is returned, which onPostExecute reports
				// as a URL problem.
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonobject) {
			try{
				if(jsonobject != null)
				{
					if(!jsonobject.isNull("l_communication_status"))
					{
					    if(jsonobject.get("l_communication_status").toString().equals("0"))
					    {
							jsonobject.isNull("g_clicker_user_phone_type");
							
							//도서관 관리자 모드...
							if(!LC.GetUserRead(ClickerMain.this,"useradmin").equals("false"))
							{
								// The admin layout appears only when the stored useradmin value is
								// not "false", the SDK is 10 or higher and NfcYes is true. NfcYes
								// must be non-null here.
								if(sdkVersion>=10 && NfcYes == true)
								{
									adminLayout.setVisibility(View.VISIBLE);
								}
							}
							if(!jsonobject.isNull("g_clicker_l_flag_clicker_favorite"))
							{
								strinfo_favorite_before_seat = jsonobject.getString("g_clicker_l_flag_clicker_favorite");
							
								if(!jsonobject.isNull("g_clicker_user_l_favorite_seat_id"))
								{
									strinfo_favorite_seat_id=jsonobject.getString("g_clicker_user_l_favorite_seat_id");
								}
								if(!jsonobject.isNull("g_clicker_user_l_before_seat_id"))
								{
									strinfo_before_seat_id=jsonobject.getString("g_clicker_user_l_before_seat_id");	
								}
								
							}
							else
							{
								// A missing flag counts as "false", which hides the seat history
								// view.
								strinfo_favorite_before_seat = "false";
							}
							
							if(!jsonobject.isNull("g_clicker_l_flag_clicker_button_extend"))
							{
								strinfo_extend_btn = jsonobject.getString("g_clicker_l_flag_clicker_button_extend");
								TextView txtExtend = (TextView)findViewById(R.id.seatExtend);
								// The click listener is attached only when the button is shown.
								if(strinfo_extend_btn.equals("true"))
								{
									txtExtend.setVisibility(View.VISIBLE);
									txtExtend.setOnClickListener(ClickerMain.this);
								}
								else
								{
									txtExtend.setVisibility(View.GONE);
								}
							}
							else
							{
								strinfo_extend_btn ="false";
							}
							if(!jsonobject.isNull("l_badge_count_lend_book"))
							{
								// A missing count becomes 0.
								strinfo_lendbook_badge = jsonobject.getInt("l_badge_count_lend_book");
							}
						    else
							{
						    	strinfo_lendbook_badge = 0;
							}
							TextView txtGateStatus = (TextView)findViewById(R.id.gatestatus);
							TextView txtGateConfirm = (TextView)findViewById(R.id.confirmNoticeTxt);
							// When the key is absent, both gate views keep their current
							// visibility.
							if(!jsonobject.isNull("l_clicker_user_status_need_gateconfirm"))
							{
							    gateconfirm_status = jsonobject.get("l_clicker_user_status_need_gateconfirm").toString();//도서관 입장시 인증필
								if(gateconfirm_status.equals("1"))// 1이면
							    {
							       txtGateStatus.setTextColor(Color.parseColor("#fd0000"));
							       txtGateStatus.setText("( 인증 필요 )");
							       txtGateStatus.setVisibility(View.VISIBLE);
							    }
							    else
							    {
							    	txtGateStatus.setVisibility(View.GONE);
							    	txtGateConfirm.setVisibility(View.GONE);
							    }
							}
							if(!jsonobject.isNull("g_clicker_l_flag_staff_id_card"))
							{
							    strinfo_staff_id_card =  jsonobject.get("g_clicker_l_flag_staff_id_card").toString();
							}
							
								// Status "1" means a seat is held and its room, times and number
								// are read. Every other status shows l_clicker_user_status as the
								// room text instead.
								String clicker_robby_status = jsonobject.get("l_clicker_user_status_open").toString();
								if(clicker_robby_status.equals("1"))
								{	
						    		// A JSON null converts to the text "null", so this compares
						    		// against that string instead of calling isNull.
						    		if(!jsonobject.get("l_clicker_user_status_seat_room_name").toString().equals("null"))
						    		{
						    			strRoomname = jsonobject.get("l_clicker_user_status_seat_room_name").toString();
						    		}
						    		else
						    		{
						    			strRoomname =jsonobject.get("l_clicker_user_status").toString();
						    		}
						    		String strTotalstarttime = jsonobject.get("l_clicker_user_status_seat_time_start").toString();//총 좌석배정시간
						    		String strTotalstoptime = jsonobject.get("l_clicker_user_status_seat_time_stop").toString();
						    		
						    		DrawCircleGraph(strTotalstarttime,strTotalstoptime);
						    		
						    		strClickerSeatID = jsonobject.get("l_clicker_user_status_seat_id").toString();
						    		if(strTotalstarttime.equals("null")==false)
						    		{
						    			// The start and stop times must each be at least 12
						    			// characters; characters 8–11 are read as hour and minute,
						    			// so a value whose characters 8–11 are "0930" becomes
						    			// "09:30". Only the start time is checked for "null"
						    			// above.
						    			String time_start = strTotalstarttime.substring(8, 10)+":"+strTotalstarttime.substring(10, 12);
						    			String time_stop = strTotalstoptime.substring(8, 10)+":"+strTotalstoptime.substring(10, 12);
						    			
						    			strSeatnumbertitle = "좌석 : ";
				        				strSeattimetitle = "배정시간 :";
				        				strSeatnumber = jsonobject.get("l_clicker_user_status_seat_number").toString();
				        				strSeattime = time_start+"~"+time_stop;
						    		}
								}
								else if(clicker_robby_status.equals("2"))
					    		{
									strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else if(clicker_robby_status.equals("3"))
					    		{
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else if(clicker_robby_status.equals("4"))
					    		{
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    		}
					    		else
					    		{
					    			// Clearing the seat ID makes MainPageListMessg hide the seat
					    			// layout.
					    			strRoomname = jsonobject.get("l_clicker_user_status").toString();
					    			strClickerSeatID = "";
					    		}
							// A count of "0" selects the random-seat and history view in
							// MainPageListMessg; any other value shows the seat details.
							strSeatRoomCount = jsonobject.get("g_clicker_user_clicker_count").toString();
							
							MainPageListMessg();
					    }
					    else if(reLogin==true)
					    {
					    	reLogin = false;
					    	
					    	NewClickerDialog.Builder ad = new NewClickerDialog.Builder(ClickerMain.this);
							ad.setTitle("이용자가 확인되지 않습니다.\n다시 로그인하시기 바랍니다.").setPositiveButton("확인",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loginDB.DeleteLoginData();
										// The stored login file is overwritten with twelve empty
										// values, along with the database entry deleted above.
										LC.LocalFileSave(ClickerMain.this, "", "", "", "", "", "", "", "", "", "", "", "");
										SetLoginForm();
										mSlidingMenu.toggleRightDrawer();
										settingFlag = false;
									}
							});
							ShowAlert = ad.create();
							ShowAlert.show();
					    }
					}
				}
				else
				{	
					strMyInformationErrorMessage="소속기관 URL에 문제가 발생되었습니다.";
				}
				// This field must already hold a string, possibly empty, before this runs; only a
				// non-empty message is shown as a toast.
				if(strMyInformationErrorMessage.equals("") == false)
				{
					LC.clickerToast(ClickerMain.this,strMyInformationErrorMessage);
				}
			}
			catch(JSONException e)
			{
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의 연결상태가 좋지 않습니다.");
			}	
		}
		/**
		 * Updates the main-page views from the fields read in onPostExecute. The seat ID and room
		 * count must be non-null.
		 */
		private void MainPageListMessg()
		{
			if(strClickerSeatID.equals("null") || strClickerSeatID.equals(""))
			{
				linearlayoutseat.setVisibility(View.GONE);
			}
			else
			{
				linearlayoutimageview.setVisibility(View.VISIBLE);							
				TextView imgviewseat3 = (TextView)findViewById(R.id.imgviewseat3);
				TextView imgviewseat4 = (TextView)findViewById(R.id.imgviewseat4);
				imgviewseat3.setText("배정취소");
				imgviewseat3.setOnClickListener(ClickerMain.this);
				imgviewseat4.setOnClickListener(ClickerMain.this);
			}
			//하단 즐겨찾기, 이전좌석
			LinearLayout seatHistoryView = (LinearLayout)findViewById(R.id.seatHistoryView);
			if(strSeatRoomCount.equals("0")==true)
			{
				txtRandom.setText(strClickermessage);
				randomLayout.setVisibility(View.VISIBLE);
				TextView strfavoriteBtnTxt = (TextView)findViewById(R.id.favoriteBtn);
				TextView strbeforeBtnTxt = (TextView)findViewById(R.id.beforeBtn);
				if(strinfo_favorite_before_seat.equals("true"))
				{
					// With no favorite and no previous seat, the method returns early and leaves
					// seatHistoryView as it was. Both IDs must be non-null whenever the flag is
					// "true".
					if(strinfo_favorite_seat_id.equals("") && strinfo_before_seat_id.equals(""))
					{
						return;
					}
					seatHistoryView.setVisibility(View.VISIBLE);
					if(strinfo_favorite_seat_id.equals(""))
					{
						strfavoriteBtnTxt.setVisibility(View.GONE);
					}
					else	//즐겨찾기버튼
					{
						strfavoriteBtnTxt.setVisibility(View.VISIBLE);
						strfavoriteBtnTxt.setOnClickListener(ClickerMain.this);
					}
					if(strinfo_before_seat_id.equals(""))
					{
						strbeforeBtnTxt.setVisibility(View.GONE);
					}
					else	//이전좌석버튼
					{
						strbeforeBtnTxt.setVisibility(View.VISIBLE);
						strbeforeBtnTxt.setOnClickListener(ClickerMain.this);
					}
				}
				else
				{
					seatHistoryView.setVisibility(View.GONE);
				}
			}
			else
			{
				randomLayout.setVisibility(View.GONE);
				seatHistoryView.setVisibility(View.GONE);
				linearlayoutseat.setVisibility(View.VISIBLE);
				txtseatnumber.setText(strSeatnumber);
				txtseattime.setText(strSeattime);
				txtseatname.setText(strRoomname);
				txtseatnumbertitle.setText(strSeatnumbertitle);
				txtseattimetitle.setText(strSeattimetitle);
			}
		}
	}
	private class ReadingCancel_AsyncTask extends AsyncTask<String, Integer, JSONObject>
	{
		JSONObject jsonobject=null;

		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobject) 
		{
			try
			{
				if(jsonobject != null)
				{
					if(jsonobject.isNull("l_communication_status")==false)
					{
					    // Only status "0" refreshes the screen and shows the toast; any other
					    // status shows nothing.
					    if(jsonobject.get("l_communication_status").toString().equals("0"))
					    {
					    	LibraryClickerInfoRead();
					        LC.clickerToast(ClickerMain.this,"배정 취소되었습니다.");
					    }
					}
				}
				else
				{
					LC.clickerToast(ClickerMain.this,"소속기관 URL에 문제가 발생되었습니다.");
				}
			}catch (JSONException e) {
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의  연결상태가 좋지 않습니다.");
			    Log.e("log_tag1", "Error parsing data "+e.toString());
			}	
		}
	}
	private class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject> 
	{
		JSONObject jsonobject=null;
		
		@Override
		protected JSONObject doInBackground(String... url) 
		{
			try {
				jsonobject = new JSONmethod().downloadUrl(url[0],ClickerMain.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			return jsonobject;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonobject) 
		{
			try
			{
				if(jsonobject != null)
				{
					if(jsonobject.isNull("l_communication_status")==false)
					{
						String strnosheat_message="연장되었습니다.";
					    if(jsonobject.get("l_communication_status").toString().equals("0")==false)//연장 실패
					    {
					    	// Line-break tags become newlines and closing span tags are dropped,
					    	// so "a<br />b" becomes "a\nb".
					    	strnosheat_message = jsonobject.getString("l_communication_message").replace("<br />", "\n").replace("<br/>", "\n").replace("</span>", "");
					    }
					    NewClickerDialog.Builder ad = new NewClickerDialog.Builder(ClickerMain.this);
						ad.setTitle(strnosheat_message)
						.setPositiveButton("확인",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// This cancels whatever dialog ShowAlert holds when the button
									// is pressed.
									ShowAlert.cancel();
								}
						});
						ShowAlert = ad.create();
						ShowAlert.show();
					}
				}
				else
				{
					LC.clickerToast(ClickerMain.this,"다시 연장해보시기 바랍니다.");
				}
			}
			catch(Exception e)
			{
				LC.clickerToast(ClickerMain.this,"모바일 네트워크 및 서버 네트워크의 연결상태가 좋지 않습니다.");	
			}	
		}
	}
}
