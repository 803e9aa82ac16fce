/*
 * Sends empty message 0 to the given handler about every 100 seconds until stopForever clears
 * isRun; the handler does the actual work on its own thread.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class ServiceThread extends Thread {

    Handler handler;
    boolean isRun = true;
    Context mContext;
    String Tag = "CHECK!";
    LCCommon LC = new LCCommon();
    SharedPreference share = new SharedPreference();

    public ServiceThread(Handler handler, Context nContext) {
        this.handler = handler;
        this.mContext = nContext;
    }

    public void stopForever() {
        synchronized (this) {
            this.isRun = false;
        }
    }

    public void run() {

        //반복적으로 수행할 작업을 한다.
        while (isRun) {
            handler.sendEmptyMessage(0);//쓰레드에 있는 핸들러에게 메세지를 보냄

            try {
                // 100000 ms is 100 seconds. An interrupt only cuts this sleep short and is logged,
                // and the loop goes on while isRun is true.
                Thread.sleep(100000); //100초동안 쉰다
            } catch (Exception e) {
                Log.e("serviceThread", "Error parsing data " + e.toString());
            }
        }
    }

}
