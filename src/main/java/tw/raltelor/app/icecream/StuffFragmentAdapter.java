/*
 * Feeds the pager one StuffFragment per image URL of the item, and each page gets the same item
 * together with its own index.
 */
package tw.raltelor.app.icecream;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalladex.api.datastructure.StuffsInfoDetail;

import java.util.List;

public class StuffFragmentAdapter extends FragmentPagerAdapter {
	private int mCount;
	private List<String> mlist_url;
	private Context mContext;
	StuffsInfoDetail mStuffsInfoDetail;
	/**
	 * The page count is captured once here. For example, 3 URLs give positions 0, 1 and 2, and
	 * later changes to the list do not change the count.
	 */
	public StuffFragmentAdapter(FragmentManager fm,Context pContext,StuffsInfoDetail pStuffsInfoDetail) {
		super(fm);
		mContext = pContext;
		mStuffsInfoDetail = pStuffsInfoDetail;
		mlist_url = pStuffsInfoDetail.images;
		mCount = mlist_url.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment for the position. FragmentPagerAdapter calls this only when its
		// FragmentManager has no fragment for that position yet.
		return StuffFragment.newInstance(mContext, mStuffsInfoDetail, position);
	}

	@Override
	public int getCount() {
		return mCount;
	}
}
