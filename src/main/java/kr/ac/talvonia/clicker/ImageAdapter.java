/*
 * Supplies the cells of a grid of icon menus: for each position getView reads a key string from
 * the first constructor array, inflates the iconmenu_display layout, and fills in its title, a
 * hidden label holding the key, an icon and, for two keys, a badge count. The three constructor
 * arrays are parallel and indexed by the same position, and the first array's length sets how many
 * cells exist. The result of a SharedPreference lookup under "enterRow" can replace the key of one
 * cell, and the fields flag and mobile_boolean carry state from one getView call to the next. Each
 * built view is tagged with a position, and a recycled view is handed back unchanged only when its
 * tag matches the position asked for.
 */
package kr.ac.talvonia.clicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The host list or grid asks getCount for the number of cells, then calls getView for each
 * position it needs to show, passing back an old view as convertView when it has one to recycle.
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Used for three things in getView: getting the layout inflater, reading the current locale,
	 * and passing to the "enterRow" preference lookup.
	 */
	private Context context;
	/**
	 * One key per cell, such as "seat_true" or "locker_true"; the key picks which block in getView
	 * builds the cell, and the array's length is the cell count.
	 */
	private final String[] mobileValues_osboolean;
	/**
	 * Titles shown when the device language is "ko" or empty; needs an entry at every index the
	 * key array has, since getView reads both arrays at the same position.
	 */
	private final String[] mobileValues_os;
	/**
	 * Badge counts, read only for "schedule_true" and "lendbook_true" cells; an entry of "" or "0"
	 * means no badge is shown.
	 */
	private final String[] mobileValues_badge;
	/**
	 * Is 1 until the "enterRow" override has been applied once, then 2; nothing in this class sets
	 * it back to 1, so the override can happen at most once per adapter object.
	 */
	int flag=1;

	/**
	 * Its getSharedPreference call supplies the "enterRow" value that getView compares against the
	 * string "empty".
	 */
	SharedPreference share = new SharedPreference();
	LCCommon LC = new LCCommon();
	/**
	 * Key of the cell currently being built; it is a field, so it keeps the last key between
	 * calls, but each build assigns it before any block reads it.
	 */
	String mobile_boolean;

	/**
	 * Stores the given arrays as references without copying, so later changes the caller makes to
	 * them show up in cells built afterwards.
	 */
	public ImageAdapter(Context context, String[] mobileValues_osboolean, String[] mobileValues_os,String[] mobileValues_Badge) {
		this.context = context;
		this.mobileValues_osboolean = mobileValues_osboolean;
		this.mobileValues_os = mobileValues_os;
		this.mobileValues_badge = mobileValues_Badge;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is returned as it is only when it was built for this same position
		// (its tag); otherwise the cell is built anew for this position.
		if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {

			// The inflater is fetched again on every build rather than held in a field.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Fallback cell: if the key matches none of the blocks below, this empty View is what
			// gets tagged and returned, so an unknown key gives a blank cell rather than an error.
			View gridView = new View(context);

			// This lookup runs on every build, but its result only changes the outcome while flag
			// is still 1.
			String position_id = share.getSharedPreference(context, "enterRow");
			// a stored "enterRow" value overrides the first view built, which is then treated as position 4
			if( position_id.equals("empty") || flag!=1 ) {
				// Normal path: the key comes from the key array at the position the grid asked
				// for.
				mobile_boolean = mobileValues_osboolean[position];
			} else {
				// Override path: the preference value becomes the key, the position is forced to 4
				// and flag moves to 2; for example, if the lookup returns "locker_true" while
				// building position 0, the cell gets the locker icon, the title
				// mobileValues_os[4], the hidden label mobileValues_osboolean[4] and the tag 4, so
				// all three arrays must have at least five entries.
				mobile_boolean = position_id;
				position = 4;
				flag=2;
			}


			// The key blocks are separate ifs rather than else-ifs, but each compares an exact
			// string and no two blocks share a key, so at most one of them builds the view in a
			// given call.
			if (mobile_boolean.equals("seat_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				// The language code comes from the locale in the current resource configuration;
				// "ko" or an empty code selects the title from mobileValues_os, and any other code
				// selects a fixed string resource.
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.seat);
				}

				// this textview is genereally not shown in the page. it used to check that this icon menu will be disappeared in futrue or not value(divide by that "flag_disapper or not" - mobile_true, mobile_false)
				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				// The hidden label gets the key array's entry at the position in use, which after
				// the override is the entry at index 4, not the preference value that chose this
				// block.
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_1_1_pop_11);
			}

			// One block serves three keys: "media_true" and "media_sub1_true" get the same icon
			// and English title, while "media_sub2_true" gets its own.
			if (mobile_boolean.equals("media_true") || mobile_boolean.equals("media_sub1_true") ||  mobile_boolean.equals("media_sub2_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);

				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					// Only the English title differs by key here; under "ko" all three media keys
					// show their entry from mobileValues_os.
					if( mobile_boolean.equals("media_sub2_true") ) {
						textView.setText(R.string.infolounge);
					} else {
						textView.setText(R.string.multi);
					}
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);


				// The icon choice follows the same split as the English title: "media_sub2_true"
				// gets media2, the other two media keys share one drawable.
				if(  mobile_boolean.equals("media_sub2_true") ) {
					imageView.setImageResource(R.drawable.media2);
				} else {
					imageView.setImageResource(R.drawable.seat_2_1_pop_11);
				}

			}

			// Like the seat block, this and the blocks that follow differ only in the key they
			// match, the English string resource and the icon drawable.
			if (mobile_boolean.equals("study_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);

				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.study);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_3_1_pop_11);
			}

			if (mobile_boolean.equals("locker_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.locker);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_9_1_pop_11);
			}

			if (mobile_boolean.equals("carrel_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.carrel);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.carrel);
			}

			if (mobile_boolean.equals("idcard_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.idcard);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_7_1_pop_11);
			}
			
			// Because the test is an exact equals and not a prefix or suffix match,
			// "staff_idcard_true" runs only this block and never the "idcard_true" block above.
			if (mobile_boolean.equals("staff_idcard_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.staffIdCard);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.staffidcard);
			}

			// Same pattern as above: the title comes from mobileValues_os under "ko" or an empty
			// language, otherwise from the nfc resource.
			if (mobile_boolean.equals("nfc_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.nfc);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_8_1_pop_11);
			}

			// This is one of only two keys whose cell can also show a badge count from
			// mobileValues_badge.
			if (mobile_boolean.equals("schedule_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.schedule);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_13_1_pop_11);
				
				// The badge text view is filled and made visible only when the entry is neither
				// empty nor "0"; for example "3" shows "3", while "0" leaves the view's visibility
				// as the layout sets it.
				if(!mobileValues_badge[position].equals("") && !mobileValues_badge[position].equals("0") ) {
					TextView textViewBadgeCnt = (TextView) gridView
							.findViewById(R.id.badgeCountTxt);
					textViewBadgeCnt.setText(mobileValues_badge[position]);
					textViewBadgeCnt.setVisibility(TextView.VISIBLE);				}
			}

			if (mobile_boolean.equals("qrcode_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.qr);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_10_1_pop_11);
			}

			if (mobile_boolean.equals("homepage_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.libr);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_6_1_pop_11);
			}

			if (mobile_boolean.equals("attendance_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);

				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.lecture);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_12_1_pop_11);
			}

			if (mobile_boolean.equals("booking_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.booking);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_15_1_pop_11);
			}

			if (mobile_boolean.equals("mobile_money_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					// This key never reads mobileValues_os: under "ko" or an empty language it
					// shows a fixed Korean literal instead.
					textView.setText("모바일결제");
				} else {
					textView.setText(R.string.cyberPay);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_14_1_pop_11);
			}

			if (mobile_boolean.equals("push_true")) {
				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.msg);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.msg);
			}

			if (mobile_boolean.equals("myclicker_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					// The non-Korean title here is a literal string, not a string resource, so it
					// does not change with resource translations.
					textView.setText("MyClicker");
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.seat_4_1_pop_11);
			}

			if (mobile_boolean.equals("faq_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.faq);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.faq);
			}
			
			if (mobile_boolean.equals("beacon_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.beacon);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.beacon);
			}
			
			if (mobile_boolean.equals("wifi_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.wificonfirm);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.wifi);
			}
			
			if (mobile_boolean.equals("ebook_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.eContents);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.ebook);
			}
			
			if (mobile_boolean.equals("app_singin_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.appsignin);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.app_manage);
			}
			
			if (mobile_boolean.equals("timetable_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.timetable);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.titme_table);
			}
			
			// Second key with a badge; the badge test below matches the one used for
			// "schedule_true".
			if (mobile_boolean.equals("lendbook_true")) { 

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					textView.setText(mobileValues_os[position]);
				} else {
					textView.setText(R.string.smartlend);
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.lendbook);
				// Same rule as the schedule badge: an empty or "0" count leaves the badge as the
				// layout defines it.
				if(!mobileValues_badge[position].equals("") && !mobileValues_badge[position].equals("0") ) {
					TextView textViewBadgeCnt = (TextView) gridView
							.findViewById(R.id.badgeCountTxt);
					textViewBadgeCnt.setText(mobileValues_badge[position]);
					textViewBadgeCnt.setVisibility(TextView.VISIBLE);
				}
			}
			
			if (mobile_boolean.equals("aceme_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				String lang = context.getResources().getConfiguration().locale.getLanguage();

				if( lang.equals("ko") || lang.equals("") ) {
					// Both titles for this key are literals, and mobileValues_os is not read at
					// all.
					textView.setText("관리자기능");
				} else {
					textView.setText("Admin Function");
				}

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.aceme_admin);
			}
			
			if (mobile_boolean.equals("notice_true") ) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				
				// From here on the four keys ignore the language check and mobileValues_os, and
				// always take their title from a string resource.
				textView.setText(R.string.notice);

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.notice);
			}
			
			if (mobile_boolean.equals("newbook_true") ) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				textView.setText(R.string.newbook);

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.newbook);
			}
			
			if (mobile_boolean.equals("bestbook_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				textView.setText(R.string.bestbook);

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.bestbook);
			}
			
			if (mobile_boolean.equals("mustreadbook_true")) {

				gridView = inflater.inflate(R.layout.iconmenu_display, null);

				// set value into textview
				TextView textView = (TextView) gridView
						.findViewById(R.id.grid_item_title);
				textView.setText(R.string.mustreadbook);

				TextView textView_check_appear = (TextView) gridView
						.findViewById(R.id.grid_item_title_gone);
				textView_check_appear.setText(mobileValues_osboolean[position]);

				// set image based on selected text	
				ImageView imageView = (ImageView) gridView
						.findViewById(R.id.grid_item_image);
				imageView.setImageResource(R.drawable.mustreadbook);
			}

			// The tag holds the position after any override, so a view built under the override
			// carries 4, and the reuse test at the top then matches it only when the grid asks for
			// position 4.
			gridView.setTag(position);
			// The view is inflated with a null parent, so the grid attaches it itself once it is
			// returned.
			return gridView;
		} else {
			// A matching tag means this view was built for this position, so it is returned
			// without refilling its title, icon or badge.
			return convertView;
		}

	}


	@Override
	public int getCount() {
		// The count comes from the key array alone; the title and badge arrays are not checked
		// against it.
		return mobileValues_osboolean.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as a boxed Integer, not an entry from any of the arrays.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports the same id, 0.
		return 0;
	}

}
