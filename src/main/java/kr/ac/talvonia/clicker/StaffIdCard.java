/*
 * Shows a staff mobile ID card. On creation it resolves the stored login credentials and fetches
 * the card record from the server on a background task. It then fills in the name, number and
 * department and draws a QR code from the user number. It also loads a profile picture in a second
 * task, and starts BaseApduService after saving the QR value under "S1UserId". Leaving by the back
 * or home key clears that value and stops the service, so the saved value and the running service
 * begin and end together. All buttons and the QR image are routed through one onClick switch.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DigitalClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StaffIdCard extends Activity implements View.OnClickListener {
    TextView idcardName, idcardID, idcardDepartment, warningTxt, topTitle;
    LinearLayout allLayout;
    RelativeLayout titleLayout;
    ImageView qrImg, profileImg;
    DigitalClock clock;
    LCCommon LC = new LCCommon();
    SharedPreference prefs = new SharedPreference();
    /**
     * QRId stays empty until a successful server reply fills it. idcardTYPE and idcardTitle hold
     * defaults that intent extras may override, and the refresh button passes both on to the next
     * instance.
     */
    String QRId = "", idcardTYPE = "type1", idcardTitle = "모바일 출입증", Tag = "CHECK!", idCardTxt = "";
    Button cancleBtn, homeBtn, refreshBtn;
    String clickerUserID = "", clickerUserPW = "";
    Boolean schemeCall = false;
    NewClickerDialog ShowAlert;

    TextView title;
    LoginDBAdapter loginDB;
    int bitmapFlag = 0;
    SharedPreference share = new SharedPreference();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Credentials come from the login database first; the fields below fall back per value, so
        // the ID and the password may come from different sources.
        loginDB = new LoginDBAdapter(this);

        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");

        // A null or empty database value is replaced by the stored user value, so afterwards only
        // the equals("") check in onCreate decides whether the user may continue.
        if (clickerUserID == null || clickerUserID.equals(""))
            clickerUserID = LC.GetUserRead(this, "userid");

        if (clickerUserPW == null || clickerUserPW.equals(""))
            clickerUserPW = LC.GetUserRead(this, "userpassword");

        Intent intent = getIntent();
        // An extra is applied only when it is present, so a missing extra keeps the field default
        // rather than overwriting it with null.
        if (intent != null) {
            if (intent.getStringExtra("idcardType") != null)
                idcardTYPE = intent.getStringExtra("idcardType");

            if (intent.getStringExtra("customtitle") != null)
                idcardTitle = intent.getStringExtra("customtitle");
        }

        setContentView(R.layout.native_idcard_1);

        // Adds this activity to the shared list kept by ClickerMain and hands that same list on.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;
        // FLAG_SECURE blocks screenshots and keeps the card out of screen recordings and
        // recent-apps thumbnails.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Views are bound only in the else branch, and UISetting must run before ReadIDcardData
        // because the reply handler writes into those views.
        if (clickerUserID.equals("") || clickerUserPW.equals("")) {
            LC.clickerToast(this, "로그인을 하셔야 이용가능합니다.");
            startActivity(new Intent(this, ClickerMain.class));
        } else {
            UISetting();
            ReadIDcardData();
        }
    }

    /**
     * From Android O on, a service started while the app may be in the background must be launched
     * with startForegroundService; older versions use startService.
     */
    public void S1PassLoading() {
        Intent startIntent = new Intent(this, BaseApduService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(startIntent);
        else
            startService(startIntent);
    }

    /**
     * Reads the raw resource one byte at a time into memory, decodes it as UTF-8 and trims it. A
     * read failure returns an empty string instead of throwing.
     */
    private String readTxtfile() {
        InputStream inputStream = getApplicationContext().getResources().openRawResource(R.raw.datafile);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String text;
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            text = new String(byteArrayOutputStream.toByteArray(),
                    "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            // close failure is ignored
        }
        return text.trim();
    }

    /**
     * Forces full screen brightness, binds the views and chooses the title text. It keeps the card
     * body hidden until data has arrived.
     */
    public void UISetting() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);

        allLayout = (LinearLayout) findViewById(R.id.allLayout);
        // The card body becomes visible only in the success branch of
        // ReadIDcardData_AsyncTask.onPostExecute.
        allLayout.setVisibility(LinearLayout.GONE);

        clock = (DigitalClock) findViewById(R.id.digitalClock);
        idcardName = (TextView) findViewById(R.id.idcard_name);
        idcardID = (TextView) findViewById(R.id.idcard_ID);
        idcardDepartment = (TextView) findViewById(R.id.idcard_department);

        TextView idcardID_title = (TextView) findViewById(R.id.idcard_ID_Title);
        TextView idcardDepartment_title = (TextView) findViewById(R.id.idcard_department_Title);

        idcardID_title.setText("직       번 ");
        idcardDepartment_title.setText("부       서 ");

        profileImg = (ImageView) findViewById(R.id.profileImg);
        qrImg = (ImageView) findViewById(R.id.profileQRImg);

        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        titleLayout.setVisibility(RelativeLayout.VISIBLE);

        title = (TextView) findViewById(R.id.title);
        topTitle = (TextView) findViewById(R.id.topTitle);

        // A Korean or unset language code shows idcardTitle, which may come from the intent. Any
        // other code shows the staffIdCard string resource on both title views.
        if (prefs.getSharedPreference(StaffIdCard.this, "lancode").equals("ko") || prefs.getSharedPreference(StaffIdCard.this, "lancode").equals("")) {
            title.setText(idcardTitle);
            topTitle.setText(idcardTitle);
        } else {
            title.setText(R.string.staffIdCard);
            topTitle.setText(R.string.staffIdCard);
        }

        warningTxt = (TextView) findViewById(R.id.warningTxt);
        // Recolors that marker inside the warning text that the layout already supplies.
        setTextViewColorPartial(warningTxt, warningTxt.getText().toString(), "위(변)조", Color.rgb(255, 0, 0));

        cancleBtn = (Button) findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(this);

        homeBtn = (Button) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(this);

        refreshBtn = (Button) findViewById(R.id.btnresearch);
        refreshBtn.setOnClickListener(this);
    }

    /**
     * Sets the text as spannable, then casts the result of getText to Spannable so a color span
     * can be attached in place. The span starts at the first occurrence of subtext and covers its
     * length; for example, "ab위(변)조" gives i = 2 and a span from 2 to 7. Exclusive-exclusive means
     * text inserted at either edge is not colored.
     */
    public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) view.getText();
        int i = fulltext.indexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Downloads the image at params[0] off the main thread and shows it in profileImg.
     */
    private class LogBitmap extends AsyncTask<String, Integer, Bitmap> {
        Bitmap bitmap = null;

        @Override
        protected Bitmap doInBackground(String... params) {

            URL url = null;
            HttpURLConnection conn = null;

            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true); //Allow Inputs
                conn.connect();
                // decodeStream yields null for undecodable data, and any exception leaves bitmap
                // null, so onPostExecute can receive null.
                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (Exception e) {
                try {
                    Log.e("log_bitmap", "Error parsing data " + e.toString());
                } catch (Exception e1) {
                    Log.d("Background Task", e1.toString());
                }
            }

            // This sits outside the try, so the connection is released after both success and
            // failure.
            if (conn != null)
                conn.disconnect();

            return bitmap;
        }

        /**
         * Runs on the UI thread, which is what allows it to touch profileImg.
         */
        protected void onPostExecute(Bitmap bitmap) {
            try {
                profileImg.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.e("log_image", e.toString());
            }
        }
    }

    private void ReadIDcardData() {
        try {
            CDialog.showLoading(this);

            String url = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_INFORMATION;
            url = url.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
            url = url.replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
            url = url.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
            url = url.replace("%@4", LC.GetSpongeEncryptString("android"));

            new ReadIDcardData_AsyncTask().execute(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the card record as JSON in the background; onPostExecute then decides between
     * showing the card, sending the user to registration, or closing.
     */
    private class ReadIDcardData_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Any failure leaves jsonobject null, which onPostExecute reports as unreadable
                // user information.
                jsonobject = new JSONmethod().downloadUrl(params[0], StaffIdCard.this);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }

            return jsonobject;
        }

        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                try {
                    String authSwitch = result.get("libtechAccountSuccess").toString();
                    String profileImage = result.get("libtechAccountProfileimage").toString();

                    // A libtechAccountSuccess value of "1" means success, "2" shows the server's
                    // own error message and closes, and any other value shows a generic
                    // unknown-user message and closes.
                    if (authSwitch.equals("1")) {
                        // The phone UID is saved even when it is empty, before the check below.
                        prefs.putSharedPreference(StaffIdCard.this, "UID", result.get("libtechAccountPhoneUid").toString());

                        // An empty phone UID sends the user to AppRequestCancleManage, and the
                        // card body stays hidden.
                        if (result.get("libtechAccountPhoneUid").equals("")) {
                            LC.clickerToast(StaffIdCard.this, LC.GetUserRead(StaffIdCard.this, "username") + "님의 핸드폰은 앱 사용 등록이 되어있지 않습니다.\n등록을 하신 후, 다시 이용하시기 바랍니다.");

                            Intent intent = new Intent(StaffIdCard.this, AppRequestCancleManage.class);
                            startActivity(intent);
                        } else {
                            allLayout.setVisibility(LinearLayout.VISIBLE);
                            qrImg.setOnClickListener(StaffIdCard.this);
                            idcardName.setText(result.getString("libtechAccountName"));
                            idcardID.setText(result.getString("libtechAccountUserid"));
                            idCardTxt = result.getString("libtechAccountUserid");
                            idcardDepartment.setText(result.getString("libtechAccountDepartName"));

                            // Keeps the last five characters of the user number, or the whole
                            // number if it has five or fewer, and wraps them in a fixed prefix and
                            // suffix. For example, "2019123456" becomes "23456", which gives
                            // "0000002345605", while "123" gives "00000012305".
                            String idcardFront = result.getString("libtechAccountUserid");
                            if (idcardFront.length() > 5)
                                idcardFront = idcardFront.substring(idcardFront.length() - 5, idcardFront.length());
                            QRId = "000000" + idcardFront + "05";

                            // The 200 by 200 bitmap is shown directly; a null result from
                            // encodeAsBitmap just leaves the view empty.
                            Bitmap bitmap = encodeAsBitmap(QRId, BarcodeFormat.QR_CODE, 200, 200);
                            qrImg.setImageBitmap(bitmap);

                            if (profileImage != null && !profileImage.equals("")) {
                                LogBitmap log_bit = new LogBitmap();

                                // Paths containing man_default are appended to the base URL as
                                // they are; all other names are looked up under /profileupload/.
                                if (profileImage.contains("man_default")) {
                                    log_bit.execute(((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + profileImage);
                                } else {
                                    log_bit.execute(((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + "/profileupload/" + profileImage);
                                }
                            }

                            // QRId is saved before the service starts; ExitS1Service clears it
                            // again.
                            prefs.putSharedPreference(StaffIdCard.this, "S1UserId", QRId);

                            S1PassLoading();
                        }
                    } else if (authSwitch.equals("2")) {
                        LC.clickerToast(StaffIdCard.this, result.get("libtechAccountErrorMessage").toString());
                        finish();
                    } else {
                        LC.clickerToast(StaffIdCard.this, "이용자가 확인되지 않습니다.");
                        finish();
                    }
                } catch (JSONException e) {
                    LC.clickerToast(StaffIdCard.this, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
                } catch (WriterException e) {
                    LC.clickerToast(StaffIdCard.this, "QR코드 생성에 문제가 있습니다. 다시 실행해보시기 바랍니다.");
                }
            } else {
                LC.clickerToast(StaffIdCard.this, "이용자 정보를 받아올 수 없습니다. 다시 실행해보시기 바랍니다.");
            }
            // Every branch of onPostExecute ends here, so the dialog from ReadIDcardData is always
            // dismissed.
            CDialog.hideLoading();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cancleBtn:
                // A stop request is sent only when the stored phone number equals the stored phone
                // UID. The URL is filled with the same placeholders as ReadIDcardData, but from
                // GLOBAL_IDCARD_STOP.
                if (LC.GetUserRead(this, "userphonenumber").equals(LC.GetUserRead(this, "userPhoneUID"))) {
                    String stopUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplication()).GLOBAL_IDCARD_STOP;
                    stopUrl = stopUrl.replace("%@1", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserID)));
                    stopUrl = stopUrl.replace("%@2", LC.TxtEncodeer(LC.GetSpongeEncryptString(clickerUserPW)));
                    stopUrl = stopUrl.replace("%@3", LC.TxtEncodeer(LC.GetSpongeEncryptString(LC.GetUsimRead(this))));
                    stopUrl = stopUrl.replace("%@4", LC.GetSpongeEncryptString("android"));

                    RequestIDcard rqId = new RequestIDcard();
                    rqId.StopIDcard(StaffIdCard.this, stopUrl);
                } else {
                    LC.clickerToast(this, "등록된 핸드폰과 지금 사용하고 있는 핸드폰이 서로 불일치합니다. 등록된 핸드폰으로 다시 이용하시기 바랍니다.");
                }
                break;
            // This listener is attached only after a successful load, so QRId is never empty when
            // ImageZoom receives it here.
            case R.id.profileQRImg:
                intent = new Intent(StaffIdCard.this, ImageZoom.class);
                intent.putExtra("barcodeID", QRId);
                intent.putExtra("idcardTYPE", idcardTYPE);
                startActivity(intent);
                break;
            case R.id.homeBtn:
                // Clears the QR value and stops the service before returning to ClickerMain.
                ExitS1Service();
                startActivity(new Intent(this, ClickerMain.class));
                break;
            case R.id.btnresearch:
                // Restarts this activity with the same type and title and finishes the current
                // one, so a fresh onCreate reloads everything from the server.
                Intent i = new Intent(this, StaffIdCard.class);
                i.putExtra("idcardType", idcardTYPE);
                i.putExtra("customtitle", idcardTitle);
                startActivity(i);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the service state and finishes the activity, and the key event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ExitS1Service();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empties "S1UserId" first and then stops BaseApduService, which undoes what the success path
     * set up.
     */
    private void ExitS1Service() {
        prefs.putSharedPreference(this, "S1UserId", "");
        stopService(new Intent(this, BaseApduService.class));
    }

    /**
     * Shared charset for the two conversion helpers below.
     */
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    String decodeUTF8(byte[] bytes) {
        return new String(bytes, UTF8_CHARSET);
    }

    byte[] encodeUTF8(String chars) {
        return chars.getBytes(UTF8_CHARSET);
    }

    /**
     * Returns null for null contents or when the encoder fails. Otherwise it encodes into a
     * BitMatrix of the requested size and copies each module into an ARGB pixel, black when set
     * and white when not.
     */
    static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        int WHITE = 0xFFFFFFFF;
        int BLACK = 0xFF000000;
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        // Hints stay null when every character fits in Latin-1, so the writer keeps its default
        // character set.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        BitMatrix result;
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height,
                    hints);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row, so (x, y) sits at y * width + x; with a width of 200,
            // the pixel (3, 2) is at index 403.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as any character is above 0xFF, and null otherwise. A QRId made only
     * of digits therefore gets no hint.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
