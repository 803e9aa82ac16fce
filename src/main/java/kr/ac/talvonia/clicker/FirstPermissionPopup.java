/*
 * Shows a transparent permission guide dialog, and its OK label checks phone-state, location and
 * camera permissions. If all three are already held, the activity opens ClickerMain and finishes.
 * Otherwise it asks for all three under request code 1000, and onRequestPermissionsResult handles
 * the answer. On success it stores the "permitOk" flag and opens ClickerMain; on failure it shows
 * a toast and finishes. The activity also registers itself in the static ClickerMain.actList,
 * which it shares with its LCCommon helper.
 */
package kr.ac.talvonia.clicker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class FirstPermissionPopup extends Activity {
    /**
     * Helper used here for the shared activity list and for toasts.
     */
    LCCommon LC = new LCCommon();
    /**
     * Preference wrapper; used only to record "permitOk" once every permission is granted.
     */
    SharedPreference share = new SharedPreference();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature must be requested before any content is set, so this comes ahead of
        // building the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The activity joins the static list, and LC.actLists is pointed at that same list object
        // rather than a copy.
        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        View view = View.inflate(this, R.layout.permission_guide, null);

        // The dialog is shown first, and its content is then replaced with the inflated guide
        // layout.
        AlertDialog alertDialog = new AlertDialog.Builder(FirstPermissionPopup.this).show();
        // The colour has alpha 00, so the dialog window background is fully transparent and only
        // the guide layout is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
        alertDialog.setContentView(view);

        TextView okTv = (TextView) view.findViewById(R.id.okTextview);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission();
            }
        });
    } // onCreate() end

    // 권한 확인
    public void CheckPermission() {
        // These starting values are overwritten below before they are read.
        int get_phone = 0;
        int get_location = 0;
        int get_camera = 0;
        // 폰
        get_phone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);

        // 위치
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // On Q and later fine location is checked; older releases check coarse location. The
            // request arrays below follow the same split.
            get_location = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }else{
            get_location = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // 카메라
        get_camera = checkSelfPermission(Manifest.permission.CAMERA);

        // If any one of the three is denied, all three are requested again; ones already granted
        // come back granted.
        if(get_phone == PackageManager.PERMISSION_DENIED || get_location == PackageManager.PERMISSION_DENIED || get_camera == PackageManager.PERMISSION_DENIED){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // Request code 1000 must match the check in onRequestPermissionsResult, or the
                // result is ignored.
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA}, 1000);
            }else{
                requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,  Manifest.permission.CAMERA}, 1000);
            }
        }else{
            // Everything is already granted, so the request is skipped and the popup is closed
            // behind the main screen.
            Intent main = new Intent(FirstPermissionPopup.this, ClickerMain.class);
            startActivity(main);
            finish();
        }
    } // CheckPermission() end

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissons, int[] grantResults){
        // check starts false. If the request is cancelled and permissons is empty, the loop never
        // runs and the failure branch shows the generic toast, because perCheck stays "".
        Boolean check = false;
        if(requestCode == 1000){
            String perCheck = "";
            for(int i = 0; i < permissons.length; i++){
                // A grantResults array shorter than permissons counts as a denial for the missing
                // entries.
                if(grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    // The live permission state is checked again, so a result entry alone is not
                    // enough.
                    if (checkSelfPermission(permissons[i]) == PackageManager.PERMISSION_GRANTED) {
                        if(check == null || check == false){
                            check = true;
                        }
                    } else {
                        check = false;
                        // perCheck keeps the first permission that failed, and the loop stops
                        // there.
                        perCheck = permissons[i];
                        break;
                    }
                }else{
                    check = false;
                    perCheck = permissons[i];
                    break;
                }
            }
            if(check){
                share.putSharedPreference(this, "permitOk", "ok");

                Intent intent = new Intent(FirstPermissionPopup.this, ClickerMain.class);
                startActivity(intent);
            }else{
                // For example, "android.permission.ACCESS_FINE_LOCATION" lowercased contains
                // "location", so the beacon-specific message is shown.
                if(perCheck.toLowerCase().contains("location")){
                    LC.clickerToast(this, "비콘을 사용하기 위해선 위치 권한을 허용하셔야 합니다.\n " +
                            "앱을 다시 실행한 후, 위치 권한을 허용해주시기 바랍니다.");
                }else{
                    LC.clickerToast(this, "필수 권한을 허용하지 않았습니다.");
                }
                finish();
            }
        }
    }
}
