/*
 * Runs a beacon check before a seat page opens or a seat is extended. It reads the user's
 * credentials and the seat details from the intent, asks for location permission where needed,
 * checks that location services are on, then starts a Bluetooth LE scan that a delayed stop ends.
 * Each new beacon with the matching UUID goes to the server once per minor number. The server's
 * reply, judged per searchpoint, may set breakCheck and then open ClickerWebView with the beacon
 * id or send a seat extension. A timeout, a refused permission or disabled location instead leads
 * to BeaconSkipAction, and the extension result is shown in a dialog before the activity finishes.
 */
package kr.ac.talvonia.clicker;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SeatListBleScan extends Activity {

    /**
     * Milliseconds. scanLeDevice posts the timeout with this delay, so a scan lasts at most 10
     * seconds unless a match ends it first.
     */
    private static final long SCAN_PERIOD = 10000;  // 10초 후 스캔 중지
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    /**
     * Major/minor maps of the beacons already sent to the server in this scan. UISetting rebuilds
     * it empty, so UISetting must run before any scan result arrives.
     */
    private ArrayList<HashMap<String, Object>> BleScanArray;
    /**
     * Holds the extension result dialog. onPostExecute assigns it, and its own confirm button
     * cancels it.
     */
    private NewClickerDialog ShowAlert;

    LCCommon LC = new LCCommon();
    LoginDBAdapter loginDB;

    /**
     * Credentials are loaded in onCreate, from the database first and from preferences as a
     * fallback, and they are later URL-encoded into every server request.
     */
    String clickerUserID = "";
    String clickerUserPW = "";
    /**
     * Compared with the LC.ClickerType values to choose the branch in BeaconSkipAction and
     * ReadBeaconJson.
     */
    String searchpoint = "";
    /**
     * When this is empty, BeaconSkipAction skips the Wi-Fi range check.
     */
    String seatIpList = "";
    String gateConfirm = "";
    /**
     * Group code that a reading-room reply must match for a "g" task to count as a match.
     */
    String strbeacongroup = "";
    String seatid = "";
    String viewtitle = "";
    /**
     * These four hold values from the last server reply that had a group code. They persist across
     * replies, so a later reply without a group code leaves them unchanged.
     */
    String beaconID = "";
    String beaconGroup = "";
    String beaconTask = "";
    String beaconMsg = "";

    /**
     * Set once a beacon is accepted. It stops further beacons from being sent to the server, and
     * it tells the timeout runnable not to fall back. Nothing in this activity resets it.
     */
    boolean breakCheck = false;
    /**
     * Holds the pending scan timeout. onDestroy clears it so the fallback cannot run after the
     * activity is gone.
     */
    Handler scanHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LC.MenuSetting(SeatListBleScan.this);
        // Adds this activity to the shared list in ClickerMain and assigns that list to
        // LC.actLists.
        ClickerMain.actList.add(SeatListBleScan.this);
        LC.actLists = ClickerMain.actList;

        loginDB = new LoginDBAdapter(this);
        // 아이디와 비밀번호를 데이터베이스에서 읽음
        clickerUserID = loginDB.SelectLoginData("l_user_id");
        clickerUserPW = loginDB.SelectLoginData("l_user_pw");
        // A missing or empty database value falls back to preferences, and whatever preferences
        // return is used as is, even an empty value.
        if (clickerUserID == null || clickerUserID.equals("")) {// db null체크
            clickerUserID = LC.GetUserRead(this, "userid");// null이면 preferences에서 받은값으로 재적용
        }

        if (clickerUserPW == null || clickerUserPW.equals("")) {
            clickerUserPW = LC.GetUserRead(this, "userpassword");
        }

        // 상위에서 시트 정보를 받음
        Intent intent = getIntent();
        // Each extra replaces its "" default only when present, so the later equals calls never
        // run on null.
        if (intent.getStringExtra("searchpoint") != null)
            searchpoint = intent.getStringExtra("searchpoint");
        if (intent.getStringExtra("customtitle") != null) viewtitle = intent.getStringExtra("customtitle");
        if (intent.getStringExtra("id") != null) seatid = intent.getStringExtra("id");
        if (intent.getStringExtra("iplist") != null) seatIpList = intent.getStringExtra("iplist");
        if (intent.getStringExtra("gateconfirm") != null) gateConfirm = intent.getStringExtra("gateconfirm");
        if (intent.getStringExtra("beacongroup") != null) strbeacongroup = intent.getStringExtra("beacongroup");

        // Android 버전에 따라 권한 확인 여부 결정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 on, location must be granted at runtime; older versions go straight to
            // the scan setup.
            permissionCheck();
        } else {
            UISetting();
        }
    }


    // 1. 위치 권한 확인
    public void permissionCheck() {
        // 현재 안드로이드 버전이 안드로이드 버전 10(큐) 이상일 경우
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 and later need fine location to get BLE scan results, while earlier
            // versions ask only for coarse location. Both requests use code 1000, which
            // onRequestPermissionsResult checks.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                // 위치 권한 요청
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            } else {
                // 권한이 있다면 통과 시킨다.
                UISetting();
            }
        } else {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            } else {
                UISetting();
            }
        }
    }

    // 2. 권한 요청 결과
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1000 is handled; results for any other code are ignored.
        if (requestCode == 1000) {
            // An empty results array, as when the request is interrupted, is treated the same as a
            // denial.
            if (0 < grantResults.length) {
                // A grant in either of the first two slots is enough. Only one permission is
                // requested, so the length check guards index 1.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    UISetting();
                } else {
                    // When the activity is already finishing, the toast and fallback are skipped.
                    // Otherwise a denial still leads to the page, without a beacon id.
                    if (!isFinishing()) {
                        LC.clickerLongToast(SeatListBleScan.this, "위치 권한을 허용하지 않아 비콘을 스캔할 수 없습니다. 휴대폰 설정 → 애플리케이션 관리 → " + ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_NAME + " → 권한 → 위치를 허용해주시기 바랍니다.");
                        BeaconSkipAction();
                    }
                }
            } else {
                if (!isFinishing()) {
                    LC.clickerLongToast(SeatListBleScan.this, "위치 권한을 허용하지 않아 비콘을 스캔할 수 없습니다. 휴대폰 설정 → 애플리케이션 관리 → " + ((LibtechGlobal) getApplication()).GLOBAL_LIBRARY_NAME + " → 권한 → 위치를 허용해주시기 바랍니다.");
                    BeaconSkipAction();
                }
            }
        }
    }

    // 3. 위치 서비스 확인 후 비콘 스캔 시작
    public void UISetting() {
        // 핸드폰에서 블루투스 장치 객체 얻기
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A fresh list per scan, so minors seen in an earlier scan do not block new server
        // lookups.
        BleScanArray = new ArrayList<HashMap<String, Object>>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // On API 26 and later the GPS provider must be on. If it is off, a finish dialog is
            // shown and the fallback runs at once, with no scan.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                LC.ClickerFinishDialog(SeatListBleScan.this, "안드로이드 오레오(8.0) 버전 이상은 위치서비스를 켜신 후에 비콘 스캔이 가능합니다.");
                BeaconSkipAction();
            } else {
                // 비콘 스캔 진행
                scanLeDevice();
            }
        } else {
            // 비콘 스캔 진행
            scanLeDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout so it cannot call BeaconSkipAction on a destroyed activity,
        // then stops the scan and hides the loading dialog.
        scanHandler.removeCallbacksAndMessages(null);
        if (mBluetoothLeScanner != null) mBluetoothLeScanner.stopScan(scanCallback);
        if (CDialog.isShowingDialog()) {
            CDialog.hideLoading();
        }
    }

    /**
     * Gets the scanner, shows the loading dialog, starts an unfiltered scan and only then posts
     * the stop. An exception before postDelayed means no timeout is posted, so neither the "no
     * beacon" toast nor the fallback runs.
     */
    private void scanLeDevice() {
        try {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            LC.clickerToast(SeatListBleScan.this, "비콘을 탐색합니다.");
            CDialog.showLoading(SeatListBleScan.this);
            mBluetoothLeScanner.startScan(scanCallback);
            scanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BeaconScanStop();
                    // When breakCheck is true, a match has already moved on, so only an unmatched
                    // scan shows the message and falls back.
                    if (!breakCheck) {
                        LC.clickerToast(SeatListBleScan.this, "이용가능한 비콘이 없습니다.");
                        BeaconSkipAction();
                    }
                }
            }, SCAN_PERIOD);
        } catch (Exception e) {
            e.printStackTrace();
            BeaconScanStop();
        }
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Only advertisements whose LC.getUUID value, lowercased, equals the fixed UUID string
            // go further; all others are dropped.
            String UUIDCode = LC.getUUID(result.getScanRecord().getBytes());
            if (UUIDCode.toLowerCase().equals("24ddf411-8cf1-440c-87cd-e368daf9c93e")) {
                String strMajor = LC.getMajor(result.getScanRecord().getBytes());
                String strMinor = LC.getMinor(result.getScanRecord().getBytes());
                String nRssi = String.valueOf(result.getRssi());
                int ScanArrayCount = BleScanArray.size();
                boolean isExist = false;

                if (ScanArrayCount > 0) {
                    // The search matches on minor only, so two beacons that share a minor count as
                    // one. For example, major 1/minor 5 is looked up, and a later major 2/minor 5
                    // is skipped.
                    for (int i = 0; i < BleScanArray.size(); i++) {
                        HashMap<String, Object> hash = BleScanArray.get(i);
                        if (hash.get("minor").equals(strMinor)) {
                            isExist = true;
                            break;
                        }
                    }
                }

                // The beacon is recorded before the server call, so later advertisements from it
                // are never queried again, even when the reply was null or did not match.
                if (!isExist && !breakCheck) {
                    // scan한 목록이 없을 경우만 실행한다.
                    HashMap<String, Object> hash = new HashMap<String, Object>();

                    hash.put("major", strMajor);
                    hash.put("minor", strMinor);
                    BleScanArray.add(hash);

                    // The server lookup runs inside the scan callback and waits for its reply,
                    // which may set breakCheck and end the scan.
                    ReadBeaconJson(strMajor, strMinor, nRssi);
                }
            }
        }

        // Scan failures are not acted on; the posted timeout still ends the wait and falls back.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };

    // 비콘 스캔 중지
    private void BeaconScanStop() {
        // Called from the timeout, from a match and from error paths. Each step is guarded, so
        // calling it again only hides the dialog if it is showing and stops the scan again.
        if (CDialog.isShowingDialog()) {
            CDialog.hideLoading();
        }

        // Covers the case where scanLeDevice threw before the scanner field was set.
        if (mBluetoothLeScanner == null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }

        if (mBluetoothLeScanner != null) mBluetoothLeScanner.stopScan(scanCallback);
    }

    /**
     * Fallback when no beacon is confirmed. Extension still goes ahead with an empty beacon id,
     * and other searchpoints open the seat page without a beacon id.
     */
    public void BeaconSkipAction() {
        if (searchpoint.equals(LC.ClickerTypeSeatExtend)) {
            // 좌석연장 로직
            DoSeatExtend("");
        } else {
            // 세부 좌석 페이지 이동 시작
            // 와이파이 Mac Address 권한 설정이 되어있다면 Mac Address, 아니면 IP 주소
            String wifiMacAddress = "";
            // The flag is compared as a string: only "true" uses the MAC address, and any other
            // value uses the IP address.
            if (((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")) {
                wifiMacAddress = LC.GetWifiMacAddress(SeatListBleScan.this);
            } else {
                wifiMacAddress = LC.WifiIpAddress(SeatListBleScan.this);
            }

            // 와이파이 인증체크
            if (!seatIpList.equals("")) {
                if (LC.IsValidIpRange(SeatListBleScan.this, seatIpList, wifiMacAddress)) {
                    LC.clickerToast(SeatListBleScan.this, "도서관 Wifi 인증되었습니다.");

                    if (gateConfirm.equals("1")) {
                        LC.DoClickerWifiAction(SeatListBleScan.this, strbeacongroup);
                    }
                }
            }
            // 좌석 자세히 보기 페이지로 이동
            Intent intent = new Intent(SeatListBleScan.this, ClickerWebView.class);
            intent.putExtra("searchpoint", searchpoint);
            intent.putExtra("customtitle", viewtitle);
            intent.putExtra("id", seatid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishes so that Back does not return to the scan screen.
            finish();
        }
    }

    // 비콘 위치가 확인되었을 경우 서버에 비콘 정보를 조회한다.
    public void ReadBeaconJson(String strMajor, String strMinor, String strRssi) {
        // 와이파이 Mac Address 권한 설정이 되어있다면, 권한 체크
        String wifiMacAddress = "";
        // Unlike BeaconSkipAction, the non-MAC branch sends the SSID with its quotes removed, for
        // example "\"LibNet\"" becomes LibNet, and sends "" when Wi-Fi is not connected.
        if (((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")) {
            wifiMacAddress = LC.GetWifiMacAddress(SeatListBleScan.this);
        } else {
            Boolean wifiConnectionCheck = LC.CheckWifiConnection(SeatListBleScan.this); // 와이파이 확인
            if (wifiConnectionCheck) {
                NetInfo netinfo = new NetInfo(SeatListBleScan.this);
                wifiMacAddress = netinfo.getWiFiSSID().replaceAll("\"", "");
            }
        }

        // 토큰 여부
        String token = "";
        // A token is added only when the flag is the string "true"; otherwise %@t becomes empty.
        if (((LibtechGlobal) getApplication()).Flag_Token_Secure.equals("true")) {
            token = LC.GetClickerToken(this);
        }

        // 서버 요청 URL 셋팅
        String strJsonUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplication()).GLOBAL_BEACON_JSONURL;
        // String.replace fills every occurrence of each placeholder. Credentials and the SSID/MAC
        // value go through TxtEncodeer, while major, minor, RSSI, %@w and the token go in as is,
        // and %@2 is always empty.
        strJsonUrl = strJsonUrl.replace("%@1", "24ddf4118cf1440c87cde368daf9c93e")
                .replace("%@2", "")
                .replace("%@3", LCCommon.TxtEncodeer(clickerUserID))
                .replace("%@4", LCCommon.TxtEncodeer(clickerUserPW))
                .replace("%@5", "RECO")
                .replace("%@6", strMajor)
                .replace("%@7", strMinor)
                .replace("%@8", strRssi)
                .replace("%@9", LCCommon.TxtEncodeer(wifiMacAddress))
                .replace("%@w", LC.GetWifiMacAddress(SeatListBleScan.this))
                .replace("%@t", token);

        JSONObject jObject = null;
        try {
            // A blocking HTTP call. A null reply returns quietly, the beacon stays marked as seen,
            // and the scan goes on.
            jObject = JSONfunctionsHttpGetNotActivity.getJSONfromURL(strJsonUrl);
            if (jObject == null) return;

            HashMap<String, Object> hBeacon = new HashMap<String, Object>();

            // The reply is judged per searchpoint, and a searchpoint outside these three ignores
            // it.
            if (searchpoint.equals(LC.ClickerTypeReadingRoom)) {
                // 열람실일 경우
                if (!jObject.isNull("l_communication_clicker_group_code")) {
                    beaconTask = jObject.opt("l_communication_task").toString();
                    beaconMsg = jObject.opt("l_communication_message").toString();
                    if (strbeacongroup.equals(jObject.opt("l_communication_clicker_group_code").toString())) {
                        beaconID = jObject.opt("l_communication_beacon_id").toString();
                        beaconGroup = jObject.opt("l_communication_clicker_group_code").toString();
                    } else {
                        beaconID = "";
                        beaconGroup = "";
                    }

                    hBeacon.put("l_communication_status", jObject.opt("l_communication_status").toString());
                    hBeacon.put("l_communication_clicker_id", jObject.opt("l_communication_clicker_id").toString());
                    hBeacon.put("l_communication_clicker_roomname", jObject.opt("l_communication_clicker_roomname").toString());
                    hBeacon.put("l_communication_clicker_type", jObject.opt("l_communication_clicker_type").toString());
                    // A missing seat or group room name is stored as "" instead of being left out.
                    if (!jObject.isNull("l_communication_on_seat"))
                        hBeacon.put("l_communication_on_seat", jObject.opt("l_communication_on_seat"));
                    else hBeacon.put("l_communication_on_seat", "");
                    if (!jObject.isNull("l_communication_clicker_group_roomname"))
                        hBeacon.put("l_communication_clicker_group_roomname", jObject.opt("l_communication_clicker_group_roomname"));
                    else hBeacon.put("l_communication_clicker_group_roomname", "");
                    hBeacon.put("l_communication_task", beaconTask);
                    hBeacon.put("l_communication_message", beaconMsg);
                    hBeacon.put("l_communication_clicker_group_code", beaconGroup);
                    hBeacon.put("l_communication_beacon_id", beaconID);

                    hBeacon.put("major", strMajor);
                    hBeacon.put("minor", strMinor);
                    hBeacon.put("accuracy", strRssi);
                }

                // A match needs status "1". If the status key is missing, toString throws, and the
                // catch stops the scan and finishes the activity.
                if (jObject.opt("l_communication_status").toString().equals("1")) {
                    // 열람실만 따로 설정해주자
                    if (beaconTask.equals("g") && strbeacongroup.equals(beaconGroup)) {
                        // 비콘의 그룹 코드와 현재 사용하는 사람의 코드가 일치 할 경우 only
                        LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                        breakCheck = true;
                    } else if (beaconTask.equals("gcc")) {
                        LC.clickerToast(SeatListBleScan.this, beaconMsg);
                        breakCheck = true;
                    }

                    // On a match, scanning stops and the seat page opens with the beacon id. If
                    // the pending timeout still runs, it sees breakCheck and does not fall back.
                    if (breakCheck) {
                        // 블루투스 비콘 중지
                        BeaconScanStop();

                        // 해당하는 세부 좌석 페이지로 이동.
                        Intent intent = new Intent(SeatListBleScan.this, ClickerWebView.class);
                        intent.putExtra("searchpoint", searchpoint);
                        intent.putExtra("customtitle", viewtitle);
                        intent.putExtra("id", seatid);
                        intent.putExtra("beaconid", beaconID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            } else if (searchpoint.equals(LC.ClickerTypeMySeatInformation)) {
                // Needs status "1" and a group code that is not the empty string.
                if (jObject.opt("l_communication_status").toString().equals("1") && !jObject.opt("l_communication_clicker_group_code").equals("")) {
                    // 내 좌석 정보 확인 시 비콘 판별
                    beaconID = jObject.opt("l_communication_beacon_id").toString();
                    hBeacon.put("l_communication_beacon_id", beaconID);
                    breakCheck = true;
                    LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                }

                if (breakCheck) {
                    // 블루투스 비콘 중지
                    BeaconScanStop();

                    // 해당하는 세부 좌석 페이지로 이동.
                    Intent intent = new Intent(SeatListBleScan.this, ClickerWebView.class);
                    intent.putExtra("searchpoint", searchpoint);
                    // Unlike the reading-room branch, customtitle is not passed.
                    intent.putExtra("id", seatid);
                    intent.putExtra("beaconid", beaconID);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            } else if (searchpoint.equals(LC.ClickerTypeSeatExtend)) {
                // Uses the same match rule as the my-seat branch, but on a match it sends the
                // extension request with the beacon id instead of opening a page.
                if (jObject.opt("l_communication_status").toString().equals("1") && !jObject.opt("l_communication_clicker_group_code").equals("")) {
                    // 좌석 연장 시 비콘 판별
                    beaconID = jObject.opt("l_communication_beacon_id").toString();
                    hBeacon.put("l_communication_beacon_id", beaconID);
                    breakCheck = true;
                    LC.clickerToast(SeatListBleScan.this, "비콘이 확인되었습니다.");
                }

                if (breakCheck) {
                    // 블루투스 비콘 중지
                    BeaconScanStop();

                    // 좌석을 연장한다.
                    DoSeatExtend(beaconID);
                }
            }

        } catch (Exception e) {
            // 블루투스 비콘 중지
            BeaconScanStop();
            // Any exception, such as a network error or a missing key, stops the scan and closes
            // the activity without falling back.
            finish();
        }
    }

    // 좌석 연장
    public void DoSeatExtend(String beaconID) {
        // Eng=true is sent only when lancode is exactly "en"; a missing or other value sends
        // Eng=false.
        SharedPreference data = new SharedPreference();
        String lancode = data.getSharedPreference(this, "lancode");

        // 와이파이 Mac Address 권한 설정이 되어있다면, 권한 체크
        String wifiMacAddress = "";
        if (((LibtechGlobal) getApplication()).Return_Wifi_Mac_Address.equals("true")) {
            wifiMacAddress = LC.GetWifiMacAddress(SeatListBleScan.this);
        } else {
            Boolean wifiConnectionCheck = LC.CheckWifiConnection(SeatListBleScan.this); // 와이파이 확인
            if (wifiConnectionCheck) {
                NetInfo netinfo = new NetInfo(SeatListBleScan.this);
                wifiMacAddress = netinfo.getWiFiSSID().replaceAll("\"", "");
            }
        }

        // 토큰 여부
        String token = "";
        if (((LibtechGlobal) getApplication()).Flag_Token_Secure.equals("true")) {
            token = LC.GetClickerToken(this);
        }

        // jsonURL String 변수
        String strJsonUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL + ((LibtechGlobal) getApplicationContext()).g_clicker_seat_extend;
        // seatid and beaconID go in unencoded. beaconID is "" when this is reached from
        // BeaconSkipAction.
        strJsonUrl = strJsonUrl.replace("%@1", seatid)
                .replace("%@2", LCCommon.TxtEncodeer(clickerUserID))
                .replace("%@3", LCCommon.TxtEncodeer(clickerUserPW))
                .replace("%@4", LCCommon.TxtEncodeer(wifiMacAddress))
                .replace("%@5", beaconID)
                .replace("%@6", LC.GetWifiMacAddress(SeatListBleScan.this))
                .replace("%@7", token);

        // 언어 설정이 영어일 경우에만 영문으로 요청
        if (!LC.isNullOrWhiteSpace(lancode) && lancode.equals("en")) {
            strJsonUrl += "&Eng=true";
        } else {
            strJsonUrl += "&Eng=false";
        }

        // The request runs off the main thread, and onPostExecute handles the result.
        DoSeatExtend_AsyncTask downloadData = new DoSeatExtend_AsyncTask();
        downloadData.execute(strJsonUrl);
    }

    // 좌석 연장 execute
    private class DoSeatExtend_AsyncTask extends AsyncTask<String, Integer, JSONObject> {
        JSONObject jsonobject = null;

        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                // Any exception is swallowed and leaves jsonobject null, which onPostExecute
                // reports with a "try again" toast.
                jsonobject = new JSONmethod().downloadUrl(params[0], SeatListBleScan.this);

            } catch (Exception e) {
            }

            return jsonobject;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(final JSONObject jsonobject) {
            try {
                String strMessage = "";

                if (jsonobject != null) {
                    // A reply without a status key shows nothing and leaves the activity open.
                    if (!jsonobject.isNull("l_communication_status")) {
                        // Status "0" means the seat was extended. Any other status shows the
                        // server message with <br /> and <br/> turned into newlines and </span>
                        // removed, so "Too early<br />Retry" shows on two lines.
                        strMessage = jsonobject.get("l_communication_status").toString().equals("0") ? "연장되었습니다." : jsonobject.getString("l_communication_message").replace("<br />", "\n").replace("<br/>", "\n").replace("</span>", "");

                        NewClickerDialog.Builder dialog = new NewClickerDialog.Builder(SeatListBleScan.this);

                        dialog.setTitle(strMessage)
                                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the dialog also finishes the activity.
                                        ShowAlert.cancel();
                                        finish();
                                    }
                                });

                        ShowAlert = dialog.create();
                        ShowAlert.show();
                    }
                } else {
                    LC.clickerToast(SeatListBleScan.this, "다시 연장해보시기 바랍니다.");
                    finish();
                }
            } catch (Exception e) {
                // A parse error finishes the activity and shows a message asking the user to check
                // the connection.
                finish();
                LC.clickerToast(SeatListBleScan.this, "Wifi 또는 LTE 연결 상태를 확인하시기 바랍니다.");
            }
        }
    }
}
