/*
 * Fetches a URL with an HTTP GET, reads the whole response body as UTF-8 text and parses it into a
 * JSONObject, all in the one static method getJSONfromURL.
 */
package kr.ac.talvonia.clicker;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONfunctionsHttpGetNotActivity {

	public static JSONObject getJSONfromURL(String url){
		//initialize
		InputStream is = null;
		// Starting from an empty string means a failed fetch or read leaves parsing an empty
		// input, which throws JSONException and makes the method return null.
		String result = "";
		JSONObject jsonObject = null;
		//http get
		try{
	     	HttpClient httpclient = new DefaultHttpClient();
	     	HttpGet httpGet = new HttpGet(url);
	     	HttpResponse response = httpclient.execute(httpGet);
	     	HttpEntity entity = response.getEntity();
	     	is = entity.getContent();
		}catch(Exception e){
			Log.e("JsonFunction log_tag", "Error in http connection "+e.toString());
		}
		//convert response to string
		try{
			// If the connection failed, is is still null here, so this step throws, logs, and
			// leaves result empty; lines are joined back with "\n".
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
		result=sb.toString();
		}catch(Exception e){
			Log.e("log_tag", "Error converting result "+e.toString());
		}
		//try parse the string to a JSON object
		try{
			jsonObject = new JSONObject(result);
		}catch(JSONException e){
			Log.e("log_tag", "Error parsing data "+e.toString());
		}
		// Null whenever any stage failed, so callers must check before use.
		return jsonObject;
	}
		 	 
	}
