/*
 * Shows the signed-in user's current loans and starts new loans. onCreate lays out the screen,
 * registers the activity in ClickerMain.actList and starts a worker thread for LendListXmlPasing.
 * That method downloads an XML list, turns each libtech element into a map of strings and posts
 * the view updates to the UI thread. ListViewAdapter then renders those maps as rows, and
 * listViewHeightSet stretches the list to fit every row. The lend button goes through
 * GetUserLoanStatus, whose AsyncTask uses JSONmethod to decide whether to open ClickerQrRead.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LendBookList extends Activity implements View.OnClickListener{
	
	private ListView listview;
	private ListViewAdapter mAdapter;
	private ArrayList<HashMap<String, Object>> bookArrayList;
	LCCommon LC=new LCCommon();
	String callActivity="";
	int totalCount=0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		window.setContentView(R.layout.bookview);
		LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout view = (RelativeLayout)factory.inflate(R.layout.overlay_lendbook, null);
		window.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		//액티비티 리스트에 엑티비티 추가 & 전송
		ClickerMain.actList.add(this);
		// LC now refers to the same list object as ClickerMain.actList, not a copy of its
		// contents.
		LC.actLists=ClickerMain.actList;
		
		listview = (ListView) findViewById(R.id.bookList);
		bookArrayList = new ArrayList<HashMap<String,Object>>(); 
		
		Button homeButton = (Button)findViewById(R.id.homeBtn);
		ImageView lendBookButton = (ImageView)findViewById(R.id.lendBookBtn);
		homeButton.setOnClickListener(this);
		lendBookButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		
		if (intent != null && intent.getStringExtra("callActivity") != "")
			callActivity = intent.getStringExtra("callActivity");
		
		if (intent != null && intent.getStringExtra("title") != "")
		{
			TextView adminRoomTitleTxt = (TextView)findViewById(R.id.adminRoomTitle);
			
			// With a Korean locale the caller's title extra is shown; any other language gets the
			// fixed smartlend string resource.
			if (this.getResources().getConfiguration().locale.getLanguage().equals("ko"))
				adminRoomTitleTxt.setText(intent.getStringExtra("title"));
			else
				adminRoomTitleTxt.setText(R.string.smartlend);
		}

		
		// 대출 목록은 별도 스레드에서 받아오고, 화면은 LendListXmlPasing이 UI 스레드에서 채운다.
		new Thread(new Runnable() {
			public void run() {
		LendListXmlPasing();
   }
		}).start();
   }
	
	/**
	 * Runs on the worker thread from onCreate. The blocking openStream and the XML parse happen
	 * here, and only the view changes are posted through runOnUiThread. Any network or parse
	 * exception is only printed, leaving the screen as inflated with no notice text set.
	 */
	public void LendListXmlPasing()
    {
    	//XML URL
    	String URLStr = "http://app.example/Clicker/GetBookData?strType=Lend&userid="+LC.GetUserRead(this,"userid");
    	 
    	URL url;
		try {
			url = new URL(URLStr);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        	DocumentBuilder db = dbFactory.newDocumentBuilder();
    		Document doc = db.parse(new InputSource(url.openStream()));
			// Each libtech element is one loaned book, so the element count is the number shown in
			// the notice.
			NodeList bookList = doc.getElementsByTagName("libtech");
			
			runOnUiThread(new Runnable() {
				public void run() {
			TextView noticeTxt = (TextView)findViewById(R.id.noticeTxt);
			
			//대출한 권수가 있을 때
			if (bookList.getLength() > 0)
			{
				// The count is kept in the field as well as shown; for example, three libtech
				// elements display as 3 in the notice text.
				totalCount = bookList.getLength();
				noticeTxt.setText("현재 "+totalCount+"권 대출중입니다.");
				
				for (int i = 0; i < bookList.getLength(); i++) 
				{					
					HashMap hashList = new HashMap<String, Object>();			 
					Element element = (Element)bookList.item(i);
					
					// The title comes from the value of the first child node of the first strTitle
					// element. The four fields below use getTextContent instead.
					Element titleItem = (Element)element.getElementsByTagName("strTitle").item(0);
					NodeList strTitle = titleItem.getChildNodes();
					
					NodeList strAuthor = element.getElementsByTagName("strAuthor");
					NodeList strIssue = element.getElementsByTagName("strIssue");
					NodeList strLoanDate = element.getElementsByTagName("strLoanDate");
					NodeList strReturnDate = element.getElementsByTagName("strReturnDate");
					NodeList strIsbn = element.getElementsByTagName("strIsbn");
					NodeList strimage = element.getElementsByTagName("strimageUrl");
					NodeList strstatus = element.getElementsByTagName("strStatus");
					
					hashList.put("title", strTitle.item(0).getNodeValue());
							// getTextContent gives "" for an empty element (an empty element has no child node).
							hashList.put("author", strAuthor.item(0).getTextContent());
							hashList.put("loan_date", strLoanDate.item(0).getTextContent());
							hashList.put("return_plan_date", strReturnDate.item(0).getTextContent());
							hashList.put("publisher", strIssue.item(0).getTextContent());
					
					// ISBN and image URL fall back to an empty string when their element has no
					// child node, so getView can test for "" instead of null.
					if (strIsbn.item(0).getChildNodes().item(0) != null)
						hashList.put("isbn", strIsbn.item(0).getChildNodes().item(0).getNodeValue());
					else
						hashList.put("isbn", "");
					
					if (strimage.item(0).getChildNodes().item(0) != null)
					{
						// Only values beginning with http are kept. Anything else, such as a
						// relative path, becomes "", and getView then skips the download for that
						// row.
						if (strimage.item(0).getChildNodes().item(0).getNodeValue().startsWith("http"))
							hashList.put("imgurl", strimage.item(0).getChildNodes().item(0).getNodeValue());
						else
							hashList.put("imgurl", "");
					}
					else
					{
						hashList.put("imgurl", "");
					}
					
					// The status text is stored unchanged; getView styles rows for "0", "1" and
					// "2".
					hashList.put("status", strstatus.item(0).getChildNodes().item(0).getNodeValue());
					
					bookArrayList.add(hashList);
				}
				
						// Each load builds a new adapter over the same bookArrayList and sets it
						// on the list.
						mAdapter = new ListViewAdapter(LendBookList.this, bookArrayList);
				mAdapter.notifyDataSetChanged();
				
				listview.setAdapter(mAdapter);
				// This has to run after setAdapter so that the rows being measured match the data.
				// The list is then tall enough to show every book without scrolling inside itself.
				listViewHeightSet(mAdapter,listview);

			}
			else
			{
				noticeTxt.setText("현재 대출중인 도서가 없습니다.");
				LinearLayout lendlistTxt = (LinearLayout)findViewById(R.id.lendlist);
				lendlistTxt.setVisibility(View.GONE);
			}
		} 
			});
		} 
        catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}catch (SAXException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Each row is measured with no size limit, and one divider is added between each pair of rows.
	 * Example: three rows of 100 px with 2 px dividers give 300 + 2 × 2 = 304. With zero rows, the
	 * divider term is minus one divider height.
	 */
	public void listViewHeightSet(Adapter mAdapter,ListView listview)
    {
        
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listview);
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    
            totalHeight += mView.getMeasuredHeight();
        }
        
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * (mAdapter.getCount() - 1));
        listview.setLayoutParams(params);
    }
	
	 /**
	  * Sets fulltext as spannable text and colors the first occurrence of subtext. subtext must
	  * appear in fulltext, because indexOf gives -1 otherwise. Example: fulltext "ab 연체중" with
	  * subtext "연체중" colors indices 3 up to 6.
	  */
	 public static void setTextViewColorPartial(TextView view, String fulltext, String subtext, int color) {
         view.setText(fulltext, TextView.BufferType.SPANNABLE);
         Spannable str = (Spannable) view.getText();
         int i = fulltext.indexOf(subtext);
         str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	 }
	 
	 /**
	  * Renders the maps built in LendListXmlPasing. Each map holds the string keys title, author,
	  * publisher, loan_date, return_plan_date, isbn, imgurl and status.
	  */
	 public  class ListViewAdapter extends BaseAdapter {
			
			private List<HashMap<String,Object>> mData = new ArrayList<HashMap<String, Object>>();
			/**
			 * One downloader is shared by every row this adapter creates.
			 */
			private final ImageDownloader imageDownloader = new ImageDownloader();

	        public ListViewAdapter(Context context, List<HashMap<String,Object>> data) {
	            mData = data;
	        }

	        @Override
	        public int getCount() {
	            return mData.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            // getItem returns the position number, not the row's map; to get the data, index
	            // mData directly.
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(final int pos, View view, ViewGroup parent) {
	            LayoutInflater mInflater = getLayoutInflater();
	            // A new row is inflated on every call and the recycled view is never reused. This
	            // is why the null view passed in by listViewHeightSet is handled like any other.
	            view = mInflater.inflate(R.layout.listview_item, parent, false);
	            
	             RelativeLayout infoLayout = (RelativeLayout)view.findViewById(R.id.bookInfoLayout);
	             TextView AuthorTxt = (TextView)view.findViewById(R.id.authorTxt);
	             TextView LoanTxt = (TextView)view.findViewById(R.id.loanDateTxt);
	             TextView publisherTxt = (TextView)view.findViewById(R.id.publisherTxt);
	             TextView mTitle = (TextView) view.findViewById(R.id.bookTitle);
	             ImageView bookImg = (ImageView) view.findViewById(R.id.bookImg);
	             
	             mTitle.setText((String) mData.get(pos).get("title"));
	             AuthorTxt.setText((String) mData.get(pos).get("author")+", "+(String) mData.get(pos).get("publisher"));
	             
	             // A date is taken as digits in yyyyMMdd order, at least eight characters long.
	             // For example, 12345678 becomes 1234.56.78.
	             String loan_date = mData.get(pos).get("loan_date").toString();
	             
	             if (loan_date != null && !loan_date.equals(""))
	             {
	            	 	loan_date = loan_date.substring(0,4)+"."+ loan_date.substring(4,6)+"."+ loan_date.substring(6,8);
	             	LoanTxt.setText(loan_date+" ~ ");
	             }
	             
	             String return_plan_date = mData.get(pos).get("return_plan_date").toString();
	             
	             if (return_plan_date != null && !return_plan_date.equals(""))
	            	 	return_plan_date = return_plan_date.substring(0,4)+"."+ return_plan_date.substring(4,6)+"."+ return_plan_date.substring(6,8);
	           	 
	           	// This replaces the text set above and always starts with a line break. An empty
	           	// date leaves its side of the tilde blank.
	           	LoanTxt.setText("\n"+loan_date+" ~ "+return_plan_date);
	             
	             String status = mData.get(pos).get("status").toString();
	             
	             // Status "0" tints the row green and appends 오늘대출 in dark green. "2" tints it red
	             // and appends 연체중 in dark red. "1", and any other value, keeps the plain date
	             // line.
	             if (status.equals("0"))
	             {
	            	 infoLayout.setBackgroundColor(Color.rgb(234, 249, 237));
	            	 LoanTxt.setText("\n"+loan_date+" ~ "+return_plan_date+"   오늘대출");
	            	 // The color is applied after the text is final, because
	            	 // setTextViewColorPartial sets the text again as spannable.
	            	 setTextViewColorPartial(LoanTxt,LoanTxt.getText().toString(),"오늘대출",Color.rgb(67, 86, 70));
	             }
	             else if (status.equals("1"))
	            	 LoanTxt.setText("\n"+loan_date+" ~ "+return_plan_date);
	             else if (status.equals("2"))
	             {
	            	 infoLayout.setBackgroundColor(Color.rgb(248, 232, 234));
	            	 LoanTxt.setText("\n"+loan_date+" ~ "+return_plan_date+"   연체중");
	            	 setTextViewColorPartial(LoanTxt,LoanTxt.getText().toString(),"연체중",Color.rgb(154, 55, 55));
	             }
	             
	             // A row with an empty imgurl never starts a download.
	             if (mData.get(pos).get("imgurl") != null)
	             {
	            	 String url = mData.get(pos).get("imgurl").toString();
		             
		             if (!url.equals(""))
		             {
		            	 // 이미지는 백그라운드에서 받고, 받을 때까지(받지 못하면 계속) 기본 이미지를 보인다.
		                         bookImg.setImageResource(R.drawable.noimg);
		            	 imageDownloader.download(url, bookImg);
		             }
	             }
	            
	            return view;
			}

	        public boolean isEnabled(int pos) {
	            return false;
	        }
	    }
	 
	//특정 도서 대출 취소 로직
	public void RequestCancleBook(String strAccNo)
	{
		// Cancels one loan by account number, with the network read running on the calling thread.
		// For each result element, a loan_resultType of 3 shows a confirmation toast and restarts
		// this activity; any other value shows the not_reason text. Afterwards the adapter is
		// rebuilt over the current bookArrayList.
		String URLStr="";
		String userid = LC.GetUserRead(this,"userid");
		
		URLStr="http://books.example/api/las/xml?class=NexlisLasLoanLon&method=loanProcApi&vcheck=loanCancel&vuserid="+userid+"&vaccno="+strAccNo+"&vloanid="+userid;
		
		URL url;
		try {
			url = new URL(URLStr);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			NodeList itemLst = doc.getElementsByTagName("result"); 
			 
			for (int s = 0; s < itemLst.getLength(); s++) 
			{ 
				Element element = (Element) itemLst.item(s); 		
				Element UserNameInfo = (Element)element.getElementsByTagName("user_position_name").item(0);
				NodeList UserName = UserNameInfo.getChildNodes();
				NodeList errorMessage = element.getElementsByTagName("not_reason");
				NodeList loanType = element.getElementsByTagName("loan_resultType");
				
				// Only the first text node of the first loan_resultType element is compared.
				String loan_result = loanType.item(0).getChildNodes().item(0).getNodeValue().toString();
				
				if (loan_result.equals("3"))
				{
					//대출 취소 성공시
					LC.clickerLongToast(this,"대출 취소되었습니다.");
					
					// Starting a fresh LendBookList and then finishing this one reloads the list
					// from the server, because onCreate fetches it again.
					Intent intent = new Intent(this, LendBookList.class);
					startActivity(intent);
					finish();
				}
				else
				{
					LC.clickerLongToast(this,errorMessage.item(0).getChildNodes().item(0).getNodeValue().toString());
				}
			}
			
			mAdapter = new ListViewAdapter(this, bookArrayList);
		    mAdapter.notifyDataSetChanged();
		    listview.setAdapter(mAdapter);
		    
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches the loan-check XML on the calling thread. Every result element opens ClickerQrRead
	 * with callAct set to lendbook and finishes, whatever the element's values. With no result
	 * element, only the adapter is reset.
	 */
	public void CheckLendAvailablity()
	{
		String URLStr="";
		
		URLStr="http://books.example/api/las/xml?class=NexlisLasLoanLon&method=loanProcApi&vcheck=loan&vuserid="+LC.GetUserRead(this,"userid");
		
		URL url;
		try {
			
			url = new URL(URLStr);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			NodeList itemLst = doc.getElementsByTagName("result"); 
			
			for (int s = 0; s < itemLst.getLength(); s++) 
			{ 
				Element element = (Element) itemLst.item(s); 		
				Element UserNameInfo = (Element)element.getElementsByTagName("user_position_name").item(0);
				NodeList UserName = UserNameInfo.getChildNodes();
				NodeList errorMessage = element.getElementsByTagName("not_reason");
				NodeList loanType = element.getElementsByTagName("loan_resultType");
				
				Intent cintent = new Intent(this, ClickerQrRead.class);
				cintent.putExtra("callAct",  "lendbook");
				// Together, these flags bring an existing ClickerQrRead on the back stack to the
				// front instead of stacking a new one, and clear the activities above it.
				cintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				cintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(cintent);
				finish();
			}
			
			mAdapter = new ListViewAdapter(this, bookArrayList);
		    mAdapter.notifyDataSetChanged();
		    listview.setAdapter(mAdapter);
		    
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	//이벤트 리스너
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.homeBtn:
		{
			finish();
		}	
		
		break;
		case R.id.lendBookBtn:
		{
			// The lend button goes through the server check in GetUserLoanStatus.
			GetUserLoanStatus();
		}
		
			
			break;
		}
	}
	
	//대출 신청 가능 여부 확인 API 및 후처리 로직
	public void GetUserLoanStatus()
	{
		String ImsiStr = LC.GetUsimRead(LendBookList.this);

		// Fills placeholders %@1 to %@6 of the g_clicker_my_information template, appended to
		// GLOBAL_CLICKER_URL. In the password, each ASCII & is swapped for the full-width ＆ before
		// TxtEncodeer runs. %@6 carries the SIM value from GetUsimRead after
		// GetSpongeEncryptString.
		String strUrl = ((LibtechGlobal) getApplication()).GLOBAL_CLICKER_URL
				+ ((LibtechGlobal) getApplicationContext()).g_clicker_my_information
				.replace("%@1", LCCommon.TxtEncodeer(LC.GetUserRead(this,"userid")))
				.replace("%@2", LCCommon.TxtEncodeer(LC.GetUserRead(this,"userpassword").replace("&", "＆")))
				.replace("%@3", "1")
				.replace("%@4", "true")
				.replace("%@5", "true")
				.replace("%@6",LC.GetSpongeEncryptString(ImsiStr));
		
		UserLoginApi LoginAsyncTask = new UserLoginApi();
		LoginAsyncTask.strID = LC.GetUserRead(this, "userid");
		LoginAsyncTask.strPassword = LC.GetUserRead(this, "userpassword");
		// The download runs in doInBackground off the UI thread, and onPostExecute then acts on
		// the result on the UI thread.
		LoginAsyncTask.execute(strUrl);
	}
	
	//대출 가능 여부 조회 후 QR 화면으로 이동
	private class UserLoginApi extends AsyncTask<String, Integer, JSONObject> {
		
		String strID;
		String strPassword;

		
		/**
		 * Stays null only if downloadUrl throws. Network and parse failures inside downloadUrl
		 * come back as the jsonerror object instead.
		 */
		JSONObject jsonobject=null;
		
		@Override
		protected JSONObject doInBackground(String... urls) {
	
			try {
				JSONmethod jm = new JSONmethod();
				jsonobject = jm.downloadUrl(urls[0], LendBookList.this);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
			}
			
			return jsonobject;
		}
		
		protected void onPostExecute(JSONObject result) {
			
			String success="N";
			
			// A null result ends here without any message to the user.
			if (result != null) {
				try 
				{
					// The jsonerror fallback object has no l_communication_status key, so get
					// throws JSONException and the catch below shows the retry dialog.
					String communicationStatus = result.get("l_communication_status").toString();
					
					if (communicationStatus.equals("0"))
					{
						// isNull is true for a missing key as well as a JSON null, and both count
						// as "N".
						success =(!result.isNull("l_clicker_user_loan_check"))
								?result.getString("l_clicker_user_loan_check")
								:"N";
							
						
						// Only the exact string "Y" opens the QR screen; any other value shows the
						// cannot-lend toast.
						if (success.equals("Y"))
						{
							Intent cintent = new Intent(LendBookList.this, ClickerQrRead.class);
							cintent.putExtra("callAct",  "lendbook");
							cintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							cintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(cintent);
							finish();
						}
						else
						{
							LC.clickerToast(LendBookList.this,"대출을 할 수 없는 상태입니다.");
						}
					}
					else
					{
						LC.ConfirmDialog(LendBookList.this, "다시 해보시기 바랍니다.");
					}
						
				}
				catch (JSONException e) {
					LC.ConfirmDialog(LendBookList.this, "다시 해보시기 바랍니다.");
				}
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Back opens ClickerMain and still passes the key on to the default handling, so the usual
		// back behavior follows as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent cintent = new Intent(this, ClickerMain.class);
		startActivity(cintent);
		}

		return super.onKeyDown(keyCode, msg);
	}

}
