/*
 * Shows one randomly chosen best-book record from the server as a popup dialog, and wakes the
 * screen and appears over the lock screen when the display is off. onCreate reads the "code"
 * extra, maps "8" to the feed type "BestBook", and starts a background thread that runs
 * InsertLogData. InsertLogData posts a log entry and, only when the server returns a response
 * body, calls GetXmlData on that same thread. GetXmlData downloads and parses the feed off the UI
 * thread, then hands the chosen record to runOnUiThread to build a BookInformationDialog. Each
 * dialog button stores a timestamp in shared preferences before finishing the activity.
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

public class PopupBestBookInfoDialog extends Activity {
	
	/**
	 * Reads the stored user id and timestamps and shows toasts; onCreate points its actLists at
	 * the shared activity list.
	 */
	LCCommon LC = new LCCommon();
	
	/**
	 * Writes the preference keys that the dialog buttons set.
	 */
	SharedPreference share = new SharedPreference();
		
	/**
	 * Feed type passed to GetXmlData; it stays empty unless the intent carries a non-empty "code",
	 * and while it is empty no network request is made.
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
		// Window features can only be requested before any content view is set, so this call has
		// to stay ahead of anything that adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		// Adds this activity to the list held by ClickerMain; LC is then given the same list
		// reference, not a copy of it.
		ClickerMain.actList.add(this);
		
		LC.actLists = ClickerMain.actList;		
		
		Intent i = getIntent();
		
		if (i != null) {
			// An empty extra leaves xmlCode as "", and the check further down then skips the
			// network work entirely.
			if (!i.getStringExtra("code").equals("")) {
				xmlCode = i.getStringExtra("code");
			}
		}
		
		// Only the code "8" is translated; any other non-empty code goes to the feed unchanged as
		// the strType value.
		if (xmlCode.equals("8")) {
			xmlCode = "BestBook";
		} 
		
		// The network calls run on a new thread; the log type sent is always "8", whatever xmlCode
		// has become.
		if (!xmlCode.equals("")) { 
			new Thread(new Runnable() {
				public void run() {
			InsertLogData("8");
		}
			}).start();
		}
	}
	
	/**
	 * Posts the user id and type as a multipart form to the InsertBeaconPopupTime endpoint, then
	 * calls GetXmlData on the calling thread. The feed is fetched only when the response has an
	 * entity; with a null entity, or with any exception (which is only printed), no dialog is
	 * shown.
	 */
	public void InsertLogData(String type) {
		
		 try {
			   
			    HttpClient Client = new DefaultHttpClient();
			    String SetServerURL = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/Clicker/InsertBeaconPopupTime";
			    HttpPost httppost = new HttpPost(SetServerURL);
			    
			    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE); 
			    // The user id comes from LC.GetUserRead under the key "userid"; both form parts
			    // are encoded as UTF-8.
			    entity.addPart("userid", new StringBody(LC.GetUserRead(PopupBestBookInfoDialog.this, "userid"), Charset.forName("UTF-8")));
			    entity.addPart("type", new StringBody(type, Charset.forName("UTF-8")));

			    httppost.setEntity(entity);
			    
				HttpResponse response = Client.execute(httppost);
			    HttpEntity entityResponse = response.getEntity();
			    if (entityResponse != null) {
			        // The response body is only logged; its contents do not decide whether the
			        // feed is loaded.
			        final String strBeaconData = EntityUtils.toString(entityResponse);
			        Log.i("RESPONSE", strBeaconData);
			        
			        GetXmlData(xmlCode);
			        
			    }
			    
			} catch (Exception e) {
			    e.printStackTrace();
			}
	}
	
	/**
	 * Fetches the feed for bookType through a blocking URL stream, so it must run off the UI
	 * thread; only building and showing the dialog is moved to the UI thread. Download and parse
	 * failures are caught by type and printed, and then nothing is shown.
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
			
			// Merges adjacent text nodes, so the first child of each field element holds the whole
			// text that the item(0) reads below depend on.
			doc.getDocumentElement().normalize();
			
			// Each "libtech" element is one book record.
			NodeList nodeList = doc.getElementsByTagName("libtech");
			
			// Read inside the UI runnable, so it must stay effectively final for the anonymous
			// class to capture it.
			int cnt = nodeList.getLength();
			
			// The dialog is built and shown on the UI thread; a record it cannot read is only
			// printed.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
			if (cnt > 0) {
				
				// Math.random() returns a value in [0, 1), so the index falls in 0..cnt-1; for
				// example, with cnt = 5 a draw of 0.99 gives 4.95, which the cast turns into 4.
				Element docEle = (Element) nodeList.item((int)(Math.random() * cnt));
				
				// Only the first strTitle, strAuthor, strIssue and strimageUrl of the record are
				// used; the title text is read from its first child node.
				Element eleTitle = (Element) docEle.getElementsByTagName("strTitle").item(0);
				NodeList bookTitle = eleTitle.getChildNodes();
				NodeList bookAuthor = docEle.getElementsByTagName("strAuthor");
				NodeList bookPublisher = docEle.getElementsByTagName("strIssue");
				NodeList bookIssueYear = docEle.getElementsByTagName("strIssuYear");
				NodeList bookImageUrl = docEle.getElementsByTagName("strimageUrl");
				
				// An empty strimageUrl element has no child node. In that case the else branch
				// passes "" as the image, while this branch passes the element's text; the two
				// dialogs are otherwise identical.
				if (bookImageUrl.item(0).getChildNodes().item(0) != null) {
								BookInformationDialog dialog = new BookInformationDialog.Builder(PopupBestBookInfoDialog.this)
			               .setTitle("인기도서")
			               .setPositiveButton("상세보기", new DialogInterface.OnClickListener() {
			                   // The positive button clears the application's
			                   // GLOBAL_LOCATION_SCAN_FLAG, stores LC.GetNowTimeAfterJson under
			                   // "TodayPopupBestbook", closes this popup and opens
			                   // GetBookInformation with code "8".
			                   public void onClick(DialogInterface dialog, int which) {
			                		((LibtechGlobal) getApplication()).GLOBAL_LOCATION_SCAN_FLAG = false;
			                		
			                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
			                				"TodayPopupBestbook", 
			                				LC.GetNowTimeAfterJson(getApplicationContext()));
			                		
				                	finish();
				                		
			                    	Intent i = new Intent(PopupBestBookInfoDialog.this, GetBookInformation.class);
			                    	i.putExtra("code", "8");
			                    	startActivity(i);
			                   }
			               })
			               .setNeutralButton("오늘 그만 보기", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int whichButton) {

				                		// Only the neutral button writes "noBeaconPopupToday",
				                		// storing the first eight characters of LC.GetNowTime().
				                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
				                				"noBeaconPopupToday", 
				                				LC.GetNowTime().substring(0, 8));
				                		
				                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
				                				"TodayPopupBestbook", 
				                				LC.GetNowTimeAfterJson(getApplicationContext()));
				                		
			                    	finish();
			                   }
			               })
			               .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int which) {
			                		
			                		// The negative button only records "TodayPopupBestbook" and
			                		// closes the popup.
			                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
			                				"TodayPopupBestbook", 
			                				LC.GetNowTimeAfterJson(getApplicationContext()));
			                		
				                	finish();
				                		
			                   }
			               })
			               .setBookInfo(
			            		   bookTitle.item(0).getNodeValue(), 
			            		   bookAuthor.item(0).getChildNodes().item(0).getNodeValue(), 
			            		   bookPublisher.item(0).getChildNodes().item(0).getNodeValue(),
			            		   bookImageUrl.item(0).getChildNodes().item(0).getNodeValue()
			            ).setBookType(bookType).create();
					
					dialog.show();
				} else {
								// Same buttons and preference writes as the branch above; only the
								// image argument to setBookInfo differs.
								BookInformationDialog dialog = new BookInformationDialog.Builder(PopupBestBookInfoDialog.this)
		               .setTitle("인기도서")
		               .setPositiveButton("상세보기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	   ((LibtechGlobal) getApplication()).GLOBAL_LOCATION_SCAN_FLAG = false;
		                	    
		                    	share.putSharedPreference(PopupBestBookInfoDialog.this, 
		                				"TodayPopupBestbook", 
		                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                    	
		                    	finish();
		                		
		                    	Intent i = new Intent(PopupBestBookInfoDialog.this, GetBookInformation.class);
		                    	i.putExtra("code", "8");
		                    	startActivity(i);
		                   }
		               })
		               .setNeutralButton("오늘 그만 보기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int whichButton) {
		                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
				                				"noBeaconPopupToday", 
				                				LC.GetNowTime().substring(0, 8));
		                		
		                		share.putSharedPreference(PopupBestBookInfoDialog.this, 
			                				"TodayPopupBestbook", 
			                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                    	
		                		finish();
		                		
		                   }
		               })
		               .setNegativeButton("닫기", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	    share.putSharedPreference(PopupBestBookInfoDialog.this, 
		                				"TodayPopupBestbook", 
		                				LC.GetNowTimeAfterJson(getApplicationContext()));
		                	    
		                	   finish();
		                		
		                   }
		               })
		               .setBookInfo(
		            		   bookTitle.item(0).getNodeValue(), 
		            		   bookAuthor.item(0).getChildNodes().item(0).getNodeValue(), 
		            		   bookPublisher.item(0).getChildNodes().item(0).getNodeValue(),
		            		   ""
		            ).setBookType(bookType).create();
			
					dialog.show();
			
				}
				
				
			} else {
					
				// Reached when the feed has no libtech records; a toast is shown and the activity
				// is not finished here.
				LC.clickerToast(PopupBestBookInfoDialog.this, "인기도서 정보가 없습니다.");
				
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
