/*
 * Downloads the list of institutions that use the clicker service and lets the user search it and
 * pick one. LibrarySearch shows a blocking progress dialog and fetches the JSON on a worker
 * thread, which fills mylist and then posts to the main-thread handler. The handler builds the
 * adapter and wires the search box to its filter. Picking a row saves the chosen institution and
 * URL, signs the user out and returns to ClickerMain.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClickerLibraryUsers extends Activity {
	
	private ArrayList<HashMap<String, Object>> mylist;
	private ListViewAdapter adapter;
	private ListView listview;
	private EditText editsearch;
	ProgressDialog dialog;
	LoginDBAdapter loginDB;

	public static int TIME_OUT = 1001;
	String keyword="";
	int visibleFlag =0;
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists=ClickerMain.actList;
		mylist = new ArrayList<HashMap<String, Object>>();
		listview = (ListView) findViewById(android.R.id.list);
		editsearch = (EditText) findViewById(R.id.search);
		LibrarySearch();
		
	}
	public void LibrarySearch() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("기관 리스트를 불러오는 중입니다.");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		// This delayed message only closes the dialog after ten seconds; the list is built only by
		// the message the worker sends when it finishes.
		handler.sendEmptyMessageDelayed(TIME_OUT, 10000);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Parsing errors are caught inside this call, so message 0 is still sent and
					// the list shows whatever rows were added, possibly none.
					GetClickerUserLists();
					handler.sendEmptyMessage(0);
				} catch (Throwable t) {
					// If anything else throws, message 0 is never sent, so the delayed TIME_OUT
					// still closes the dialog but no adapter or search listener is set.
					t.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Created during activity construction on the main thread, so the view updates below run on
	 * the UI thread after the worker has finished adding to mylist.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TIME_OUT) {
				dialog.dismiss();
			} else {
				dialog.dismiss();
				adapter = new ListViewAdapter(ClickerLibraryUsers.this, mylist); 
				adapter.notifyDataSetChanged();
				listview.setAdapter(adapter);
				editsearch.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						editsearch.getText().toString().toLowerCase(Locale.getDefault());
					}
						
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
					}
						
					public void onTextChanged(CharSequence cs, int start,int before, int count) {
						// keyword is stored before filtering so that getView can highlight it in
						// the rows that filter keeps.
						keyword = cs.toString();
						adapter.filter(cs.toString());  
						}
					 });
			}
		}
	};
	
	// 기관 리스트 Parse
	private void GetClickerUserLists() {
		// The list URL comes from the application object; if the fetch returns null, no rows are
		// added.
		String strLibraryServiceUserList =  ((LibtechGlobal)getApplicationContext()).g_clicker_librarysevice_user_list;
		JSONObject json = JSONfunctionsHttpGetNotActivity.getJSONfromURL(strLibraryServiceUserList);
		try {
			if (json != null) {
			JSONArray jsonsearchlist = json.getJSONArray("_Model_LibraryService_Clicker");
			for (int i = 0; i < jsonsearchlist.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject e = jsonsearchlist.getJSONObject(i);
				map.put("l_clicker_library_title", e.getString("l_clicker_library_title"));
				map.put("l_id", e.getString("l_id"));
				map.put("l_clicker_url", e.getString("l_clicker_url"));
				// Each row map holds the three string fields read from the JSON, and getView and
				// the click handler look them up by these same keys.
				mylist.add(map);
			}
		}
		} catch (Exception e) {
			Log.e("log_tag", "Error parsing data " + e.toString());
			e.printStackTrace();
		}
	}
	
	public class ListViewAdapter extends BaseAdapter {
		private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
		private ArrayList<HashMap<String, Object>> filterList = new ArrayList<HashMap<String, Object>>(); 
		
			public ListViewAdapter(Context c, List<HashMap<String, Object>> list) {
			super();
			// mData is the list the view shows and is the caller's list object itself, while
			// filterList is a separate copy of all rows that filter rebuilds mData from.
			mData = list;
			filterList.addAll(list);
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			LayoutInflater inflater = getLayoutInflater();
				
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.libraryusers_listview, null);
				holder.id = (TextView) convertView.findViewById(R.id.item_id);
				holder.name = (TextView) convertView.findViewById(R.id.item_libraryname);
				holder.url = (TextView) convertView.findViewById(R.id.item_url);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	 
			holder.id.setText(mData.get(position).get("l_id").toString());
			if(keyword.length()!=0)
			{
				// Only titles containing the keyword survive filter, so indexOf finds a match;
				// e.g. keyword "Lib" in "City Library" gives point 5 and red text over indices 5
				// to 8.
				int point = mData.get(position).get("l_clicker_library_title").toString().indexOf(keyword);
				SpannableStringBuilder sp = new SpannableStringBuilder(mData.get(position).get("l_clicker_library_title").toString());
				sp.setSpan(new ForegroundColorSpan(Color.RED), point, point + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(sp);
			}else
			{
				holder.name.setText(mData.get(position).get("l_clicker_library_title").toString());
			}
			holder.url.setText(mData.get(position).get("l_clicker_url").toString());
			convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LC.SetClickerUserSave(ClickerLibraryUsers.this,mData.get(position).get("l_id").toString(),mData.get(position).get("l_clicker_url").toString(),mData.get(position).get("l_clicker_library_title").toString());
				((LibtechGlobal)getApplicationContext()).GLOBAL_CLICKER_URL = mData.get(position).get("l_clicker_url").toString();
				// 로그아웃 처리
				LC.LocalFileSave(ClickerLibraryUsers.this,"","","","","","","","","","","","");
				// Besides blanking the local file above, this deletes the login database rows and
				// clears the sign-in flag, so the next screen starts signed out.
				loginDB = new LoginDBAdapter(ClickerLibraryUsers.this);
				loginDB.DeleteLoginData();
				((LibtechGlobal)getApplication()).AppSingInCheck = false;
				share.putSharedPreference(ClickerLibraryUsers.this,"msgDialog","hidden");
				// 액티비티 다시 메뉴 카테고리 불러오게 처리
				if(share.getSharedPreference(ClickerLibraryUsers.this,"onlyOne").equals("yes")){
			         // When onlyOne is "yes", ClickerMain is also started again after finishing;
			         // otherwise this screen only finishes and hands the result back to its
			         // caller.
			         Intent intent02 = new Intent(ClickerLibraryUsers.this, ClickerMain.class);
			         intent02.putExtra("returndata", "titlename");
			         setResult(RESULT_OK, intent02);
			         finish();
			         startActivity(intent02);
				}else{
					Intent intent02 = new Intent(ClickerLibraryUsers.this, ClickerMain.class);
					intent02.putExtra("returndata", "titlename");
			          setResult(RESULT_OK, intent02);
			          finish();
				}
				}
			});
	 
			return convertView;
		}
		
		public void filter(String charText) {
		    mData.clear();
		    // An empty query restores all rows; otherwise matching is a case-sensitive substring
		    // test on the title, so "lib" does not match "City Library".
		    if (charText.length() == 0) {
		        mData.addAll(filterList);
		    } else {
		        for (int i=0;i<filterList.size();i++) {
		        	if (filterList.get(i).get("l_clicker_library_title").toString().contains(charText) ) {
		        		mData.add(filterList.get(i));
		            }
		        }
		    }
		    notifyDataSetChanged();
		}

		public class ViewHolder {
			TextView id;
			TextView name;
			TextView url;
		}
    }
}
