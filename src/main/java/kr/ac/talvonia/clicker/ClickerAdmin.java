/*
 * Shows an admin menu of nine buttons and opens a different screen for each tap. onCreate builds
 * the menu, registers the activity in the shared activity list and routes every button to the one
 * onClick. onClick compares the tapped view's id against each button id and starts the matching
 * activity, passing a mode value from LCCommon to the room screens.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class ClickerAdmin  extends Activity implements View.OnClickListener {
	LCCommon LC = new LCCommon();

	Button btnadminmenu1,btnadminmenu2,btnadminmenu3,btnadminmenu4,btnadminmenu5,
	btnadminmenu6,btnadminmenu7,btnadminmenu8,btnadminmenu9;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the button lookups, and this class never calls setContentView itself, so the
		// findViewById calls below depend on the layout in place after this call.
		LC.MenuSetting(this);
		// Registers this screen in the list held by ClickerMain, and gives LC that same list
		// object.
		ClickerMain.actList.add(this);
		LC.actLists=ClickerMain.actList;
		
		btnadminmenu1 =   (Button) findViewById(R.id.btnadminmenu1);
		btnadminmenu2 =   (Button) findViewById(R.id.btnadminmenu2);
		btnadminmenu3 =   (Button) findViewById(R.id.btnadminmenu3);
		btnadminmenu4 =   (Button) findViewById(R.id.btnadminmenu4);
		btnadminmenu5 =   (Button) findViewById(R.id.btnadminmenu5);
		btnadminmenu6 =   (Button) findViewById(R.id.btnadminmenu6);
		btnadminmenu7 =   (Button) findViewById(R.id.btnadminmenu7);
		btnadminmenu8 =   (Button) findViewById(R.id.btnadminmenu8);
		btnadminmenu9 =   (Button) findViewById(R.id.btnadminmenu9);
		
		// All nine buttons share this activity as their listener, so onClick must tell them apart
		// by view id.
		btnadminmenu1.setOnClickListener(this);
		btnadminmenu2.setOnClickListener(this);
		btnadminmenu3.setOnClickListener(this);
		btnadminmenu4.setOnClickListener(this);
		btnadminmenu5.setOnClickListener(this);
		btnadminmenu6.setOnClickListener(this);
		btnadminmenu7.setOnClickListener(this);
		btnadminmenu8.setOnClickListener(this);
		btnadminmenu9.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs rather than else-if; because the ids differ, at most one
		// branch runs per tap.
		if (v.getId() == R.id.btnadminmenu1) {
			Intent intent = new Intent(ClickerAdmin.this, ClickerNFCView.class); 
			startActivity(intent);
		}
		if (v.getId() == R.id.btnadminmenu2) {
			Intent intent = new Intent(ClickerAdmin.this, ClickerNFCWrite.class);
			startActivity(intent);
		}    
		if (v.getId() == R.id.btnadminmenu3) {
			Intent intent = new Intent(ClickerAdmin.this, ClickerNFCp2p.class);
			startActivity(intent);
		}    
		if (v.getId() == R.id.btnadminmenu4) {
			Intent intent = new Intent(ClickerAdmin.this, AdminRooms.class);
			// Menus 4 and 9 open the same AdminRooms screen and differ only in the searchpoint
			// value, reading room versus media room.
			intent.putExtra("searchpoint", LC.ClickerTypeReadingRoom); 
			startActivity(intent);
		}
		if (v.getId() == R.id.btnadminmenu5) {
			Intent intent = new Intent(ClickerAdmin.this, LendNfcTagRead.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.btnadminmenu6) {
			Intent intent = new Intent(ClickerAdmin.this, BookNFCWrite.class);
			startActivity(intent);
		}
		
		if (v.getId() == R.id.btnadminmenu8) {
			Intent intent = new Intent(ClickerAdmin.this, AdminRoomSeatList.class);
			intent.putExtra("roomid", LC.ClickerTypeConfirmStation); 
			startActivity(intent);
		}    
		if (v.getId() == R.id.btnadminmenu9) {
			Intent intent = new Intent(ClickerAdmin.this, AdminRooms.class);
			intent.putExtra("searchpoint", LC.ClickerTypeMediaRoom); 
			startActivity(intent);
		}    
		
		
	}
	
	
}
