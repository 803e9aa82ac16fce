/*
 * Waits for an NFC tag while this screen is in front, turns the tag's id into a hex string and,
 * for a logged-in user, opens the seat-assignment web view with it. onCreate loads the stored user
 * id and password, hides the write controls, builds the pending intent and tag filter, and starts
 * the guide animations. onResume and onPause turn foreground dispatch on and off. Each tag then
 * arrives through onNewIntent, which converts the id and passes it to setNoteBody.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClickerNFCRead extends Activity {
    
	TextView nfcTitle;
	EditText mNote;
	private boolean mResumed = false;
    private boolean mWriteMode = false;
    NfcAdapter mNfcAdapter;
    String strTagUID="";
    
    String clickerUserID="";
    String clickerUserPW="";
    
    PendingIntent mNfcPendingIntent;
    IntentFilter[] mTagFilters;
    IntentFilter[] mNdefExchangeFilters;
    private static final String TAG = "CHECK!!";
	String Tag = "CHECK!";
	LoginDBAdapter loginDB;
	LCCommon LC = new LCCommon();
	SharedPreference share = new SharedPreference();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        mNfcAdapter =NfcAdapter.getDefaultAdapter(this);
        LC.MenuSetting(this);
		ClickerMain.actList.add(this);
		LC.actLists=ClickerMain.actList;
		
		Button homeBtn = (Button) findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ClickerNFCRead.this.finish();
			}
		});
		loginDB = new LoginDBAdapter(this);
		// Credentials come from the login database first; any value that is null or empty is
		// replaced by the one LCCommon reads for that key.
		clickerUserID = loginDB.SelectLoginData("l_user_id");
		clickerUserPW = loginDB.SelectLoginData("l_user_pw");
		if(clickerUserID==null || clickerUserID.equals(""))
		{
		    clickerUserID = LC.GetUserRead(this,"userid");
		}
		if(clickerUserPW==null || clickerUserPW.equals(""))
		{
		    clickerUserPW = LC.GetUserRead(this,"userpassword");
		}
	    Log.i(Tag,clickerUserID+"/ClickerNFCRead/");
		
	       nfcTitle = (TextView) findViewById(R.id.nfcTitle); 
	       nfcTitle.setText(R.string.nfcassignment);
		    Button buttonWrite = ((Button) findViewById(R.id.buttonWrite));
		    // This screen only reads, so the write button, read-only check box and note field are
		    // hidden.
		    buttonWrite.setVisibility(View.GONE);
		        
		    CheckBox mReadonly = (CheckBox) findViewById(R.id.checkBoxNfcReadonly);
		    mReadonly.setVisibility(View.GONE);
		    
		    mNote = (EditText) findViewById(R.id.note);
		    mNote.setVisibility(View.GONE); 
    	    
    	    // SINGLE_TOP makes each dispatched tag come back to this running instance through
    	    // onNewIntent instead of starting a new one.
    	    mNfcPendingIntent = PendingIntent.getActivity(this, 0,
    	            new Intent(this, ClickerNFCRead.this.getClass())
    	                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    	    // Intent filters for reading a note from a tag or exchanging over p2p.
    	    IntentFilter ndefDetected = new IntentFilter(
    	            NfcAdapter.ACTION_NDEF_DISCOVERED);
    	    try {
    	        ndefDetected.addDataType("*/*");
    	    } catch (IntentFilter.MalformedMimeTypeException e) { 
    	    }
    	    mNdefExchangeFilters = new IntentFilter[] { ndefDetected };
    	    
    	    ImageView mImageNfcGuide = (ImageView) findViewById(R.id.imagenfc);
    	    TextView mTextMessage = (TextView) findViewById(R.id.text_item_room_message);
    	    LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.text_item_room_message_layout);
    	    
    	    IntentFilter tagDetected = new IntentFilter(
    	            NfcAdapter.ACTION_TAG_DISCOVERED);
    	        // onResume passes mTagFilters, so foreground dispatch delivers every tag, with
    	        // or without an NDEF message, as TAG_DISCOVERED.
    	        mTagFilters = new IntentFilter[] { tagDetected };
    	        
    	    // Make guide text (nfc message) ----- 
    	    Animation anim = new AlphaAnimation(0.5f, 1.0f);
    	    // The alpha runs from 0.5 to 1.0 over 1000 ms and reverses forever, so the text and
    	    // its layout pulse together from one shared animation object.
    	    anim.setDuration(1000); //You can manage the blinking time with this parameter
    	    anim.setStartOffset(20);
    	    anim.setRepeatMode(Animation.REVERSE);
    	    anim.setRepeatCount(Animation.INFINITE);
    	    mTextMessage.startAnimation(anim);
    	    mLinearLayout.startAnimation(anim);
    	    
    	    // Make guide image (nfc image) -----
    	    TranslateAnimation translate = new TranslateAnimation(
        	    		  Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
        	    		  Animation.ABSOLUTE, 60.0f, Animation.ABSOLUTE, -100.0f
        	    		);
    	     
            // The guide image moves from 60 px below its place to 100 px above it, with x
            // unchanged, over 1500 ms, back and forth forever.
            translate.setDuration(1500);
            translate.reset();
            translate.setFillAfter(true);
    	    translate.setRepeatMode(Animation.REVERSE);
    	    translate.setRepeatCount(Animation.INFINITE);
            mImageNfcGuide.clearAnimation();
            mImageNfcGuide.startAnimation(translate); 
    	    
            // Sets the iconUpdate preference to true each time this screen is created.
            share.putSharedPreference(ClickerNFCRead.this,"iconUpdate","true");
    }
    
    // Forground Setting
    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        // Foreground dispatch may only be enabled while the activity is resumed, and every enable
        // here is paired with the disable in onPause.
        mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mTagFilters, null);
    }
    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        mNfcAdapter.disableForegroundDispatch(this);
    }
 
    @Override
    protected void onNewIntent(Intent intent) {
    	// Each tag gives feedback through LCCommon's SoundChange before its id is read.
    	LC.SoundChange(this, "진동");
    	
        Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        byte[] tagID = tagFromIntent.getId();	
        String strTagUID = ByteArrayToHexString(tagID);
        setNoteBody(strTagUID);
        //** 여기까지 태그 UID  생성
    }
	   private String ByteArrayToHexString(byte[] inarray) {
		   int i, j, in;
		   String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7",
				            "8", "9", "A", "B", "C", "D", "E", "F" };
		   String out= "";
		   // Each byte becomes two uppercase hex digits, high nibble first; e.g. bytes 0x04 and
		   // 0xA1 give in = 4 and then 161, producing "04A1".
		   for (j = 0; j < inarray.length; ++j) {
		       in = (int) inarray[j] & 0xff;
		       i = (in >> 4) & 0x0f;
		       out += hex[i];
		       i = in & 0x0f;
		       out += hex[i];
		   }
		return out;
		}

    private void setNoteBody(String strTagUID) {
        String strLibraryUserID = clickerUserID;
        String strLibraryUserPW = clickerUserPW;
        String clickerUrl = ((LibtechGlobal)getApplication()).GLOBAL_CLICKER_URL;
        
        // Both id and password must be non-empty to pass the tag UID to ClickerWebView in the
        // nfctaguid extra; otherwise a toast is shown and ClickerMain opens.
        if(!strLibraryUserID.equals("") && !strLibraryUserPW.equals("")) {
            Intent i = new Intent(this, ClickerWebView.class);
            i.putExtra("searchpoint",LC.ClickerTypeReadingNFC);
            i.putExtra("customtitle","NFC 좌석배정");
            i.putExtra("nfctaguid",strTagUID);
            // With SINGLE_TOP, a ClickerWebView already at the top of its task receives this
            // intent instead of a second copy being stacked.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        } else {
			LC.clickerToast(ClickerNFCRead.this,"로그인된 이용자만 이용할 수 있습니다.");
            Intent intent = new Intent(ClickerNFCRead.this, ClickerMain.class); startActivity(intent); 
        }
    	
	    Editable text = mNote.getText();
	    text.clear();
	    text.append("aaa");
    }
}
