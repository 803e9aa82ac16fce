/*
 * Sends a GET request to a URL and parses the whole response body as one JSON object. If no JSON
 * could be read, it returns a fixed error object instead. downloadUrl sets up the client's user
 * agent and timeouts, then passes the response stream to convertStreamToString, which returns the
 * text that gets parsed.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class JSONmethod {
	LCCommon LC=new LCCommon();
	String errorJsonText="{\"jsonerror\":\"error\"}";
	JSONObject errorJson = null;
	JSONObject json = null;
	String Tag="CHECK!";

    public JSONObject downloadUrl(String strUrl,Activity act) throws IOException{
		
    	// http client 생성
    	HttpClient client = new DefaultHttpClient();
    	// The default user agent is kept and extended, so the server sees the library's agent
    	// string followed by whatever LC.SetUserAgent returns for the given activity.
    	String Agent=client.getParams().getParameter("http.useragent").toString();  
    	String Agent_added=Agent+LC.SetUserAgent(act);
    	client.getParams().setParameter("http.useragent", Agent_added);
    	
   		HttpParams par=client.getParams() ;
   		// Both values are in milliseconds: 20000 allows 20 seconds to connect and 20 seconds of
   		// read silence, after which the request throws into the catch block.
   		HttpConnectionParams.setConnectionTimeout(par,20000); 
   		HttpConnectionParams.setSoTimeout(par,20000);
   		
   		HttpGet get = new HttpGet(strUrl);
   		get.setParams(par);
   		
   		// Execute HTTP Get Request
   		try {   		 
   			HttpResponse response = client.execute(get);  		     
   			HttpEntity entity = response.getEntity();
   			if(entity!=null){
   				InputStream is =  entity.getContent();
   				String body = convertStreamToString(is);
   				// A body that is not a JSON object makes this constructor throw, so json stays
   				// null and the finally block builds the error object.
   				json = new JSONObject(body);
   				is.close(); 
   				 
   				return json;
   			}
   		 } catch(Exception e) {
   			 e.printStackTrace();
   			 Log.e("JSONmethod_error", e.toString());
   		 }finally{
   			 // 응답을 JSON으로 읽지 못했으면 errorJsonText(오류 JSON)로 대체
   			 if(json==null){
   				 try{
			    	   errorJson = new JSONObject(errorJsonText);
			      	 } catch (Exception e) {
			    		 Log.e("JSONmethod", "Json Error in http connection "+e.toString());
			     	 }
	     	  }
   			 // The finally block runs on every path, including the successful return above. Each
   			 // call makes its own client, and this releases that client's connections.
   			 client.getConnectionManager().shutdown();
   		 }
   		 // Reached when the entity is null or any step threw. The caller then gets an object whose
   		 // only key is jsonerror.
   		 return errorJson;
   	 }
 
    // convert inputstream to String
    private static String convertStreamToString(InputStream is) {
    	
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
    	
        String line = null;
        try {
            // readLine strips each line terminator and a \n is appended back, so the text always
            // ends with a newline, which JSON parsing ignores. On a read error, whatever was read
            // so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
  
}
