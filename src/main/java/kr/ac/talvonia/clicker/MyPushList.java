/*
 * Lists the push messages stored on the device through DBAdapter and lets the user delete one
 * message, or all of them, after confirming in a NewClickerDialog. ReadPushList reloads mylist
 * from GetPushData and sets a new PushListAdapter over it. Every delete is followed by that
 * reload, so the list on screen follows the database. The database handle opened in onCreate is
 * closed in onDestroy.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 나의 푸쉬목록 : 단말기에 저장된 푸쉬 메세지 (최신순), 한건 삭제 / 전체 삭제
 */
public class MyPushList extends Activity implements View.OnClickListener {
	private ListView listview;
	/**
	 * Rows in the order GetPushData returns them. The adapter and the item-click handler both
	 * index into it by position, and only ReadPushList replaces it.
	 */
	private ArrayList<MyPushTableClass> mylist;
	private DBAdapter mdb;
	/**
	 * Holds the dialog built last, so that its negative button can cancel it.
	 */
	private NewClickerDialog ShowAlert;

	LCCommon LC = new LCCommon();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LC.MenuSetting(this);

		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		mdb = new DBAdapter(this);

		listview = (ListView) findViewById(R.id.pushList);
		((Button) findViewById(R.id.homeBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.allDeleteBtn)).setOnClickListener(this);

		// 한건 누르면 삭제할지 묻는다.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position is captured as final, so the confirm button deletes the row that was
			// tapped. That row's database id is read from mylist when the button is pressed.
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ShowAlert = new NewClickerDialog.Builder(MyPushList.this)
				.setTitle("선택한 메세지를 삭제하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mdb.deletePushDate(mylist.get(position).GetID());
						// Reloads after the delete so that list positions line up with the
						// database rows again.
						ReadPushList();
					}
				})
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ShowAlert.cancel();
					}
				})
				.create();
				ShowAlert.show();
			}
		});

		// The first load runs after the listeners are set, so the list is clickable as soon as it
		// appears.
		ReadPushList();
	}

	private void ReadPushList() {
		mylist = mdb.GetPushData();
		// Setting a new adapter makes the ListView read mylist again from the start, including
		// when the list is empty after a full delete.
		listview.setAdapter(new PushListAdapter());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.homeBtn) {
			finish();
		} else if (v.getId() == R.id.allDeleteBtn) {
			ShowAlert = new NewClickerDialog.Builder(MyPushList.this)
			.setTitle("모든 메세지를 삭제하시겠습니까?")
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mdb.alldeletePushDate();
					ReadPushList();
				}
			})
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ShowAlert.cancel();
				}
			})
			.create();
			ShowAlert.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the database handle before the activity is torn down; no code here uses mdb after
		// this point.
		mdb.dbClose();
		super.onDestroy();
	}

	private class PushListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id. Deletes use GetID from the row object
			// instead, so they do not depend on this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated anew and then filled with the message's date, title and message
			// text.
			View view = getLayoutInflater().inflate(R.layout.mypushlist_item, parent, false);
			((TextView) view.findViewById(R.id.pushDate)).setText(mylist.get(position).GetDate());
			((TextView) view.findViewById(R.id.pushTitle)).setText(mylist.get(position).GetTitle());
			((TextView) view.findViewById(R.id.pushMessage)).setText(mylist.get(position).GetMessage());
			return view;
		}
	}
}
