/*
 * Settings screen with a single switch that mirrors the "motion" preference, stored as the string
 * "true" or "false". A home button closes the screen, and the activity registers itself in the
 * shared ClickerMain.actList.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

public class GestureSetting extends Activity {
    LCCommon LC = new LCCommon();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LC.MenuSetting(this);

        ClickerMain.actList.add(this);
        LC.actLists = ClickerMain.actList;

        final SharedPreference preference = new SharedPreference();

        Button homeBtn = (Button) findViewById(R.id.homeBtn);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Switch motionSwitch = (Switch) findViewById(R.id.motionSwitch);
        // The switch is on only when the stored string equals "true"; any other value shows it
        // off.
        if(preference.getSharedPreference(GestureSetting.this, "motion").equals("true")){
            motionSwitch.setChecked(true);
        }else{
            motionSwitch.setChecked(false);
        }

        // The listener is attached after the initial setChecked, so loading the screen does not
        // write the preference back.
        motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle writes the preference at once; no save step is needed.
                if(isChecked){
                    preference.putSharedPreference(GestureSetting.this, "motion", "true");
                }else{
                    preference.putSharedPreference(GestureSetting.this, "motion", "false");
                }
            }
        });
    } // onCreate() end
}
