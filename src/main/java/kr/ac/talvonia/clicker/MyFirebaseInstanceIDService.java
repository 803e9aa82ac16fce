/*
 * Registers or clears this device's Firebase push token on the library server by sending pushid,
 * userid and phonename to GLOBAL_CLICKER_URL plus "/PushService". Both methods take the context
 * from LibtechGlobal.getAppContext and start a ServerRequest with two callbacks. mResHandler reads
 * the HTTP body and posts "success" or "fail" in a Bundle to mHandler, which interrupts the
 * request and logs the outcome. serverRequest_insert is shared, so mHandler interrupts whichever
 * request was started last.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;


public class MyFirebaseInstanceIDService {

    Context mContext;
    public ServerRequest serverRequest_insert = null;
    LCCommon LC = new LCCommon();

    /**
     * sendRegistrationToServer
     * - 푸시메세지 전송을 위해서 Firebase의 token 값을 발급받음.
     * - 해당정보를 서버에 등록하기 위한 처리부분
     */
    public void sendRegistrationToServer() {
        // The token arrives asynchronously, so registration has not happened yet when this method
        // returns.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // 토큰을 받지 못했으면(예: 오프라인) 등록하지 않는다.
                        if (!task.isSuccessful()) {
                            // A failed token task returns early, so no request is sent.
                            return;
                        }
                        String token = task.getResult().getToken();
                        // Taken from the static LibtechGlobal instance, so no Context argument is
                        // needed; it is null before the application's onCreate.
                        mContext = LibtechGlobal.getAppContext();
                        HashMap<Object,Object> params = new HashMap<Object,Object>();
                        params.put("pushid", token);
                        // The user id is read when the token arrives, not when
                        // sendRegistrationToServer was called.
                        params.put("userid", LC.GetContextUserRead(mContext,"userid"));
                        params.put("phonename", "android");
                        String url;
                        url = ((LibtechGlobal)mContext).GLOBAL_CLICKER_URL+"/PushService";
                        serverRequest_insert = new ServerRequest(url, params, mResHandler, mHandler);
                        serverRequest_insert.start();
                    }
                });

    }



    /**
     * sendUnRegistrationToServer
     * - 푸시 메세지 수신을 차단 할 경우 빈 pushid를 서버에 전송하여 등록을 해제한다.
     */
    public void sendUnRegistrationToServer(String pushID) {
        mContext = LibtechGlobal.getAppContext();
        HashMap<Object,Object> params = new HashMap<Object,Object>();
        // An empty pushid is what clears the registration on the server.
        params.put("pushid", "");
        params.put("userid", LC.GetContextUserRead(mContext,"userid"));
        params.put("phonename", "android");
        String url;
        url = ((LibtechGlobal)mContext).GLOBAL_CLICKER_URL+"/PushService";
        serverRequest_insert = new ServerRequest(url, params, mResHandler, mHandler);
        serverRequest_insert.start();
    }


    // 등록 성공/실패에 다른 동작을 위한 핸들러
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            serverRequest_insert.interrupt();
            Bundle b= msg.getData();
            // mResHandler always sets "result", so messages coming from it never yield null here.
            if( b.getString("result").equals("success") )
            {
                Log.e("tag","메시지 서비스 등록 성공");
            }
            else
            {
                Log.e("tag","메시지 서비스 등록 실패");
            }
        }
    };

    // 서버에서 받은 string(html)을 처리하는 핸들러
    private ResponseHandler<String> mResHandler = new ResponseHandler<String>(){
        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException,
                IOException {
            HttpEntity resEntity = response.getEntity();

            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            // Trimming lets a body with surrounding whitespace or a newline still match; the
            // comparison is exact and case-sensitive.
            String res = EntityUtils.toString(resEntity).trim();

            // 서버 응답이 success 이면 성공, 그 외에는 fail
            if( res.equals("success") )
                b.putString("result", "success");
            else
            {
                b.putString("result", "fail");
            }
            msg.setData(b);
            mHandler.sendMessage(msg);

            // The outcome is delivered through mHandler instead of the return value.
            return null;
        }
    };


}
