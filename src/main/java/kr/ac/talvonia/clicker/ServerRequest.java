/*
 * Sends a map of parameters as a UTF-8 form POST on its own thread. The caller constructs it and
 * calls start(). The HTTP response goes to the caller's ResponseHandler, which is then responsible
 * for notifying the Handler. If anything throws before or during that step, this thread itself
 * sends the Handler a message whose "result" is "fail".
 */
package kr.ac.talvonia.clicker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 파라미터를 form으로 POST 하고, 서버 응답은 ResponseHandler에 넘긴다 (ResponseHandler가 Handler에 결과를 알린다).
 * 연결에 실패하면 Handler에 "fail"을 알린다.
 */
public class ServerRequest extends Thread {

	String url;
	/**
	 * Keys and values are converted with String.valueOf, so a null value is sent as the text
	 * "null".
	 */
	HashMap<Object, Object> params;
	ResponseHandler<String> resHandler;
	Handler handler;

	public ServerRequest(String url, HashMap<Object, Object> params, ResponseHandler<String> resHandler, Handler handler) {
		this.url = url;
		this.params = params;
		this.resHandler = resHandler;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			for (Map.Entry<Object, Object> entry : params.entrySet()) {
				// For example, an entry 1→true becomes the form pair "1=true". Iteration order
				// follows the HashMap, so the order of fields is not fixed.
				paramList.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
			}

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			// On success this thread posts nothing itself: resHandler receives the response and
			// must tell the handler.
			httpclient.execute(httpPost, resHandler);
		} catch (Exception e) {
			// Any exception lands here, for example a bad URL, a failed connection, a null params
			// map or an exception thrown inside resHandler. Each of these sends exactly one "fail"
			// message.
			Log.e("ServerRequest", e.toString());

			// obtainMessage binds the message to handler, so sendMessage delivers it on that
			// handler's thread.
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "fail");
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
}
