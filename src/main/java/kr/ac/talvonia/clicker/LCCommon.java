/*
 * Shared helpers for the clicker screens. They pick each activity's layout from its class name,
 * read and write the user preference files, check Wi-Fi and match seat IP patterns, and make
 * server calls whose URLs are built by replacing %@n placeholders. They also scramble and
 * unscramble strings, show toasts and dialogs, and parse beacon scan records. Several methods
 * store the calling activity in the field act, and the background task reads it later, so a newer
 * call replaces the activity that an earlier task will use. Server URL templates come from the
 * application object cast to LibtechGlobal, so the app's Application must be that class.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LCCommon {
	/**
	 * Holds the dialog most recently built by ConfirmDialog or ClickerFinishDialog; each call
	 * overwrites it.
	 */
	NewClickerDialog ShowAlert;

	/**
	 * Start and stop markers put around every GetSpongeEncryptString result; IsSpongeEncrypted
	 * looks for the start marker at index 0 and GetSpongeDecryptString strips both.
	 */
	public static String SpongeEncryptIdStart	= "AiZdoAGnNMyVmibRH";
	public static String SpongeEncryptIdStop	= "HvEDbxxKwrtyHTJLbxzu";

	/**
	 * Type codes are kept as decimal strings; nothing in this class reads them.
	 */
	public String ClickerTypeReadingRoom			= "1";
	public String ClickerTypeMediaRoom				= "2";
	public String ClickerTypeStudyRoom				= "3";
	public String ClickerTypeLockerRoom				= "4";
	public String ClickerTypeCarrel						= "5";
	public String ClickerTypeMyClicker				= "6";
	public String ClickerTypeMyLibraryHome		= "7";
	public String ClickerTypeMySeatInformation	= "8";
	public String ClickerTypeMyProfile				= "9";
	public String ClickerTypePcVersion        = "10";	
	public String ClickerTypeBookDetail       = "11";
	public String ClickerTypeReadingShare     = "12";
	public String ClickerTypeReadingRenewal   = "13";
	public String ClickerTypeReadingCancel    = "14";  
	public String ClickerTypeReadingNFC       = "15";
	public String ClickerTypeReadingQrcode    = "16";
	public String ClickerTypeReadingIdcard    = "17";
	public String ClickerTypeAttendance       = "18";
	public String ClickerTypeConfirmStation	  = "19";
	public String ClickerTypeSchedule         = "20";
	public String ClickerTypeBooking          = "21";
	public String ClickerTypeMobileMoney      = "22";
	public String ClickerTypeReadingRoomList      = "23";
	public String ClickerTypeFAQ              = "24";
	public String ClickerTypeSeatExtend       = "25";
	public String ClickerTypeTimeTable        = "26";
	public String ClickerTypeMediaSubRoom 	   = "27";
   	
	/**
	 * Set by DoClickerWifiAction, DoWifiConfirmMenu and GetClickerToken, and read by
	 * DoClickerWifiAction_AsyncTask both in the background and after it finishes.
	 */
	public Activity act = null;
	
	/**
	 * Chooses the content layout by comparing the lowercased local class name with fixed names.
	 * getLocalClassName includes any subpackage relative to the app package, so an activity in a
	 * subpackage matches nothing. When no name matches, no content view is set and the activity
	 * must set its own.
	 */
	public void MenuSetting(Activity GetAct)
	{
		String scanActivity = getDataConvertLower(GetAct.getLocalClassName());
		
		if(scanActivity.equals("beaconcheck") || scanActivity.equals("beacontest") || scanActivity.equals("beaconblecheck") || scanActivity.equals("testbeaconblecheck"))
		{
			GetAct.setContentView(R.layout.beacon);
		}
		else if(scanActivity.equals("seatlistblescan") || scanActivity.equals("wifiscan") || scanActivity.equals("testseatlistblescan"))
		{
			GetAct.setContentView(R.layout.empty);
		}		
		else if(scanActivity.equals("clickerfaqpage"))
		{
			GetAct.setContentView(R.layout.faq_webview);
		}
		else if(scanActivity.equals("clickerlanguage"))
		{
			GetAct.setContentView(R.layout.language);
		}
		else if(scanActivity.equals("clickermain"))
		{
			GetAct.setContentView(R.layout.clickermain);
		}
		else if(scanActivity.equals("clickerqrread"))
		{
			GetAct.setContentView(R.layout.qrcode);
		}
		else if(scanActivity.equals("clickerrooms"))
		{
			GetAct.setContentView(R.layout.rooms);
		}
		else if(scanActivity.equals("clickerstartbg"))
		{
			GetAct.setContentView(R.layout.startbg);
		}
		else if(scanActivity.equals("clickerwebview") || scanActivity.equals("librarywebview") || scanActivity.equals("mobilekcpwebview"))
		{
			GetAct.setContentView(R.layout.webviews);
		}
		else if(scanActivity.equals("imagezoom"))
		{
		  GetAct.setContentView(R.layout.image_zoom);
		}
		else if(scanActivity.equals("mypushlist"))
		{
		  GetAct.setContentView(R.layout.mypushlist);
		}
		else if(scanActivity.equals("pushmsgsetting")) 
		{
			GetAct.setContentView(R.layout.pushmsg_setting);
		}
		else if(scanActivity.equals("lendbooklist") || scanActivity.equals("getbookinformation"))
		{
			GetAct.setContentView(R.layout.bookview);
		}
		else if(scanActivity.equals("gesturesetting"))
		{
			GetAct.setContentView(R.layout.gesture_setting);
		}
		else if(scanActivity.equals("clickeradmin"))
		{
			GetAct.setContentView(R.layout.clickeradmin);
		}
		else if(scanActivity.equals("adminrooms"))
		{
			GetAct.setContentView(R.layout.adminrooms);
		}
		else if(scanActivity.equals("adminroomseatlist"))
		{
			GetAct.setContentView(R.layout.adminroomseatlist);
		}
		else if(scanActivity.equals("adminnfcuidsave"))
		{
			GetAct.setContentView(R.layout.adminnfcuidsave);
		}
		else if(scanActivity.equals("booknfcwrite"))
		{
			GetAct.setContentView(R.layout.booknfcwrite);
		}
		else if(scanActivity.equals("clickernfcread") || scanActivity.equals("clickernfcwrite") || scanActivity.equals("clickernfcp2p"))
		{
			GetAct.setContentView(R.layout.clickernfcread);
		}
		else if(scanActivity.equals("clickernfcview"))
		{
			GetAct.setContentView(R.layout.clickernfcview);
		}
		else if(scanActivity.equals("clickeruserproof"))
		{
			GetAct.setContentView(R.layout.clickeruserproof);
		}
		else if(scanActivity.equals("lendbooksearchlist"))
		{
			GetAct.setContentView(R.layout.lendbooksearchlist);
		}
		else if(scanActivity.equals("libraryapplist"))
		{
			GetAct.setContentView(R.layout.libraryapplist);
		}
		else if(scanActivity.equals("clickerlibraryusers"))
		{
			GetAct.setContentView(R.layout.clickerlibraryusers);
		}
		else if(scanActivity.equals("mobile_kcp"))
		{
			GetAct.setContentView(R.layout.mobile_kcp);
		}
		
	}

	/**
	 * Lowercases one char at a time with Character.toLowerCase, so no locale-specific case rules
	 * apply; for example "ClickerMain" becomes "clickermain". A null argument throws.
	 */
	public String getDataConvertLower(String data) {
	  char[] arrChar = data.toCharArray();

	  for(int i=0; i<data.length(); i++) {
	    arrChar[i] = Character.toLowerCase(data.charAt(i));
	  }

	  
	  return String.valueOf(arrChar);
	}
	
	
	/**
	 * Writes every field to the LibtechUser file in one commit and always resets userpush to "ok".
	 * GetUserRead reads keys such as userbarcodenumber and userLibraryID, which are not written
	 * here, and cannot reach userdepart, userdepartname or the two usersystem keys written here.
	 */
	public void LocalFileSave(Activity activity, String userid, String userpassword, String username, String userphonenumber, String userdepart, String userdepartname, String usersystemlevel, String usersystemstatuscode, String userlevel,String userstatus,String useradmin,String userLoanCheck)
	{
		SharedPreferences pref = activity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();  

		editor.putString("userid", userid);
		editor.putString("userpassword", userpassword);		
		editor.putString("username", username);
		editor.putString("userphonenumber", userphonenumber);
		editor.putString("userdepart", userdepart);
		editor.putString("userdepartname", userdepartname);
		editor.putString("usersystemlevel", usersystemlevel);
		editor.putString("usersystemstatuscode", usersystemstatuscode);
		editor.putString("userpush", "ok");
		editor.putString("userlevel", userlevel);
		editor.putString("userstatus", userstatus);
		editor.putString("useradmin", useradmin);
		editor.putString("userLoanCheck", userLoanCheck);		
		// commit writes synchronously and returns whether it succeeded; that result is not
		// checked.
		editor.commit();
	}
	
	/**
	 * Reads every known key and then returns the one named by setColumn. Names are case-sensitive,
	 * and an unknown name or a missing value both give "".
	 */
	public String GetUserRead(Activity activity, String setColumn)
	{
		SharedPreferences pref = activity.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);

		String returnStr = "";
		String username = pref.getString("username", "");
		String userid = pref.getString("userid", "");
		String userpassword = pref.getString("userpassword", "");
		String userbarcode = pref.getString("userbarcodenumber", "");	
		String userpush = pref.getString("userpush", "");
		String userpsc = pref.getString("userpassportstatecode", "");
		String userlevel = pref.getString("userlevel", "");
		String userstatus = pref.getString("userstatus", "");
		String userLibraryID = pref.getString("userLibraryID", "");
		String useradmin = pref.getString("useradmin", "");
		String userLoanCheck = pref.getString("userLoanCheck", "");
		
		if(setColumn.equals("username"))
			returnStr = username;
		else if(setColumn.equals("userid"))
			returnStr = userid;
		else if(setColumn.equals("userpassword"))
			returnStr = userpassword;		
		else if(setColumn.equals("userbarcodenumber"))
			returnStr = userbarcode;
		else if(setColumn.equals("userpush"))
			returnStr = userpush;
		else if(setColumn.equals("userpassportstatecode"))
			returnStr = userpsc;
		else if(setColumn.equals("userlevel"))
			returnStr = userlevel;
		else if(setColumn.equals("userstatus"))
			returnStr = userstatus;
		else if(setColumn.equals("userLibraryID"))
			returnStr = userLibraryID;
		else if(setColumn.equals("useradmin"))
			returnStr = useradmin;
		else if(setColumn.equals("userLoanCheck"))
			returnStr = userLoanCheck;
		
		return returnStr;
	}

	/**
	 * Same lookup as GetUserRead, but it takes a Context so code without an activity can use it;
	 * the two key lists must be kept identical.
	 */
	public String GetContextUserRead(Context context, String setColumn)
	{
		SharedPreferences pref = context.getSharedPreferences("LibtechUser", Context.MODE_PRIVATE);

		String returnStr = "";
		String username = pref.getString("username", "");
		String userid = pref.getString("userid", "");
		String userpassword = pref.getString("userpassword", "");
		String userbarcode = pref.getString("userbarcodenumber", "");	
		String userpush = pref.getString("userpush", "");
		String userpsc = pref.getString("userpassportstatecode", "");
		String userlevel = pref.getString("userlevel", "");
		String userstatus = pref.getString("userstatus", "");
		String userLibraryID = pref.getString("userLibraryID", "");
		String useradmin = pref.getString("useradmin", "");
		String userLoanCheck = pref.getString("userLoanCheck", "");
		
		if(setColumn.equals("username"))
			returnStr = username;
		else if(setColumn.equals("userid"))
			returnStr = userid;
		else if(setColumn.equals("userpassword"))
			returnStr = userpassword;		
		else if(setColumn.equals("userbarcodenumber"))
			returnStr = userbarcode;
		else if(setColumn.equals("userpush"))
			returnStr = userpush;
		else if(setColumn.equals("userpassportstatecode"))
			returnStr = userpsc;
		else if(setColumn.equals("userlevel"))
			returnStr = userlevel;
		else if(setColumn.equals("userstatus"))
			returnStr = userstatus;
		else if(setColumn.equals("userLibraryID"))
			returnStr = userLibraryID;
		else if(setColumn.equals("useradmin"))
			returnStr = useradmin;
		else if(setColumn.equals("userLoanCheck"))
			returnStr = userLoanCheck;
		
		return returnStr;
	}

	
	/**
	 * Uses its own ClickerUserUid file, separate from LibtechUser; GetClickerUid reads it back.
	 */
	public void ClickerUserUidSave(Activity activity, String clickeruid)
	{
		SharedPreferences pref = activity.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();  

		editor.putString("clickeruid", clickeruid); 
		editor.commit();
	}	
	
	/**
	 * The ClickerUser file holds only id, url and title; GetClickerUserRead returns any key from
	 * it with "" as the default.
	 */
	public void SetClickerUserSave(Activity activity, String id, String url, String title)
	{
		SharedPreferences pref = activity.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("id", id);
		editor.putString("url", url);
		editor.putString("title", title);
		editor.commit();
	}

	public String GetClickerUserRead(Activity activity, String setColumn)
	{
		SharedPreferences pref = activity.getSharedPreferences("ClickerUser", Context.MODE_PRIVATE);

		return pref.getString(setColumn, "");
	}

	/**
	 * Masks the screen-size bits of the configuration; the size constants rise from small to
	 * xlarge, so both large and xlarge screens return true.
	 */
	public boolean TabletCheck(Activity activity)
	{
		return (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Returns the launcher intent of the installed package named by link; if that package is not
	 * installed, returns a market: intent for its store page instead.
	 */
	public Intent CheckPackage(Activity activity, String link, String title)
	{
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(link);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + link));
		}
		return intent;
	}

	/**
	 * Only "clickeruid" is recognised; any other column name returns "".
	 */
	public String GetClickerUid(Activity activity, String setColumn)
	{
		SharedPreferences pref = activity.getSharedPreferences("ClickerUserUid", Context.MODE_PRIVATE);

		String returnStr = "";
		String clickeruid = pref.getString("clickeruid", "");
		
		if (setColumn.equals("clickeruid"))
			returnStr = clickeruid;
		
		return returnStr;
	}
	
	/**
	 * Form-encodes the value as UTF-8 so it can sit in a URL query; spaces become '+', so "a b&c"
	 * becomes "a+b%26c". On failure the error is logged and "" is returned.
	 */
	public static String TxtEncodeer(String strWs)
	{
	  String encodeTxt = "";
		try {
			encodeTxt = URLEncoder.encode(strWs, "utf-8");
		} 
		catch (Exception e) {
			Log.d("TxtEncodeer:", e.getMessage());

		}
		return encodeTxt;
	}
	
	/**
	 * Returns true only when an active network exists and its state is CONNECTED; a network that
	 * is still connecting counts as false.
	 */
	public boolean GetNetworkInfo(Activity GetAct)
	{	  
	  NetworkInfo.State activeState = NetworkInfo.State.DISCONNECTED; 

	  ConnectivityManager manager = (ConnectivityManager)GetAct.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    if(manager != null) 
    {
      if(manager.getActiveNetworkInfo() != null)
      {
        activeState = manager.getActiveNetworkInfo().getState();	    	
      }
    }

    if (activeState == NetworkInfo.State.CONNECTED) 
    {    	
      return true;
    } 
    else 
    {
      return false;
    }	  	  
	}
	
	/**
	 * Returns the dotted IPv4 address of the Wi-Fi interface, or "" when CheckWifiConnection
	 * reports no Wi-Fi.
	 */
	public String WifiIpAddress(Activity GetAct)
	{		
	  String strIp = "";

    if( CheckWifiConnection(GetAct))
    {   
      WifiManager wifiMgr = (WifiManager) GetAct.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
      WifiInfo wifiInfo = wifiMgr.getConnectionInfo();    
      int ip = wifiInfo.getIpAddress();
      strIp = intToIP(ip);
    }

    return strIp;
	}	
		
	/**
	 * getBSSID identifies the access point currently joined, not this device; the result is ""
	 * when Wi-Fi is off or the BSSID is unknown.
	 */
	public String GetWifiMacAddress(Activity GetAct)
	{		
		String retStr = "";
		if(CheckWifiConnection(GetAct))
		{
			WifiManager wifiManager = (WifiManager)GetAct.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String macAddress = wifiInfo.getBSSID();
			if (macAddress != null) 
			{
				retStr = macAddress;
			}
		}
		return retStr;
	}
	
  public String intToIP(int i) 
  {
	  String strIp = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		return strIp;
  }	
  
  public Boolean IsValidIpRange(Activity GetAct, String seatip, String userip) 
  {
  	Boolean bReturn = false;

  	if (!(CheckWifiConnection(GetAct)))
  		return bReturn;
  	
  	if (seatip.equals(""))
  		return bReturn;
  	
  	String[] sRangeAriary = seatip.split(",");
  	// Keeps one result per pattern; the second loop returns true as soon as it finds any true
  	// entry.
  	Boolean[] bRangeAriary = new Boolean[sRangeAriary.length];
  	// split takes a regular expression, so the dot is escaped to split on literal dots.
  	String[] sip = userip.split("\\.");

  	for (int i=0; i<sRangeAriary.length; i++)
  	{  			
  		sRangeAriary[i] = sRangeAriary[i].trim();
  		bRangeAriary[i] = true;
  		String[] sRangeIp = sRangeAriary[i].split("\\.");

  		for(int j=0; j<sip.length; j++)
  		{
  			// The first part that fails ends the check for this pattern.
  			if (IsIncludeIp(sRangeIp[j].trim(), sip[j].trim()) == false)
  			{
  				bRangeAriary[i] = false;
  				break;
  			}
  		}
  	}

  	for(int i=0; i<sRangeAriary.length; i++)
  	{
  		if (bRangeAriary[i] == true)
  		{
  			bReturn = true;
  			break;
  		}
  	}

		return bReturn;  	
  }

  /**
   * Requires Wi-Fi to be both available and connected or connecting, so a link that is still
   * associating passes here even though GetNetworkInfo would return false.
   */
  public Boolean CheckWifiConnection(Activity GetAct) 
  {  	
  	ConnectivityManager connectivityManager = (ConnectivityManager) GetAct.getSystemService(Context.CONNECTIVITY_SERVICE);
  	boolean wifiAvailable = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
  	boolean wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

  	if (wifiAvailable && wifiConnected) 
  	{
  		return true;
  	} 
  	else 
  	{
  		return false;
  	}
  }

  /**
   * "*" or an exact textual match passes, and "lo-hi" passes when lo <= ip <= hi compared as
   * numbers. Anything else fails, including a range with non-numeric bounds. For example,
   * "100-199" accepts "150" and rejects "99", and "150" rejects "0150" because the exact
   * comparison is on text.
   */
  public Boolean IsIncludeIp(String a_range, String a_ip) 
  {
  	Boolean m_return = true;
  	String[] m_array = null;

  	// The empty branch leaves m_return true.
  	if(a_range.equals("*")  || a_range.equals(a_ip)) 
  	{
    }	
  	else
  	{ 
  		if (a_range.indexOf("-") > -1) 
  		{   
  			m_array = a_range.split("-");
  			// The bounds are checked with tryParseInt first, so a non-numeric range fails instead
  			// of throwing; a_ip is parsed without that check.
  			if (tryParseInt (m_array[0].trim()) && tryParseInt(m_array[1].trim())) 
  			{
  				if((Short.parseShort(m_array[0].trim()) > Short.parseShort(a_ip.trim())) || (Short.parseShort(m_array[1].trim()) < Short.parseShort(a_ip.trim())) ) 
  				{
  					m_return = false;
  				}
  			}
  			else 
  			{
  				m_return = false;
  			}  
  		} 
  		else 
  		{
  			m_return = false;
  		}  
  	}
  	
  	return m_return;
  }

  /**
   * Returns true when Integer.parseInt accepts the text; the parsed value itself is discarded.
   */
  Boolean tryParseInt(String value)
  {  
    try 
    {  
      Integer.parseInt(value);
      return true;
    } 
    catch (NumberFormatException e) 
    {  
      return false;  
    }
  }
	
	public void DoClickerWifiAction(Activity GetAct, String strParkID)
	{
		act = GetAct;
		String strUrl =  ((LibtechGlobal) GetAct.getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) GetAct.getApplication()).GROUPCODE_WIFI_ACTION;
		strUrl = strUrl
		         .replace("%@1", strParkID)
		         .replace("%@2", GetUserRead(GetAct, "userid"))
		         .replace("%@3", TxtEncodeer(GetUserRead(GetAct, "userpassword")));
		new DoClickerWifiAction_AsyncTask().execute(strUrl);
	}
	
  /**
   * Downloads the JSON in the background, then on the UI thread shows the server message when
   * l_communication_task is "wificonfirm". A null response, a different task or a missing key
   * shows nothing.
   */
  private class DoClickerWifiAction_AsyncTask extends AsyncTask<String, Integer, JSONObject>
  {
    /**
     * Stays null when the download throws, and onPostExecute treats null as no response.
     */
    JSONObject jsonobject = null;
    
    @Override
    protected JSONObject doInBackground(String... urls) {
      try
      {        
        // act is read when the task runs, not when it was created.
        jsonobject = new JSONmethod().downloadUrl(urls[0], act);
      }
      catch(Exception e) 
      {
        Log.d("Background Task",e.toString());  
      }
      return jsonobject;
    }

    @Override
    protected void onPostExecute(JSONObject result2)
    {
      try 
      {  
        if(result2 != null)
        {  
          // get throws JSONException for a missing key; the catch below absorbs it.
          if(result2.get("l_communication_task").toString().equals("wificonfirm"))
          {
            String returnMsg = result2.get("l_communication_message").toString();           
            clickerToast(act, returnMsg);      
          }
        }
      } catch (Exception e) {
            e.printStackTrace();
            
      }        
    }
  } 
  
  /**
   * Seat id from the most recent DoWifiConfirmMenu call.
   */
  String seatID = "";
	/**
	 * Runs synchronously: it builds the Wi-Fi confirm URL from the user id, the encoded password,
	 * "android", the scrambled GetUsimRead value, the SSID, the BSSID and an optional token, then
	 * waits for the GET. It returns a fixed confirmation text when the status is "0", the server
	 * message for any other status, and "" when there is no response or an error.
	 */
	public String DoWifiConfirmMenu(Activity GetAct, String map_parkID)// map_parkID -> 좌석번호
	{
		act = GetAct;
		seatID = map_parkID;		
	  String retStr = "";	
	  String usimRead = GetUsimRead(GetAct);

	  String ssid = (new NetInfo(GetAct)).getWiFiSSID();
		// Removes every double quote, so a quoted SSID such as "Lib" in quotes becomes Lib.
		ssid = ssid.replaceAll("\"", "");
		String clickertoken = "";
		
	  // A token is fetched only when Flag_Token_Secure is exactly "true"; otherwise %@7 is
	  // replaced with "".
	  if(((LibtechGlobal) GetAct.getApplication()).Flag_Token_Secure.equals("true"))
	  {	  				
	  	clickertoken = GetClickerToken(GetAct);
	  }

	  
    String strUrl =  ((LibtechGlobal) GetAct.getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) GetAct.getApplication()).Wifi_Confirm_Menu_Action;
    strUrl = strUrl.
             replace("%@1", GetUserRead(GetAct, "userid")).
             replace("%@2", TxtEncodeer(GetUserRead(GetAct, "userpassword"))).
             replace("%@3", "android").
             replace("%@4", GetSpongeEncryptString(usimRead)).
             replace("%@5", ssid).
             replace("%@6", GetWifiMacAddress(GetAct)).
             replace("%@7", clickertoken);
            
    JSONObject JSON;
		try 
		{    
			JSON = JSONfunctionsHttpGetNotActivity.getJSONfromURL(strUrl);
			if ( JSON != null)
	    {
				// The status is compared as text, and only "0" counts as success.
				if(JSON.get("l_communication_status").toString().equals("0")) 
				{
					retStr = "가배정받은 좌석이 Wifi 도착인증되어 배정 확정되었습니다.";
				}  
				else
				{
					retStr = JSON.get("l_communication_message").toString();
				}
			}

		} 
		catch (Exception e) 
		{
				e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * Sends the user id and the unscrambled GetUsimRead value, and returns the server's l_token
	 * passed through GetSpongeEncryptString. It returns "" when there is no response or an
	 * exception occurs, and it also reassigns act.
	 */
	public String GetClickerToken(Activity GetAct)
	{	  
	  String returnStrWs = "";	    
	  String usimRead = GetUsimRead(GetAct);
	    
    act = GetAct;   
    String strUrl =  ((LibtechGlobal) GetAct.getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) GetAct.getApplication()).Get_Clicker_Token_URL; 
    strUrl = strUrl.
             replace("%@1", GetUserRead(GetAct, "userid")).replace("%@2", usimRead);
        
    JSONObject JSON;
		try 
		{
			JSON = JSONfunctionsHttpGetNotActivity.getJSONfromURL(strUrl);			
			if ( JSON != null)
	    {
				returnStrWs = JSON.getString("l_token");
				returnStrWs = GetSpongeEncryptString(returnStrWs);
			}
		} 
		catch (Exception e) 
		{
				e.printStackTrace();
		}		
		return returnStrWs;	  
	}
	
	/**
	 * Returns the installed versionName; if the package lookup fails, it returns the exception
	 * text instead of a version.
	 */
	public String GetMyPhoneVersion(Activity GetAct)
	{
	  String rtnStr = "";
	    try 
	    {
	      PackageInfo i = GetAct.getPackageManager().getPackageInfo(GetAct.getPackageName(), PackageManager.GET_META_DATA);           
	      rtnStr = i.versionName;
	    } catch(PackageManager.NameNotFoundException e) 
	    {
	      rtnStr = e.toString();
	    }
	    return rtnStr;
	}
	
	/**
	 * Prefers the SIM line number and falls back to ANDROID_ID when the number is null or empty. A
	 * SecurityException from the line-number call leaves "".
	 */
	public String GetUsimRead(Activity GetAct)
	{
		String strRet = "";
		String tempPhone = "";
		
		try 
		{		 
			TelephonyManager telManager = (TelephonyManager)GetAct.getSystemService(Context.TELEPHONY_SERVICE);
			strRet = telManager.getLine1Number();			
			if	( strRet != null && strRet.length() != 0 )
			{			  
			  // Keeps at most the last ten characters and prefixes "0". For example,
			  // "+821012345678" keeps "1012345678" and gives "01012345678"; a shorter number such
			  // as "12345" gives "012345".
			  tempPhone = strRet.substring(Math.max(0, strRet.length() - 10), strRet.length());
				strRet = "0" + tempPhone;		
			}
			else
			{			  
			  strRet = Settings.Secure.getString(GetAct.getContentResolver(), Settings.Secure.ANDROID_ID);			 
			}
		} 
		catch (SecurityException e) 
		{			
			e.printStackTrace();
		}
		
		return strRet;
	}
	
	/**
	 * Skips activities that are finishing, so no dialog window is attached to an activity that is
	 * going away; OK only dismisses the dialog.
	 */
	public void ConfirmDialog(Activity GetAct, String str)
	{
		if(!GetAct.isFinishing()) 
		{
			ShowAlert = new NewClickerDialog.Builder(GetAct)
			.setTitle(str)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();
				}
			})
			.create();
			ShowAlert.show();
		}
	}
	
	/**
	 * Returns true only for null or ""; a string of spaces returns false. isWhiteOrNull does the
	 * same with a primitive result.
	 */
	public Boolean isNullOrWhiteSpace(String str)
	{
		Boolean ReturnBool = false;
		
		if(str == null || str.equals(""))
		{
			ReturnBool = true;
		}		
		return ReturnBool;
	}	
		
	/**
	 * Acts only in normal ringer mode. Silent and vibrate are left unchanged, so a repeated call
	 * neither vibrates nor changes anything.
	 */
	public void SoundChange(Activity GetAct, String st)
	{
		AudioManager audioManager = (AudioManager) GetAct.getSystemService(Context.AUDIO_SERVICE);  
		int mode = audioManager.getRingerMode();  
		  
		switch (mode) 
		{  
			case AudioManager.RINGER_MODE_SILENT:  
				
				break;  
			case AudioManager.RINGER_MODE_VIBRATE:  
			
				break;  
			case AudioManager.RINGER_MODE_NORMAL:  	    		
				// switch to vibrate and give a short vibration as feedback
				audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				((Vibrator) GetAct.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000L);
				break;  
		} 		
	}	
	
	/**
	 * Applies the language code, such as "ko", to both the activity's and the application's
	 * resources so text loaded through either context follows it. Only resources loaded afterwards
	 * change; views already inflated keep their text.
	 */
	public void setLocale(Activity GetAct, String lang) 
	{		
		Resources res = GetAct.getResources();		
		Configuration conf = res.getConfiguration();		
		Locale locale = new Locale(lang);		
		conf.setLocale(locale);		
		res.updateConfiguration(conf, res.getDisplayMetrics());		

		
		Resources res2 = GetAct.getApplicationContext().getResources();		
		Configuration conf2 = res2.getConfiguration();		
		conf2.setLocale(locale);	
		res2.updateConfiguration(conf2, res2.getDisplayMetrics());
	}	
	
	/**
	 * Blocking fetch of this package's store details page with Jsoup; it keeps the trimmed text of
	 * the eighth element with class htlgb, since eq is zero-based. It returns "00000000" when the
	 * request fails or fewer than eight such elements exist.
	 */
	public String GetAndroidVersion(Activity GetAct)
	{
		Document doc;
		String returnString="00000000";
		
		try 
		{
			
			doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + GetAct.getPackageName()).get();
			
			Elements el = doc.select(".htlgb");			
			
			for(Element e : el.eq(7))
			{
				returnString = e.text().trim();					
			}			

		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return returnString;
	}
	
	/**
	 * Reverses the input, then after each character appends filler from temp1 at a random offset
	 * of 1 to 50: three characters after even positions and two after odd positions. The result is
	 * wrapped in the start and stop markers. For example, "ab" reverses to "ba" and becomes "b" +
	 * 3 filler + "a" + 2 filler between the markers, which is 7 characters inside. Output differs
	 * on every call, and null or empty input gives only the two markers.
	 */
	public String GetSpongeEncryptString(String str)
	{
		String revStr = "";	
		String encStr = "";
		
		int vRand = 0;
		
		String temp4= "HvEDbxxKwrtyHTJLbxzu";
		String temp1="";
		String Str5="";
		
		if(str  == null || str.length() <= 0)
		{
			Str5 = SpongeEncryptIdStart + encStr + SpongeEncryptIdStop;
		}
		else
		{
			temp1=temp4 + "AiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
			revStr = reverseString(str);
			
			for(int j=0; j < revStr.length(); j++)
			{				
				encStr  = encStr + revStr.substring(j, j + 0 + 1);				
				// Math.random()*50+1 lies in [1, 51), so the cast gives 1..50 and substring stays
				// inside temp1.
				double d = Math.random() * 50 + 1;			
				vRand= (int)d;
				
				if(j%2!=0)
				{
					encStr  = encStr + temp1.substring(vRand, vRand + 2);
				}
				else
				{
					encStr  = encStr + temp1.substring(vRand, vRand + 3);
				}		
			}
			Str5 = SpongeEncryptIdStart + encStr + SpongeEncryptIdStop;
		}
		
		return Str5;
	}
	
	/**
	 * Undoes GetSpongeEncryptString. It strips the markers, takes one character, skips 4 after
	 * even steps (1 plus 3 filler) and 3 after odd steps (1 plus 2 filler), then reverses. For
	 * example, "b" + "xyz" + "a" + "pq" yields "ba" and then "ab". Text without the start marker
	 * at index 0 is returned unchanged, and null or empty input gives "".
	 */
	public String GetSpongeDecryptString(String str)
	{
		String revStr = "";
		String encStr = "";		
		if(str != null && str.length() > 0)
		{		
			if(IsSpongeEncrypted(str) == true)
			{
				revStr = str.replace(SpongeEncryptIdStart, "").replace(SpongeEncryptIdStop, "");
				// At most 100 hidden characters are collected; the loop stops early once the
				// remaining text is empty.
				for(int i=0; i < 100; i++)
				{
					if(revStr != null && revStr.length() > 0)
					{
						encStr += revStr.substring(0, 0 + 1);				
						if((i%2)!=0)
						{					
							revStr = revStr.substring(3);
						}
						else
						{
							revStr = revStr.substring(4);
						}
					}
					else
					{
						break;
					}
				}
				str = reverseString(encStr);
			}		
		}
		else
		{
			str = "";
		}
		return str;
	}
	
	/**
	 * Checks only for the start marker at index 0; the stop marker is not examined.
	 */
	private static boolean IsSpongeEncrypted(String str)
	{
		boolean blatest = false;		
		if(str != null && str.length() > 0)
		{
			if(str.indexOf(SpongeEncryptIdStart) == 0)
			{
				blatest = true;
			}
		}
		return blatest;
	}
	
	public static String reverseString(String source) 
	{
	    // A null source throws from the StringBuffer constructor.
	    return new StringBuffer(source).reverse().toString();
	}
		
	/**
	 * Compares the installed versionName with the store text as integers after removing dots, and
	 * offers the store page when the store number is higher. For example, "1.2.3" against "1.2.4"
	 * compares 123 with 124 and shows the dialog. It blocks on the store fetch, and the installed
	 * versionName must contain only digits and dots.
	 */
	public void AndroidVersionCheck(Activity GetAct)
	{
	  String strMyVersion = GetMyPhoneVersion(GetAct);
	  String strAndroidVersion = GetAndroidVersion(GetAct);
    // The final copy lets the anonymous click listener start the store activity.
    final Activity activity = GetAct;
	  
	  strMyVersion = strMyVersion.replace(".", "");
	  strAndroidVersion = strAndroidVersion.replace(".", "");
	  
	  // The store's text counts only as digits of this version's length (yyyyMMdd); any other
	  // text (e.g. "Varies with device") is taken as 0, so no update is offered.
	  int intMyVersion = Integer.parseInt(strMyVersion);	  
	  int intAndroidVersion = tryParseInt(strAndroidVersion) && strAndroidVersion.length() == strMyVersion.length() ? Integer.parseInt(strAndroidVersion) : 0;
	  
	  if(intMyVersion<intAndroidVersion)
	  {
	    NewClickerDialog.Builder newBuilder = new NewClickerDialog.Builder(GetAct);
      newBuilder.setTitle("최신버전이 있습니다.\n업데이트하시겠습니까?")
        .setPositiveButton("업데이트", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int which) 
          {
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(marketLaunch);   
          }
        })
        .setNegativeButton("취소", new DialogInterface.OnClickListener() 
        {
          public void onClick(DialogInterface dialog, int which) 
          {
            dialog.cancel();
          }
        });

      NewClickerDialog ShowAlertDialog = newBuilder.create();
      ShowAlertDialog.show(); 	    
	  }
	}
	
  /**
   * custom toast
   */
	public void clickerToast(Activity act, String msg){
	  // The toast uses the application context while its layout is inflated with the activity's
	  // inflater; the act parameter hides the field of the same name.
	  Context context = act.getApplicationContext();
	  
	  LayoutInflater inflater = act.getLayoutInflater();
	  View layout = inflater.inflate(R.layout.custom_toast,null);
	  TextView toastText = (TextView) layout.findViewById(R.id.strtoast); 
	  toastText.setText(msg);
	  
	  Toast toast = new Toast(context);
	  toast.setView(layout);
	  toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	  toast.setDuration(Toast.LENGTH_SHORT);
	  toast.show();
	}
	
	/**
	 * Identical to clickerToast except for LENGTH_LONG.
	 */
	public void clickerLongToast(Activity act, String msg){
	  Context context = act.getApplicationContext();
	  
	  LayoutInflater inflater = act.getLayoutInflater();
	  View layout = inflater.inflate(R.layout.custom_toast,null);
	  TextView toastText = (TextView) layout.findViewById(R.id.strtoast); 
	  toastText.setText(msg);
	  
	  Toast toast = new Toast(context);
	  toast.setView(layout);
	  toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	  toast.setDuration(Toast.LENGTH_LONG);
	  toast.show();
	}
	
	/**
	 * Local device time as 14 digits, yyyyMMddHHmmss; java.sql.Date extends java.util.Date, so it
	 * formats the same way.
	 */
	public String GetNowTime()
	{	
		long mNow;
		Date mReDate;
		
		mNow = System.currentTimeMillis();
		mReDate = new Date(mNow);
				
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");		

		return mFormat.format(mReDate);
	}
	
	/**
	 * Current time plus GLOBAL_BEACON_SCAN_MINUTE minutes, as 12 digits without seconds. Calendar
	 * carries overflow into the hour and day, so 10:55 plus 10 minutes gives 1105. context must be
	 * the LibtechGlobal application object itself, or the cast throws.
	 */
	public String GetNowTimeAfterJson(Context context) 
	{
		
		long mNow;
		java.sql.Date mReDate;
		
		mNow = System.currentTimeMillis();
		mReDate = new java.sql.Date(mNow);
		System.out.println(mReDate);
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmm");
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(mReDate);
		cal.add(Calendar.MINUTE, ((LibtechGlobal) context).GLOBAL_BEACON_SCAN_MINUTE);
		return mFormat.format(cal.getTime());
	}
	
	public boolean isWhiteOrNull(String str)
	{		
		if(str == null || str.equals(""))
			return true;
		else
			return false;
	}
	
	/**
	 * Builds 14 timestamp digits, "_", and 20 filler characters from a random offset of 1 to 30,
	 * which is 35 characters in total.
	 */
	public String GetSkyDateTimeRandom()
	{
		String revStr = "";	
		String encStr = "";		
		double d = Math.random() * 30 + 1;			
		int vRand = (int)d;
		encStr = "HvEDbxxKwrtyHTJLbxzuAiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyVmibRHKwrtyHiZdoAGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGnNMyGnNMyVmibRHKwrtyHTJLbxzuAiZdoAGnAGn";
		
		revStr = GetNowTime() + "_" + encStr.substring(vRand, vRand + 20);
		return revStr;
	}
	
	/**
	 * Parses yyyyMMddHHmmss in local time. On a parse failure it returns the current time instead
	 * of signalling an error. Parsing is lenient, so an out-of-range field such as month 13 rolls
	 * into the next year.
	 */
	public static Calendar CalendarFromString(String dateTime) 
  {  
		Calendar calendar = Calendar.getInstance();  
		
		SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss");  
	    
		try 
		{
			java.util.Date date = simpledateformat.parse(dateTime);
			calendar.setTime(date);
			
		} 
		catch (ParseException e) 
		{  
			e.printStackTrace();  
		} 
		catch (java.text.ParseException e) 
		{  
			e.printStackTrace();  
		}  
	  
		return calendar;  
  }
	
	/**
	 * Returns " spongeapp<versionName> spongeandroid <scrambled timestamp>". The leading space
	 * lets it be appended straight to an existing user-agent string, and the timestamp is freshly
	 * scrambled on each call. It returns "" when the package lookup fails.
	 */
	public String SetUserAgent(Activity GetAct)
	{
		String strAppVersion = "";
		String strOs = "";
		String strTmp = "";
		
		try 
		{
			strAppVersion = GetAct.getPackageManager().getPackageInfo(GetAct.getPackageName(), 0 ).versionName;
			strOs = "android";
			
			long mNow;
			Date mReDate;			
			mNow = System.currentTimeMillis();
			mReDate = new Date(mNow);
					
			SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");		
			
			strTmp = GetSpongeEncryptString(mFormat.format(mReDate));	
		} 
		catch (PackageManager.NameNotFoundException e1) 
		{
			e1.printStackTrace();
			return "";
		}	
		
		return " sponge" + "app"+strAppVersion+ " " + "sponge" + strOs  + " " + strTmp ;
	}

	/**
	 * Like ConfirmDialog, but OK also finishes the activity that showed the dialog.
	 */
	public void ClickerFinishDialog(Activity GetAct, String str) 
	{
		final Activity activity = GetAct;
		
		if (!GetAct.isFinishing())
	    {
			ShowAlert = new NewClickerDialog.Builder(GetAct)
		       .setTitle(str)
		       .setPositiveButton("확인", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface dialog, int which) 
		           {	        	   
		        	   dialog.cancel();
		        	   activity.finish();
		           }
		       })
		       .create();
			ShowAlert.show();		
	    }		 
	}

	/**
	 * Exit finishes every activity in this list. Nothing in this class adds or removes entries, so
	 * callers manage the list's contents.
	 */
	public ArrayList<Activity> actLists = new ArrayList<Activity>();
	
	public void Exit()
	{
		// Finishes each activity in order; the list itself is not cleared.
		for ( int i = 0; i < actLists.size(); i++)
		{
			actLists.get(i).finish();
		}
	}
	
	/**
	 * When bytes 5 to 8 equal the fixed values checked below, formats bytes 9 to 24 as 32
	 * uppercase hex digits grouped 8-4-4-4-12; otherwise returns "". scanRecord must have at least
	 * 25 bytes.
	 */
	public String getUUID(byte[] scanRecord) {
        String strUUID = "";
        if( ((scanRecord[5] & 0xff) == 0x4c) &&
            ((scanRecord[6] & 0xff) == 0x00) &&
            ((scanRecord[7] & 0xff) == 0x02) &&
            ((scanRecord[8] & 0xff) == 0x15) )
        {
            strUUID = IntToHex2((int)scanRecord[9] & 0xff) + IntToHex2((int)scanRecord[10] & 0xff) +
                IntToHex2((int)scanRecord[11] & 0xff) + IntToHex2((int)scanRecord[12] & 0xff) + "-" +
                IntToHex2((int)scanRecord[13] & 0xff) + IntToHex2((int)scanRecord[14] & 0xff) + "-" +
                IntToHex2((int)scanRecord[15] & 0xff) + IntToHex2((int)scanRecord[16] & 0xff) + "-" +
                IntToHex2((int)scanRecord[17] & 0xff) + IntToHex2((int)scanRecord[18] & 0xff) + "-" +
                IntToHex2((int)scanRecord[19] & 0xff) + IntToHex2((int)scanRecord[20] & 0xff) +
                IntToHex2((int)scanRecord[21] & 0xff) + IntToHex2((int)scanRecord[22] & 0xff) +
                IntToHex2((int)scanRecord[23] & 0xff) + IntToHex2((int)scanRecord[24] & 0xff);
        }
        return strUUID;
    }
		
	public String getMajor(byte[] scanRecord) {
        // Big-endian 16-bit value from bytes 25 and 26; for example 0x01 and 0x02 give 258. The
        // masks turn a byte of -1 into 255, so the range is 0..65535.
        return String.valueOf( ((scanRecord[25] & 0xff) * 0x100) + (scanRecord[26] & 0xff) );
    }
		
	public String getMinor(byte[] scanRecord) {
        // Same encoding as getMajor, read from bytes 27 and 28, so scanRecord needs at least 29
        // bytes.
        return String.valueOf( ((scanRecord[27] & 0xff) * 0x100) + (scanRecord[28] & 0xff) );
    }
			
	/**
	 * Formats the low byte as exactly two uppercase hex digits; for example 10 gives "0A" and 255
	 * gives "FF".
	 */
	private String IntToHex2(int Value) {
        char HiChar = Character.forDigit( (Value >> 4) & 0x0F, 16);
        char LoChar = Character.forDigit(Value & 0x0F, 16);
        StringBuilder Result = new StringBuilder();
        Result.append(HiChar);
        Result.append(LoChar);
        return Result.toString().toUpperCase();
    }
}
