/*
 * Shows the library's list of linked apps and web links and opens the chosen one. onCreate starts
 * a worker thread that downloads the app-list JSON into mylist and then messages handler. On the
 * UI thread, handler hides the loading dialog, binds ListViewAdapter and installs the row-click
 * listener. A click reads the row's ID, type and link text and calls doPost, which reports the use
 * to the server on another thread. Back on the UI thread, doPost then launches the link through
 * LC.CheckPackage or opens a web address built from it. mylist, libraryUrl, userID and userStatus
 * are shared between these threads and callbacks.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryAppList extends Activity {
	
	Button homeBtn;
	TextView titleTxt;
	LCCommon LC = new LCCommon();
	
	/**
	 * Counts the entries ReturnReadAppList adds to mylist.
	 */
	int count = 0;
	private ListView listview;
	/**
	 * Filled on the worker thread and read by the adapter only after handler gets its message, so
	 * the list is complete when bound.
	 */
	private ArrayList<HashMap<String, Object>> mylist; 
	
	String libraryUrl = "";
	String userStatus = ""; 
	String userID = "";

    private ListViewAdapter mAdapter; 
    
    // fills the list on the UI thread once the app list has been read
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		CDialog.hideLoading();
    		
    		// A new adapter is built over mylist each time the message arrives.
    		mAdapter = new ListViewAdapter(LibraryAppList.this, mylist);
    		mAdapter.notifyDataSetChanged();
    		listview.setAdapter(mAdapter);
    		
    		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
    				// The row's values are read back from its TextViews rather than from mylist.
    				if(listview.getCount() > 0){
    					
    					if("cheongju".equals("yeungjin")) {
    						
    						TextView appID = (TextView) view.findViewById(R.id.appId);
    						TextView appTitle = (TextView) view.findViewById(R.id.appTitle);
    						TextView appType = (TextView) view.findViewById(R.id.appType);
    						TextView appLink = (TextView) view.findViewById(R.id.appLink);
    						
    						String appIDInfo = appID.getText().toString();
    						String appTitleInfo = appTitle.getText().toString();
    						String appTypeInfo = appType.getText().toString();
    						String appLinkInfo = appLink.getText().toString();
    						
    						// An empty link shows a toast instead of posting.
    						if(appLinkInfo.length() != 0 ) 
    						{
    							doPost(appTitleInfo , appIDInfo , appTypeInfo , appLinkInfo);
    						
    						} else {
    							LC.clickerToast(LibraryAppList.this, "잘못된 URL입니다.");
    						}
    						
    					} else {
    						
    						TextView appID = (TextView) view.findViewById(R.id.appId);
    						TextView appTitle = (TextView) view.findViewById(R.id.appTitle);
    						TextView appType = (TextView) view.findViewById(R.id.appType);
    						TextView appLink = (TextView) view.findViewById(R.id.appLink);
    						
    						String appIDInfo = appID.getText().toString();
    						String appTitleInfo = appTitle.getText().toString();
    						String appTypeInfo = appType.getText().toString();
    						String appLinkInfo = appLink.getText().toString();
    						
    						if(appLinkInfo.length() != 0 ) 
    						{
    							doPost(appTitleInfo , appIDInfo , appTypeInfo , appLinkInfo);
    						
    						} else {
    							LC.clickerToast(LibraryAppList.this, "잘못된 URL입니다.");
    						}
    					}
    				}
    			}
    		});
    	}
    };
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(this);
        ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
       
		titleTxt = (TextView)findViewById(R.id.webviewTitle);
		
		Intent intent = getIntent();
		titleTxt.setText(intent.getStringExtra("title"));
		
        homeBtn = (Button)findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
        
       	listview = (ListView)findViewById(R.id.libraryAppList);
       
       	 mylist = new ArrayList<HashMap<String, Object>>();
       	 
       	 // These are read before loading because doPost builds some URLs from the user ID and
       	 // status.
       	 userID = LC.GetUserRead(this, "userLibraryID");
       	 userStatus = LC.GetUserRead(this, "userstatus");
       	 
       	ActivityReadAppList();
    } 
    
	private void ActivityReadAppList() {
		
		// ReadAppList returns before the empty message is sent, so the handler never binds a
		// half-filled list.
		final Runnable viewAppList = new Runnable() {
		    public void run() {
		        ReadAppList();
		        handler.sendEmptyMessage(0);
		    }
		};
		
        // The loading dialog is shown here on the UI thread and hidden in handleMessage.
        CDialog.showLoading(LibraryAppList.this);
		
        Thread thread = new Thread(viewAppList);
        thread.start();
	}
	
	private void ReadAppList() {
		// libraryUrl is set here on the worker thread, and getView later uses it to build image
		// URLs.
		libraryUrl = ((LibtechGlobal)this.getApplication()).GLOBAL_CLICKER_URL; //globalvariable
		
		String searchUrl = libraryUrl + ((LibtechGlobal)this.getApplication()).g_library_app_list;
		ReturnReadAppList(searchUrl);
	
	}
	
	private void ReturnReadAppList(String url) {
		JSONmethod jsonmethod = new JSONmethod();
    	try {
	       JSONObject jsonobject = jsonmethod.downloadUrl(url, this);
	       if(jsonobject != null ) {
	    	   // Entries come from the _Model_lg_sponge_library_app array. Any JSON error stops
	    	   // the loop, and the entries added so far are kept.
	    	   JSONArray jsonsearchlist = jsonobject.getJSONArray("_Model_lg_sponge_library_app");

			    for(int i = 0; i < jsonsearchlist.length(); i++) {
			    	HashMap<String, Object> map = new HashMap<String, Object>();
			    	JSONObject e = jsonsearchlist.getJSONObject(i);
		    		   
			    	// Only entries whose l_flag_use is true are listed.
			    	if(e.getBoolean("l_flag_use")) {
			    		map.put("id", e.getString("l_id"));
			    		map.put("title", e.getString("l_title"));
			    		map.put("note", e.getString("l_note"));
			    		map.put("imageurl", e.getString("l_image"));
			    		map.put("type", e.getString("l_type_app"));
			    			
			    		// Type "1" takes the tablet or phone link depending on LC.TabletCheck, and
			    		// doPost later passes it to LC.CheckPackage. Type "2" takes l_link_url,
			    		// and any other type gets no link entry.
			    		if(e.getString("l_type_app").equals("1")) {
			    			
			    			if(LC.TabletCheck(this)) {
			    				map.put("link", e.getString("l_link_android_tablet"));	
			    			} else {
			    				map.put("link", e.getString("l_link_android"));
			    			}
			    			
			    			
			    		} else if(e.getString("l_type_app").equals("2")) {
			    			map.put("link", e.getString("l_link_url"));
			    		}
			    			
			    		mylist.add(map); 
			    		count++;
			    	}
			    }
			   
	    	} else {
	    		// A null download result shows a toast and leaves mylist empty.
	    		LC.clickerToast(this, "사용하는 app이 없습니다.");
	    	}
    	} catch(Exception e) {
   		    e.printStackTrace();
   		    
  		}

	}
	
    /**
     * Adapter over the shared map list; each row shows id, type, title, note and link text plus an
     * image.
     */
    public class ListViewAdapter extends BaseAdapter {
	
 	   private List<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
 	   private final ImageDownloader imageDownloader = new ImageDownloader();
 	   
 	   public ListViewAdapter( Context c, List<HashMap<String, Object>> vo){

 	      // Keeps the caller's list object itself, not a copy.
 	      mData = vo;

 	   }

 	   @Override
 	   public int getCount() {
 		return mData.size();
 		   
 	   }

 	   @Override
 	   public Object getItem(int position) {
 	      // Returns the position, not the row's map.
 	      return position;
 	   }

 	   @Override
 	   public long getItemId(int position) {
 	      return position;
 	   }
 	   
 	   /**
 	    * Caches a row's views in its tag so that recycled rows skip findViewById.
 	    */
 	   class ViewHolder { 
 		TextView id; 
 	 	 TextView type; 
 	 	 TextView title;  
 	 	 TextView note; 
 	 	 TextView link;  
 		 ImageView appImg;
 	   } 

 	   @Override 
 	   public View getView(int position, View convertView, ViewGroup parent) { 
 	 	   
 		 LayoutInflater inflater = getLayoutInflater(); 

 		 ViewHolder viewHolder;
 		 
 		 // A null convertView means there is no row to recycle, so a new one is inflated and its
 		 // holder stored.
 		 if(convertView == null)
 		 {
 			 viewHolder = new ViewHolder();

 			 convertView = inflater.inflate(R.layout.library_app_listview, null);
 			 viewHolder.id = (TextView)convertView.findViewById(R.id.appId); 
 			 viewHolder.type = (TextView) convertView.findViewById(R.id.appType);
 			 viewHolder.title = (TextView) convertView.findViewById(R.id.appTitle);
 			 viewHolder.note = (TextView) convertView.findViewById(R.id.appNote);
 			 viewHolder.link = (TextView) convertView.findViewById(R.id.appLink);
 			 viewHolder.appImg = (ImageView) convertView.findViewById(R.id.appImg);
 			 
 			 convertView.setTag(viewHolder);

 		}
 		 else
 		 {
 			 viewHolder = (ViewHolder) convertView.getTag();

 		 }

 		 viewHolder.id.setText(mData.get(position).get("id").toString());
 		 viewHolder.type.setText(mData.get(position).get("type").toString());
 		 viewHolder.title.setText(mData.get(position).get("title").toString());
 		 viewHolder.note.setText(mData.get(position).get("note").toString());
 		 viewHolder.link.setText(mData.get(position).get("link").toString());
 		 
 		 // The stored image path is appended directly to libraryUrl with no separator added.
 		 imageDownloader.download(libraryUrl+mData.get(position).get("imageurl").toString(), viewHolder.appImg);
 		 
 		 return convertView;
 	   }
    }

    /**
     * Reports a use of the given app ID to the server, then opens the link, in that order on a
     * worker thread, with the opening posted to the UI thread. If the request throws or returns no
     * entity, nothing is opened.
     */
    public void doPost(final String title, final String id , final String type , final String link){
    	
    	libraryUrl = ((LibtechGlobal)this.getApplication()).GLOBAL_CLICKER_URL; //globalvariable
    	
    	// 사용 횟수는 작업 스레드에서 올리고, 앱은 UI 스레드에서 연다.
    	new Thread(new Runnable() { public void run() {
        try
        {

  				HttpClient httpClient = new DefaultHttpClient();
  			HttpPost post = new HttpPost(libraryUrl+"/sponge/GetUserAppsCountUpdate");
  		
  				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
  				
  				// The ID is sent as a UTF-8 multipart field named strid.
  				reqEntity.addPart("strid",new StringBody(id, Charset.forName("UTF-8")));

  				post.setEntity(reqEntity);
  				HttpResponse response = httpClient.execute(post);
  				HttpEntity resEntity = response.getEntity();
  				if(resEntity != null) {
  		        	// The response body is only logged, and the app opens whatever the server
  		        	// answered as long as an entity came back.
  		        	Log.i("RESPONSE", EntityUtils.toString(resEntity));
  		        	
  		        	runOnUiThread(new Runnable() { public void run() { try {
  		        	// For type "1", LC.CheckPackage builds the intent from the link and title.
  		        	if(type.equals("1")) {
  		        		
  		        		Intent intent = LC.CheckPackage(LibraryAppList.this, link, title);
  		        		startActivity(intent);
  		        	
  		        	} else {
  		        		
  		        		// Links containing http are opened as given or rewritten for three fixed
  		        		// IDs, and any other link is treated as a path under libraryUrl.
  		        		if(link.contains("http")) {
  		        			Intent intent;
  		        			if(id.equals("20150329135750579")) {
  		        				// @1 becomes the library user ID and @2 the stored username.
  		        				String s = link.replace("@1",userID).replace("@2",LC.GetUserRead(LibraryAppList.this, "username"));
  		        				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
  		        				
  		        			} else if(id.equals("20150316115004694")) {
  		        				
  		        				// For example, user "a1" with status "S" gives
  		        				// link+"/coalition.asp?param_1=a1&grade=S".
  		        				String url = link+"/coalition.asp?param_1=" + userID + "&grade=" + userStatus;
  		        				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
  		        				String Tag = "CHECK!";
  		        				Log.i(Tag,url);
  		        			} else if(id.equals("20160801105917157")) {
  		        					//공무원 동영상 강좌 추가
  		        					Toast.makeText(LibraryAppList.this,"공무원 동영상 강좌 로그인 연동 해야함", Toast.LENGTH_LONG).show();
  		        					
  		        		        	 // Uri.encode escapes the path's ?, & and = so it stays a
  		        		        	 // single returnUrl parameter inside the outer query, while
  		        		        	 // libraryUrl is prefixed unencoded.
  		        		        	 String TempstrUrl = libraryUrl + Uri.encode("/Users/certification.ashx?l_type=1&l_vender=amorexam");	        			        	
  		        		        	 // Builds a DirectLogon address on libraryUrl from the user
  		        		        	 // ID, the stored password after LCCommon.TxtEncodeer, and the
  		        		        	 // encoded return URL.
  		        		        	 String strUrl = libraryUrl + "/Account/DirectLogon?UserId="+userID+ "&UserPass=" + LCCommon.TxtEncodeer(LC.GetUserRead(LibraryAppList.this, "userpassword")) + "&returnUrl=" + TempstrUrl+"&mobile=true"; 
  		        	
  		        		        	 intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUrl));
  		        					
  		        			} else {
  		        				intent = new Intent(Intent.ACTION_VIEW,Uri.parse(link));
  		        			}
  		        			
  		  	        		startActivity(intent);
  		          		
  		        		} else {
  		        			// A link without http is joined to libraryUrl with a slash, so "app/x"
  		        			// becomes libraryUrl+"/app/x".
  		        			Intent intent = new Intent(Intent.ACTION_VIEW, 
  				        		   Uri.parse(libraryUrl+"/"+link)); 
  			        		startActivity(intent);
  		        		}
  		        	
  		        	}
  		        	} catch (Exception e) { e.printStackTrace(); } } });
  				}
        }
        catch (Exception e)
        {
        	// A failed request ends here, before anything is opened.
        	e.printStackTrace();
        }
    	} }).start();
    }

}
