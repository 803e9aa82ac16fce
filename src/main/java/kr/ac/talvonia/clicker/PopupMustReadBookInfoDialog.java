/*
 * Shows one randomly chosen must-read book from the server as a popup dialog, and wakes the screen
 * and appears over the lock screen when the display is off. onCreate reads the "code" extra, maps
 * "9" to the feed type "MustReadBook", and starts a background thread that runs InsertLogData.
 * InsertLogData posts a log entry and, only when a response body comes back, calls GetXmlData on
 * that thread. GetXmlData parses the downloaded feed and builds a BookInformationDialog through
 * runOnUiThread. Each dialog button stores a timestamp under "TodayPopupMustbook" before finishing
 * the activity.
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
import java.io.StringReader;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PopupMustReadBookInfoDialog extends Activity {
	
	/**
	 * Reads the stored user id and timestamps and shows toasts; its actLists is pointed at the
	 * shared activity list in onCreate.
	 */
	LCCommon LC = new LCCommon();
	
	/**
	 * Writes the preference keys that the dialog buttons set.
	 */
	SharedPreference share = new SharedPreference();
		
	/**
	 * Feed type passed to GetXmlData; an empty value means onCreate starts no network thread.
	 */
	String xmlCode = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		
		// Wake the screen and show the popup over the lock screen
		if (!mPowerManager.isScreenOn()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		// Has to come before any content view is set, because window features cannot be requested
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Adds this activity to the list held by ClickerMain; LC is given the same list reference.
		ClickerMain.actList.add(this);
		
		LC.actLists = ClickerMain.actList;
		
		Intent i = getIntent();
		
		if (i != null) {
			// An empty extra keeps xmlCode at "", which skips all the network work below.
			if (!i.getStringExtra("code").equals("")) {
				xmlCode = i.getStringExtra("code");
			}
		}
		
		// Only "9" is mapped; any other non-empty code is sent to the feed unchanged as strType.
		if (xmlCode.equals("9")) {
			xmlCode = "MustReadBook";
		} 
		
		if (!xmlCode.equals("")) {
			// The network calls run on a new thread; the log type posted is always "9".
			new Thread(new Runnable() {
				public void run() {
			InsertLogData("9");
		}
			}).start();
		}
	}
	
	
	/**
	 * Posts the user id and type as a multipart form to InsertBeaconPopupTime, then calls
	 * GetXmlData on the same thread. No dialog appears if the response entity is null or if any
	 * exception is thrown, since exceptions are only printed.
	 */
	public void InsertLogData(String type) {
		
		 try {
			   
			    HttpClient Client = new DefaultHttpClient();
			    String SetServerURL = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/Clicker/InsertBeaconPopupTime";
			    HttpPost httppost = new HttpPost(SetServerURL);
			    
			    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			    // The user id comes from LC.GetUserRead under "userid"; both parts are UTF-8
			    // encoded.
			    entity.addPart("userid", new StringBody( LC.GetUserRead(PopupMustReadBookInfoDialog.this, "userid"), Charset.forName("UTF-8")));
			    entity.addPart("type", new StringBody(type, Charset.forName("UTF-8")));
			    httppost.setEntity(entity);
			    
				HttpResponse response = Client.execute(httppost);
			    HttpEntity entityResponse = response.getEntity();
			    if (entityResponse != null) {
			        // Logged only; the body's contents do not decide whether the feed is fetched.
			        final String strBeaconData = EntityUtils.toString(entityResponse);
			        Log.i("RESPONSE", strBeaconData);
			        
			        GetXmlData(xmlCode);
			        
			    }
			    
			} catch (Exception e) {
			    e.printStackTrace();
			}
	}
	
	/**
	 * Opens a blocking stream to the feed URL for bookType, so it must be called off the UI
	 * thread; only the dialog work is posted to the UI thread. Download and parse errors are
	 * caught by type and printed, and then no dialog appears.
	 */
	public void GetXmlData(String bookType) {
		
		String feedUrl = "http://clicker.example/Clicker/GetBookData?strType="+bookType;
		
		try {
			
			URL url = new URL(feedUrl);
			
			DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFact.newDocumentBuilder();
			// Never resolve external entities from the downloaded document
			docBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			Document doc = docBuilder.parse(new InputSource(url.openStream()));
			
			// Merges adjacent text nodes so that each field's first child holds its full text for
			// the item(0) reads below.
			doc.getDocumentElement().normalize();
			
			// Each "libtech" element is one book record.
			NodeList nodeList = doc.getElementsByTagName("libtech");
			
			// Captured by the anonymous UI runnable, so it must remain effectively final.
			int cnt = nodeList.getLength();
			
			// The dialog is built and shown on the UI thread; a record it cannot read is only
			// printed.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
			if (cnt > 0) {
				
				// The index is in 0..cnt-1 because Math.random() is below 1; for example, cnt = 3
				// with a draw of 0.5 gives 1.5, cast to 1.
				Element docEle = (Element) nodeList.item((int)(Math.random() * cnt));
				
				// Only the first occurrence of each field in the chosen record is read.
				Element eleTitle = (Element) docEle.getElementsByTagName("strTitle").item(0);
				NodeList bookTitle = eleTitle.getChildNodes();
				NodeList bookAuthor = docEle.getElementsByTagName("strAuthor");
				NodeList bookPublisher = docEle.getElementsByTagName("strIssue");
				NodeList bookIssueYear = docEle.getElementsByTagName("strIssuYear");
				NodeList bookImageUrl = docEle.getElementsByTagName("strimageUrl");
				
				// When strimageUrl is empty it has no child node; that case takes the else branch,
				// which passes "" as the image URL.
				if (bookImageUrl.item(0).getChildNodes().item(0) != null) {
								BookInformationDialog dialog = new BookInformationDialog.Builder(PopupMustReadBookInfoDialog.this)
			               .setTitle("필독도서")
			               .setPositiveButton("상세보기", new DialogInterface.OnClickListener() { 
			                   // Stores LC.GetNowTimeAfterJson under "TodayPopupMustbook", closes
			                   // the popup and opens GetBookInformation with code "9"; unlike the
			                   // best-book popup, it leaves GLOBAL_LOCATION_SCAN_FLAG unchanged.
			                   public void onClick(DialogInterface dialog, int which) {
			                    	share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"TodayPopupMustbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
			                    	
				                	finish();
				                		
				                	Intent i = new Intent(PopupMustReadBookInfoDialog.this, GetBookInformation.class);
				                	i.putExtra("code", "9");
				                	startActivity(i);
				                   
			                   	}
			               }).setNeutralButton("오늘 그만 보기", new DialogInterface.OnClickListener() {
			                   // The neutral button records both "TodayPopupMustbook" and
			                   // "noBeaconPopupToday", the latter taken from the first eight
			                   // characters of LC.GetNowTime().
			                   public void onClick(DialogInterface dialog, int whichButton) {

			                		share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"TodayPopupMustbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
			                		
			                		share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
					                				"noBeaconPopupToday", 
					                				LC.GetNowTime().substring(0, 8));
			                		
			                    	finish();
			                   }
			               }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			                   // The negative button only records "TodayPopupMustbook" and closes
			                   // the popup.
			                   public void onClick(DialogInterface dialog, int which) {
			                	    share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"TodayPopupMustbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
			                	    
			                	    finish();
			                		
			                   }
			               }).setBookInfo(
			            		   bookTitle.item(0).getNodeValue(), 
			            		   bookAuthor.item(0).getChildNodes().item(0).getNodeValue(), 
			            		   bookPublisher.item(0).getChildNodes().item(0).getNodeValue(),
			            		   bookImageUrl.item(0).getChildNodes().item(0).getNodeValue()
			            ).setBookType(bookType).create();
					
					dialog.show();
				
				} else {

								// Identical to the branch above except for the empty image
								// argument to setBookInfo.
								BookInformationDialog dialog = new BookInformationDialog.Builder(PopupMustReadBookInfoDialog.this)
		               .setTitle("필독도서")
		               .setPositiveButton("상세보기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	   
		                    	share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"TodayPopupMustbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                    	
		                    	finish();
		                		
		                    	Intent i = new Intent(PopupMustReadBookInfoDialog.this, GetBookInformation.class);
			                	i.putExtra("code", "9");
			                	startActivity(i);
		                   }
		               }).setNeutralButton("오늘 그만 보기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int whichButton) {

		                		share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
			                				"TodayPopupMustbook", 
			                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                		
		                		share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"noBeaconPopupToday", 
				                				LC.GetNowTime().substring(0, 8));
		                		
		                    	finish();
		                   }
		               }).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	   
		                	   share.putSharedPreference(PopupMustReadBookInfoDialog.this, 
				                				"TodayPopupMustbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                	   
		                	   finish();
		                		
		                   }
		               }).setBookInfo(
		            		   bookTitle.item(0).getNodeValue(), 
		            		   bookAuthor.item(0).getChildNodes().item(0).getNodeValue(), 
		            		   bookPublisher.item(0).getChildNodes().item(0).getNodeValue(),
		            		   ""
		            ).setBookType(bookType).create();
			
					dialog.show();
					
				}	
			} else {
					
				// Shown when the feed holds no libtech records; this path does not finish the
				// activity.
				LC.clickerToast(PopupMustReadBookInfoDialog.this, "필독도서 정보가 없습니다.");
			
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
