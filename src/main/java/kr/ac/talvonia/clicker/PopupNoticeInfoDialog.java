/*
 * Shows a library notice as a popup activity, waking the screen and passing the keyguard when the
 * screen is off. onCreate always starts a background thread that records the popup with a POST of
 * type "10". If the post returns a body, the thread then parses the notice feed. The first item's
 * id and title feed a dialog built on the UI thread. Its buttons save the popup time and close the
 * activity; one also opens the notice page in a browser, and one also writes noBeaconPopupToday.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PopupNoticeInfoDialog extends Activity {
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	/**
	 * Kept as a field so the close button's listener, created while the dialog is still being
	 * built, can cancel the dialog it belongs to.
	 */
	NewClickerDialog ShowAlert;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (! pm.isScreenOn()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			                      | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			                      | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		//타이틀바 제거 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//start acvitity 모음 ArrayList
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;
		
		// No intent extra is checked here: the log post and the notice fetch always run, off the
		// main thread.
		new Thread(new Runnable() {
			public void run() {
		InsertLogData();
	}
		}).start();
	}
	
	public void InsertLogData(){
		try{
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost h = new HttpPost(((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + "/Clicker/InsertBeaconPopupTime");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("userid", new StringBody(LC.GetUserRead(PopupNoticeInfoDialog.this, "userid"), Charset.forName("UTF-8")));
			// The popup type is fixed at "10" for notices.
			entity.addPart("type", new StringBody("10", Charset.forName("UTF-8")));
			h.setEntity(entity);
			HttpResponse response = httpclient.execute(h);
			
			HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                Log.i("RESPONSE",EntityUtils.toString(resEntity));
                // The notice feed is requested only after the log post returns a body, and that
                // body is only logged.
                GetXmlData();  
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void GetXmlData(){
		String url = "http://library.campus.example/openapi/notice?verb=list&bbs_id=1&pn=1&cp=10&apikey=YOUR_API_KEY"; 
		try {
            URL xmlURL = new URL(url);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
            try {
                // External entities are turned off where the parser allows it. A parser without
                // these features throws, and it then keeps its defaults.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();    
            // The stream is opened and read synchronously, so this method must run on the worker
            // thread.
            Document doc = db.parse(new InputSource(xmlURL.openStream()));
            doc.getDocumentElement().normalize();    
            // Each item element is one notice; num counts them for the empty check below.
            NodeList items = doc.getElementsByTagName("item");        
            int num = items.getLength();
            
            // The dialog is built and shown on the UI thread; a record it cannot read is only
            // printed.
            runOnUiThread(new Runnable() {
            	public void run() {
            		try {
            if(num>0){
	            double nodescount = Math.random() * num;
				// Index 0 is always used, so the dialog shows the first notice the feed returns.
				int rndNodeCount = 0;
				Element item = (Element)items.item(rndNodeCount);       
				// Each item must contain content_id and title elements with text. Otherwise the
							// exception reaches the catch around this block.
				Element entry = (Element)item.getElementsByTagName("content_id").item(0);            
				NodeList content_id =  entry.getChildNodes();  
				NodeList title = item.getElementsByTagName("title");         

				// Declared final so the detail listener can capture it. An id of 123, for example,
				// later opens .../bbs/content/1_123.
				final String boardId = content_id.item(0).getNodeValue();
							// The heading and the notice title are joined with two line breaks
							// into a single dialog title.
							ShowAlert = new NewClickerDialog.Builder(PopupNoticeInfoDialog.this).setTitle("공지사항\n\n" + title.item(0).getChildNodes().item(0).getNodeValue())
				.setPositiveButton("상세보기",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					share.putSharedPreference(PopupNoticeInfoDialog.this, "TodayPopupNotice", LC.GetNowTimeAfterJson(getApplicationContext()));
					finish();
					
					// ACTION_VIEW on an http Uri hands the page to whichever app handles web
					// links, after this activity has already been finished.
					Intent intt = new Intent(Intent.ACTION_VIEW, Uri.parse("http://library.campus.example/bbs/content/1_"+boardId));   
					startActivity(intt);
				}
				})
				.setNeutralButton("오늘 그만 보기",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					share.putSharedPreference(PopupNoticeInfoDialog.this, "TodayPopupNotice", LC.GetNowTimeAfterJson(getApplicationContext()));
					share.putSharedPreference(PopupNoticeInfoDialog.this, "noBeaconPopupToday", LC.GetNowTime().substring(0,8));
					finish();
				}
			})
				.setNegativeButton("닫기",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
						// Only this button cancels the dialog explicitly before finishing; the
						// others just finish the activity.
						ShowAlert.cancel();
						share.putSharedPreference(PopupNoticeInfoDialog.this, "TodayPopupNotice", LC.GetNowTimeAfterJson(getApplicationContext()));
						finish();
						}})
				.create();
			
				ShowAlert.show();
            }else{
            	// An empty feed only shows a toast, and the activity is not finished.
            	LC.clickerToast(PopupNoticeInfoDialog.this, "공지사항 정보가 없습니다.");
            }
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            });
        	
        } catch (MalformedURLException e) {
                e.printStackTrace();
        } catch (ParserConfigurationException e) {
                e.printStackTrace();
        } catch (SAXException e) {
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        }
	}
}
