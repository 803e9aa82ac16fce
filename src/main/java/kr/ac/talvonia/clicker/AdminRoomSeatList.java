/*
 * Lists the seats of one room, or the clicker stations when the room id equals
 * LC.ClickerTypeConfirmStation, as fetched from the server. onCreate checks connectivity, then
 * ActivityRoomSearch shows a progress dialog and runs ReadRooms on a worker thread. ReadRooms
 * builds the URL for the chosen mode and starts ReadRooms_AsyncTask, whose onPostExecute turns
 * each JSON entry into a map in mylist and attaches ListViewAdapter. Each row ticks an NFC box and
 * a QR box when those values are non-empty. Its button opens AdminNFCUidSave with that row's id
 * and seat number.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminRoomSeatList extends Activity {
	private ListView listview;
	/**
	 * Rows shared with the adapter. Keys are l_id, l_seat_number, l_uid and l_qr, and all values
	 * are strings.
	 */
	private ArrayList<HashMap<String, Object>> mylist;
	TextView roomTitle;
	private ListViewAdapter mAdapter;
	
    /**
     * Room id from the launching intent. Comparing it with LC.ClickerTypeConfirmStation switches
     * both the URL and the JSON keys between seat mode and station mode.
     */
    private String strSearchRoomid = "";
    private ProgressDialog loagindDialog;
    
    LCCommon LC = new LCCommon();
    
    /**
     * Created on the UI thread, so handleMessage runs there and may dismiss the dialog that the
     * worker thread's message refers to.
     */
    Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    loagindDialog.dismiss();
                    
            }
    };
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		roomTitle = (TextView)findViewById(R.id.adminRoomTitle);
		roomTitle.setText("룸 좌석번호");
		
		LC.SoundChange(this, "진동");
		
		Intent intent = this.getIntent();
		strSearchRoomid = intent.getStringExtra("roomid");
		
		listview = (ListView)findViewById(android.R.id.list);
		mylist = new ArrayList<HashMap<String, Object>>();
		
		// Without a connected network only a toast is shown, and the list stays without an
		// adapter.
		if(!GetNetworkInfo()){
			LC.clickerToast(AdminRoomSeatList.this,"Wifi 또는 LTE 연결상태를 확인해주세요");
		}else{
			ActivityRoomSearch();
		}
	
	}
	
    private void ActivityRoomSearch(){

            // Indeterminate and not cancelable, so it stays up until the handler dismisses it.
            loagindDialog = ProgressDialog.show(AdminRoomSeatList.this, "", " 잠시만 기다려주세요.", true, false);
            Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                    	
                    	ReadRooms();
                            // Sent once ReadRooms has returned, and ReadRooms returns as soon as
                            // the task has been started.
                            handler.sendEmptyMessage(0);

                    }

            });
            thread.start();
    }

    private void ReadRooms(){
        
        String strLibraryUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL;
        String strRoomSearchUrl = null;
        // Station mode uses the station URL template; every other room id uses the seat template.
        if(strSearchRoomid.equals(LC.ClickerTypeConfirmStation)){
        	strRoomSearchUrl = ((LibtechGlobal)getApplicationContext()).g_clicker_get_clickerstation; 
        }else{
        	strRoomSearchUrl = ((LibtechGlobal)getApplicationContext()).g_clicker_get_seat_room_save;
        }
        
        String strSearchUrl = strLibraryUrl + strRoomSearchUrl;
        // The room id replaces every "%@1" in the template, e.g. room id 7 turns "%@1" into 7.
        strSearchUrl = strSearchUrl.replace("%@1", strSearchRoomid);
        
        ReadRooms_AsyncTask readrooms_AsyncTask = new ReadRooms_AsyncTask();
        readrooms_AsyncTask.execute(strSearchUrl);
    }
    
    public boolean GetNetworkInfo() {
        // The default is DISCONNECTED, so a missing manager or no active network makes the method
        // return false.
        NetworkInfo.State activeState = NetworkInfo.State.DISCONNECTED;
        boolean isNetwork = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

             if (cm != null) {
                  if (cm.getActiveNetworkInfo() != null) {
                       activeState = cm.getActiveNetworkInfo().getState(); // 인터넷 연결 상태를 가져옴.
                  }
             }

          // 활성 네트워크가 연결되어 있으면 true를 반환합니다.
          if (activeState == NetworkInfo.State.CONNECTED) {
        	  isNetwork = true;
          } 
          return isNetwork;
    }
	
    private class ReadRooms_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
    	/**
    	 * Stays null when the download throws, and then onPostExecute shows nothing.
    	 */
    	JSONObject jsonobject = null;
    	
        @Override
        protected JSONObject doInBackground(String... url) {
                try{
                	
                	JSONmethod jsonmethod = new JSONmethod();
                	jsonobject = jsonmethod.downloadUrl(url[0] , AdminRoomSeatList.this);
                	
                } catch(Exception e){
                        Log.d("Background Task", e.toString());
                }
                
                return jsonobject;
        }

        protected void onPostExecute(JSONObject result){
        	   try {
                   JSONObject json = result;
                   if(json != null){
                        JSONArray jsonsearchlist =  null;
                        
                        // The array key follows the same mode test as the URL, so a reply from the
                        // other mode throws JSONException and ends in the catch below.
                        if(strSearchRoomid.equals(LC.ClickerTypeConfirmStation)){
	                        jsonsearchlist = json.getJSONArray("_Model_clicker_station");
                        }else{
                        	jsonsearchlist = json.getJSONArray("_Model_lg_clicker_for_compact_object_list");
                        }
                        
                        if(jsonsearchlist != null){
                             for(int i=0; i< jsonsearchlist.length(); i++){

                                  HashMap<String, Object> map = new HashMap<String, Object>();

                                  JSONObject e = jsonsearchlist.getJSONObject(i);
                                  
                                  map.put("l_id", e.getString("l_id"));
                                  if(strSearchRoomid.equals(LC.ClickerTypeConfirmStation)){
                                	  // In station mode the room name fills the seat-number slot,
                                	  // so rows and the NFC screen show it in place of a number.
                                	  map.put("l_seat_number", e.getString("l_room_name"));
                                  }else{
                                	  map.put("l_seat_number", e.getString("l_seat_number"));  
                                  }
                                  // getString throws if any of these keys is missing, which aborts
                                  // the whole loop and shows the network toast, keeping the rows
                                  // already added.
                                  map.put("l_uid", e.getString("l_uid"));
                                  map.put("l_qr", e.getString("l_qr"));
                                  
                                  mylist.add(map);
                             }
                        }
                        
                        // The adapter receives mylist itself, not a copy, so it reads whatever
                        // onPostExecute has added.
                        mAdapter = new ListViewAdapter(AdminRoomSeatList.this, mylist);
      		     	    mAdapter.notifyDataSetChanged();
      			    	listview.setAdapter(mAdapter);
                        // An empty array still gets an adapter, so the list shows no rows and a
                        // toast reports zero seats.
                        if(jsonsearchlist.length() == 0){
    						LC.clickerToast(AdminRoomSeatList.this,"확인되는 룸 좌석 수가 0개입니다.");
                        }
                   }
             } catch(JSONException e) {
                 Log.e("log_tag", "Error parsing data "+e.toString());
                 
                 LC.clickerToast(AdminRoomSeatList.this,"모바일 네트워크 및 서버 네트워크에  연결상태가 좋지 않습니다.");
             }


        }
    }
    
	public class ListViewAdapter extends BaseAdapter { 
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		
        /**
         * Replaces the empty default list with the caller's list.
         */
        public ListViewAdapter(Context c, List<HashMap<String, Object>> data) {
            super();
            mData = data;
        }
        
        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated on every call from the roomlistviews5 layout.
            View view = inflater.inflate(R.layout.roomlistviews5, parent, false);
            TextView txtroomid = (TextView)view.findViewById(R.id.text_item_room_id);
	 	    TextView txtroomnumber = (TextView)view.findViewById(R.id.text_item_room_number);
            CheckBox cbnfc = (CheckBox)view.findViewById(R.id.checkBoxNfc);
            CheckBox cbqrcode =(CheckBox)view.findViewById(R.id.checkBoxQrcode);
            
            // Each box is ticked when its value is non-empty; e.g. l_uid "04A1" and l_qr "" tick
            // NFC and leave QR unticked.
            String strNFC = (String) mData.get(position).get("l_uid");
		    String strQRcode = (String) mData.get(position).get("l_qr");
		    if(!strNFC.equals("")){
		    	cbnfc.setChecked(true);
		    }
            if(!strQRcode.equals("")){
            	cbqrcode.setChecked(true);
		    }
             
	 	  	// Final copies for the click listener, which runs after getView has returned.
	 	  	final String StringRoomid = (String) mData.get(position).get("l_id");
		    final String StringRoomNumber = (String) mData.get(position).get("l_seat_number");
	 	  	
	 	  	txtroomid.setText((String) mData.get(position).get("l_id"));
	 	  	// The label appends a suffix to the seat value; in station mode that value is a room
	 	  	// name.
	 	  	txtroomnumber.setText((String) mData.get(position).get("l_seat_number")+"번 자리");
             
		     Button imgnfcuid = (Button)view.findViewById(R.id.imgNfcUid);
		     imgnfcuid.setOnClickListener(new View.OnClickListener()
		       {
		         public void onClick(View arg0)
		         {
		           // Passes this row's id as "roomid" and its seat value as "roomnumber", the two
		           // extras AdminNFCUidSave reads in onCreate.
		           Intent intent = new Intent(AdminRoomSeatList.this, AdminNFCUidSave.class);
		           intent.putExtra("roomid", StringRoomid);
		           intent.putExtra("roomnumber", StringRoomNumber);
		           startActivity(intent);
		         }
		       });
	 	  
            return view;
        }        
    }
	
}
