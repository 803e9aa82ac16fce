/*
 * Shows a new-book popup as its own activity, waking the screen and passing the keyguard when the
 * screen is off. onCreate reads the request code from the intent into xmlCode and, when one is
 * set, starts a background thread. That thread records the popup with a POST and then fetches book
 * records for that code. One record is picked at random and shown in a dialog on the UI thread.
 * Each button stores when the popup was last seen and closes the activity, and one also opens the
 * book detail screen.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class PopupNewBookInfoDialog extends Activity {
	LCCommon LC = new LCCommon(); 
	SharedPreference share = new SharedPreference();
	
	/**
	 * Holds the strType sent to the book query. It stays empty unless the launching intent carries
	 * a non-empty "code", and onCreate writes it before starting the worker thread that reads it.
	 */
	String xmlCode = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The window flags are added only when the screen is off, so a popup raised while the
		// device sleeps wakes it and shows over the keyguard. With the screen already on, the
		// window keeps its defaults.
		if (! pm.isScreenOn()){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			                      | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			                      | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		//타이틀바 제거 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//start acvitity 모음 ArrayList
		ClickerMain.actList.add(this);
		// LC.actLists is assigned the same list object that ClickerMain.actList refers to, so both
		// names see this activity.
		LC.actLists = ClickerMain.actList;
		
		Intent intent = getIntent();
		if(intent != null){
			// Only a non-empty "code" extra replaces the default empty xmlCode; with an empty one
			// nothing below is fetched.
			if(!intent.getStringExtra("code").equals("")) xmlCode = intent.getStringExtra("code");
		}		

		// Code "7" is rewritten to the query value "NewBook", so the later request becomes
		// GetBookData?strType=NewBook. Any other non-empty code is sent as it is.
		if(xmlCode.equals("7")) xmlCode = "NewBook";
		// The network work runs off the main thread. The log type sent is "7" whatever xmlCode
		// holds, and with an empty xmlCode no thread is started and no dialog appears.
		if(!xmlCode.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					InsertLogData("7");
				}
			}).start();
		}
	}
	
	/**
	 * Runs synchronously on the calling thread, which onCreate makes a background one. GetXmlData
	 * runs only when the post returns a body, so a failed post shows no dialog.
	 */
	public void InsertLogData(String type){
		try{
			HttpClient httpclient = new DefaultHttpClient();
			// The base address comes from the application object, so getApplication() must return
			// LibtechGlobal. The endpoint receives a multipart form with the user id and the popup
			// type.
			HttpPost h = new HttpPost(((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL + "/Clicker/InsertBeaconPopupTime");
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The user id is read through LC for this activity and sent as UTF-8 text, as is the
			// type.
			entity.addPart("userid", new StringBody(LC.GetUserRead(PopupNewBookInfoDialog.this, "userid"), Charset.forName("UTF-8")));
			entity.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
			h.setEntity(entity);
			HttpResponse response = httpclient.execute(h);
			
			HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                // The response body is only logged and does not change what follows. The book
                // fetch uses the xmlCode field, not the type argument.
                Log.i("RESPONSE",EntityUtils.toString(resEntity));
                GetXmlData(xmlCode);  
            }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void GetXmlData(String strType){
		// strType is appended to the query string as it stands, so "NewBook" gives
		// GetBookData?strType=NewBook.
		String url = "http://app.campus.example/Clicker/GetBookData?strType="+strType; 
		try {
            URL xmlURL = new URL(url);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); 
            try {
                // Turning off external general and parameter entities keeps the parser from
                // loading outside resources named in the document. A parser that rejects a feature
                // throws, which is ignored so parsing still goes ahead.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // not every parser supports these features
            }
            DocumentBuilder db = dbf.newDocumentBuilder();    
            // openStream performs a blocking read, which is why this method must stay on the
            // worker thread. normalize merges adjacent text nodes so each field's text is a single
            // first child.
            Document doc = db.parse(new InputSource(xmlURL.openStream()));
            doc.getDocumentElement().normalize();    
            // Each libtech element is one book record. items and num are captured by the UI
            // runnable below, so they must not be reassigned.
            NodeList items = doc.getElementsByTagName("libtech");        
            int num = items.getLength();
            
            // The dialog is built and shown on the UI thread; a record it cannot read is only
            // printed.
            runOnUiThread(new Runnable() {
            	public void run() {
            		try {
            if(num>0){
	            // Math.random() is in [0, 1), so the truncated product runs from 0 to num-1. With
	            // num = 5 and a draw of 0.73, 5 × 0.73 = 3.65 gives index 3.
	            double nodescount = Math.random() * num;
				int rndNodeCount = (int) nodescount;
				Element item = (Element)items.item(rndNodeCount);       
				// A record without text in strTitle, strAuthor or strIssue throws here, and no
				// dialog is shown.
				Element entry = (Element)item.getElementsByTagName("strTitle").item(0);            
				NodeList title =  entry.getChildNodes();  
				NodeList author = item.getElementsByTagName("strAuthor");         
				NodeList strIssue = item.getElementsByTagName("strIssue");
				NodeList strIssuYear = item.getElementsByTagName("strIssuYear");
				NodeList strImageUrl = item.getElementsByTagName("strimageUrl");
				// When the first strimageUrl element has a text child, its value is passed as the
				// cover URL. Otherwise the same dialog is built with an empty string in its place.
				// The element itself must exist, since item(0) is dereferenced.
				if(strImageUrl.item(0).getChildNodes().item(0) != null){
								BookInformationDialog ShowAlert = new BookInformationDialog.Builder(PopupNewBookInfoDialog.this).setTitle("신착도서")
					.setPositiveButton("상세보기",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which	) {
						((LibtechGlobal)getApplication()).GLOBAL_LOCATION_SCAN_FLAG = false;
						share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
						
						finish();
						
						Intent intt = new Intent(PopupNewBookInfoDialog.this , GetBookInformation.class);
						intt.putExtra("code", "7" );
						startActivity(intt);
					}
					})
					.setNeutralButton("오늘 그만 보기",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which	) {
						share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
						// Besides the popup time, the first eight characters of GetNowTime() are
						// stored under noBeaconPopupToday, a key that no other button writes.
						share.putSharedPreference(PopupNewBookInfoDialog.this, "noBeaconPopupToday", LC.GetNowTime().substring(0,8));
						finish();
					}
					})
					.setNegativeButton("닫기",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						// Closing still records the popup time, like the other two buttons, but
						// sets no other key.
						share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
						finish();
					}})
					.setBookInfo(title.item(0).getNodeValue(), author.item(0).getChildNodes().item(0).getNodeValue(), strIssue.item(0).getChildNodes().item(0).getNodeValue(), strImageUrl.item(0).getChildNodes().item(0).getNodeValue())
					.setBookType(strType)
					.create();
					ShowAlert.show();
				}else{
								BookInformationDialog ShowAlert = new BookInformationDialog.Builder(PopupNewBookInfoDialog.this).setTitle("신착도서")
							.setPositiveButton("상세보기",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which	) {
								((LibtechGlobal)getApplication()).GLOBAL_LOCATION_SCAN_FLAG = false;
								share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
								
								finish();
								
								Intent intt = new Intent(PopupNewBookInfoDialog.this , GetBookInformation.class);
								intt.putExtra("code", "7" );
								startActivity(intt);
							}
							})
							.setNeutralButton("오늘 그만 보기",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which	) {
								share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
								share.putSharedPreference(PopupNewBookInfoDialog.this, "noBeaconPopupToday", LC.GetNowTime().substring(0,8));
								finish();
							}
							})
							.setNegativeButton("닫기",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which	) {
								share.putSharedPreference(PopupNewBookInfoDialog.this, "TodayPopupNewbook", LC.GetNowTimeAfterJson(getApplicationContext()));
								finish();
							}})
							.setBookInfo(title.item(0).getNodeValue(), author.item(0).getChildNodes().item(0).getNodeValue(), strIssue.item(0).getChildNodes().item(0).getNodeValue(), "")
							.setBookType(strType)
							.create();
							ShowAlert.show();
				}
			}else{
				// With no libtech records only a toast is shown, and the activity is left open.
				LC.clickerToast(PopupNewBookInfoDialog.this, "신착도서 정보가 없습니다.");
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
