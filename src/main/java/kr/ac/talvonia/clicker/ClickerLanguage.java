/*
 * Shows a list of nine languages with a check mark on the one stored under the "lancode"
 * preference, and switches the app's language when a row is tapped. onCreate reads the stored code
 * and makes exactly one check image visible; onClick treats every row the same way, passing a code
 * to LC.setLocale, saving that same code under "lancode" and starting ClickerMain, so the next
 * visit marks the chosen row. The codes written in onClick and compared in onCreate must stay
 * identical, such as "jp", "cn" and "il", or the check falls back to Korean. The home button only
 * finishes this screen.
 */
package kr.ac.talvonia.clicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ClickerLanguage extends Activity implements View.OnClickListener {
	// 각 나라별 버튼들에 대한 정의들.
	private LinearLayout korea, english, chinese, japanese, russia, germany,
			france, hebrew, thai;
	private ImageView check_ko, check_en, check_jp, check_cn, check_ru,
			check_de, check_fr, check_il, check_th;

	private Button homeBtn; // 전으로 가는 버튼

	SharedPreference share = new SharedPreference(); // 해당 설정값에 대해서 sharpreference로
														// 관리해준다.
	LCCommon LC = new LCCommon(); // 메뉴관련 및 언어설정에 대한 변수 정의(선언)

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 메뉴 언어 설정
		LC.MenuSetting(this);
		// 액티비티 리스트에 추가
		ClickerMain.actList.add(this);
		LC.actLists = ClickerMain.actList;

		korea = (LinearLayout) findViewById(R.id.koreanLayout);
		english = (LinearLayout) findViewById(R.id.englishLayout);
		japanese = (LinearLayout) findViewById(R.id.japaneseLayout);
		chinese = (LinearLayout) findViewById(R.id.chineseLayout);
		germany = (LinearLayout) findViewById(R.id.germanLayout);
		france = (LinearLayout) findViewById(R.id.franceLayout);
		hebrew = (LinearLayout) findViewById(R.id.ilLayout);
		russia = (LinearLayout) findViewById(R.id.rusiaLayout);
		thai = (LinearLayout) findViewById(R.id.thaiLayout);

		// Each check image pairs with one row; the ids use the same two-letter codes as the stored
		// preference except Korean, whose image id is check_kr while the stored code is "ko".
		check_ko = (ImageView) findViewById(R.id.check_kr);
		check_en = (ImageView) findViewById(R.id.check_en);
		check_jp = (ImageView) findViewById(R.id.check_jp);
		check_cn = (ImageView) findViewById(R.id.check_cn);
		check_de = (ImageView) findViewById(R.id.check_de);
		check_fr = (ImageView) findViewById(R.id.check_fr);
		check_il = (ImageView) findViewById(R.id.check_il);
		check_ru = (ImageView) findViewById(R.id.check_ru);
		check_th = (ImageView) findViewById(R.id.check_th);

		homeBtn = (Button) findViewById(R.id.homeBtn);

		// 각 나라별 버튼에 리스너를 등록한다
		korea.setOnClickListener(this);
		english.setOnClickListener(this);
		japanese.setOnClickListener(this);
		chinese.setOnClickListener(this);
		germany.setOnClickListener(this);
		france.setOnClickListener(this);
		hebrew.setOnClickListener(this);
		russia.setOnClickListener(this);
		thai.setOnClickListener(this);

		homeBtn.setOnClickListener(this);

		// 해당 설정값에 대해서 sharpreference로 관리해준다.
		String lanCode = share.getSharedPreference(this, "lancode");
		// Any value not matched below, including "ko", an empty string or an unknown code, shows
		// the Korean check; for example a stored "de" makes only check_de visible.
		if (lanCode.equals("en")) {
			// 체크 버튼을 보여준다. 각 나라별 체크된 부분에 대해서
			check_en.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("jp")) {
			check_jp.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("cn")) {
			check_cn.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("de")) {
			check_de.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("fr")) {
			check_fr.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("il")) {
			check_il.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("ru")) {
			check_ru.setVisibility(View.VISIBLE);
		} else if (lanCode.equals("th")) {
			check_th.setVisibility(View.VISIBLE);
		} else {
			check_ko.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Cases are keyed by the ids of the row layouts given this listener in onCreate; any other
		// id falls to default and does nothing.
		switch (v.getId()) {
		case R.id.koreanLayout:
			// 한국어
			LC.setLocale(ClickerLanguage.this, "ko");
			share.putSharedPreference(this, "lancode", "ko");
			// This activity is not finished after starting ClickerMain, so it stays in the back
			// stack and in actList.
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.englishLayout:
			// 영어
			LC.setLocale(ClickerLanguage.this, "en");
			share.putSharedPreference(this, "lancode", "en");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.japaneseLayout:
			// 일본어
			LC.setLocale(ClickerLanguage.this, "jp");
			share.putSharedPreference(this, "lancode", "jp");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.chineseLayout:
			// 중국어
			LC.setLocale(ClickerLanguage.this, "cn");
			share.putSharedPreference(this, "lancode", "cn");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.germanLayout:
			// 독일어
			LC.setLocale(ClickerLanguage.this, "de");
			share.putSharedPreference(this, "lancode", "de");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.franceLayout:
			// 프랑스어
			LC.setLocale(ClickerLanguage.this, "fr");
			share.putSharedPreference(this, "lancode", "fr");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.ilLayout:
			// 히브리어
			LC.setLocale(ClickerLanguage.this, "il");
			share.putSharedPreference(this, "lancode", "il");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.rusiaLayout:
			// 러시아어
			LC.setLocale(ClickerLanguage.this, "ru");
			share.putSharedPreference(this, "lancode", "ru");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		case R.id.thaiLayout:
			// 태국어
			LC.setLocale(ClickerLanguage.this, "th");
			share.putSharedPreference(this, "lancode", "th");
			startActivity(new Intent(ClickerLanguage.this, ClickerMain.class));
			break;
		// Only this button finishes the screen; the language rows leave it open.
		case R.id.homeBtn: // 이전 버튼 누른 경우
			finish(); // 이전으로 돌아가
			break;
		default:
			break;
		}
	}
}
