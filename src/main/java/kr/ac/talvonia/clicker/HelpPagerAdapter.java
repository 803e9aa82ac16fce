/*
 * Supplies the help pages to a ViewPager: getItem builds a new Help1 to Help7 fragment for
 * positions 0 to 6, and getCount keeps the pager inside that range.
 */
package kr.ac.talvonia.clicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HelpPagerAdapter extends FragmentPagerAdapter{

	public HelpPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		
		Fragment fragment = null; 
		switch(index){
		case 0:
			fragment = new Help1();
			break;
		case 1:
			
			fragment = new Help2();
			break;
		case 2:
			
			fragment = new Help3();
			break;
		case 3:
			
			fragment = new Help4();
			break;
		case 4:
			
			fragment = new Help5();
			break;
		case 5:
			
			fragment = new Help6();
			break;
		case 6:
			
			fragment = new Help7();
			break;
		// Any other index yields null; with getCount fixed at 7 the pager does not request one.
		default:
			break;
				
		}
		
		return fragment;
	}

	@Override
	public int getCount() {
		return 7;
	}

}
