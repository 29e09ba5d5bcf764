/*
 * Supplies one AuctionGoodsContentFragment per image URL of a good, so the pager has as many pages
 * as the good has images.
 */
package tw.raltelor.app.icecream;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalladex.api.datastructure.AuctionGoodInfoDetail;

import java.util.List;

public class AuctionGoodsContentFragmentAdapter extends FragmentPagerAdapter {

	private AuctionGoodInfoDetail mAuctionGoodInfoDetail;
	private Context mContext;
	private List<String> mlist_url;
	private int mCount;

	public AuctionGoodsContentFragmentAdapter(FragmentManager fm, Context pContext, AuctionGoodInfoDetail pAuctionGoodInfoDetail) {
		super(fm);
		mContext = pContext;
		mAuctionGoodInfoDetail = pAuctionGoodInfoDetail;
		mlist_url = pAuctionGoodInfoDetail.images;
		// The count is fixed here, so getCount does not see later changes to the images list.
		mCount = mlist_url.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment exists yet for the position; each
		// call builds a new page.
		return AuctionGoodsContentFragment.newInstance(mContext, mAuctionGoodInfoDetail, position);
	}

	@Override
	public int getCount() {
		return mCount;
	}
}
