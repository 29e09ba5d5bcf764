/*
 * Adapter that shows one auction list in one of three modes, picked by the Type string "Ask",
 * "Cart" or "Deal", with an optional advertisement banner as the first row. getView inflates a row
 * or reuses one, keeps its child views in a ViewHolder, sets which labels and buttons are visible,
 * and attaches click handlers for that row's position. The handlers call static AuctionController
 * methods and read its static code and ERR_MSG fields right after each call. Screen changes
 * replace the content of AuctionActivityGroup.group, and a successful account or payment
 * submission clears the list and asks the hosting AuctionListViewActivity to refresh.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.api.AuctionController;
import com.jalladex.api.datastructure.AuctionAskInfo;
import com.jalladex.api.datastructure.AuctionCartInfo;
import com.jalladex.api.datastructure.AuctionGoodInfoDetail;
import com.jalladex.api.datastructure.AuctionListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.raltelor.app.icecream.AuctionActivityGroup;
import tw.raltelor.app.icecream.AuctionListViewActivity;
import tw.raltelor.app.icecream.AuctionSetBidActivity;
import tw.raltelor.app.icecream.AuctionTalkActivity;
import tw.raltelor.app.icecream.R;

/**
 * The adapter keeps a reference to the AuctionListInfo the caller passed in, so removals and
 * clears made by the buttons change that same object.
 */
public class AuctionListContentAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Static and shared by all instances; each constructor overwrites it with the inflater of the
	 * newest activity.
	 */
	private static LayoutInflater inflater = null;

	private AuctionListInfo mAuctionListInfo;
	/**
	 * Points at the holder of the row currently being bound and is reassigned on every getView
	 * call, so it is only meaningful inside that call.
	 */
	ViewHolder pViewHolder;
	StateListDrawable states;
	private ImageLoader mImageLoader;
	/**
	 * When true, position 0 is the banner row; getCount does not add a row for it, so the banner
	 * takes the place of data item 0.
	 */
	private boolean mAdMode;
	/**
	 * The loading drawable stands in while an image loads, when the URI is empty and when loading
	 * fails; results are cached in memory and on disk.
	 */
	private DisplayImageOptions options;


	public AuctionListContentAdapter(Activity a, AuctionListInfo pAuctionListInfo, boolean bAdMode, ImageLoader pImageLoader) {
		activity = a;
		mAuctionListInfo = pAuctionListInfo;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = pImageLoader;
		mAdMode = bAdMode;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading)
				.showImageOnFail(R.drawable.loading)
				.cacheInMemory()
				.cacheOnDisc()
				.build();
	}

	/**
	 * Returns the size of the list that matches Type; any other Type gives 0, which shows an empty
	 * list.
	 */
	public int getCount() {
		if (mAuctionListInfo.Type.equals("Ask"))
		{
			return mAuctionListInfo.mAuctionAskInfo.size();
		}
		else if (mAuctionListInfo.Type.equals("Cart"))
		{
			return mAuctionListInfo.mAuctionCartInfo.size();
		}
		else if (mAuctionListInfo.Type.equals("Deal"))
		{
			return mAuctionListInfo.mAuctionDealInfo.size();
		}
		return 0;
	}

	/**
	 * Returns the boxed position rather than a data record, so code that needs the record must
	 * index the list itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types keep banner rows and item rows in separate recycling pools, so the
	 * convertView handed to getView always has the layout that matches its row.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * For example, with mAdMode true, position 0 gives 1 and position 3 gives 0; with mAdMode
	 * false every position gives 0.
	 */
	public int getItemViewType(int position) {
		return (mAdMode && position == 0) ? 1 : 0;
	}

	/**
	 * Holds the child views looked up once per inflated row and is stored as that row's tag, so
	 * recycled rows skip findViewById.
	 */
	static class ViewHolder {
		Button btn_view;
		Button btn_fix;
		Button btn_donotfix;
		Button btn_contact;
		Button btn_account;
		Button btn_remove;
		Button btn_pay;
		TextView log;
		TextView name;
		TextView price_str;
		ImageButton btn_smile;
		ImageView image;
		TextView status_content;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		if (mAdMode && position == 0)
		{
			// The banner is inflated once and never bound to data; a recycled banner view is
			// returned unchanged.
			if (vi == null)
				vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
		}
		else
		{
			if (vi == null)
			{
				// Passing parent with false lets the parent supply layout parameters without
				// attaching the view; the ListView attaches it later.
				vi = inflater.inflate(R.layout.theme_auction_list_item_template, parent, false);
				pViewHolder = new ViewHolder();

				pViewHolder.name = (TextView) vi.findViewById(R.id.name);
				pViewHolder.image = (ImageView) vi.findViewById(R.id.image);
				pViewHolder.status_content = (TextView)vi.findViewById(R.id.status_content);
				pViewHolder.log = (TextView) vi.findViewById(R.id.log);
				pViewHolder.price_str = (TextView) vi.findViewById(R.id.price_str);

				pViewHolder.btn_view = (Button) vi.findViewById(R.id.btn_view);
				pViewHolder.btn_fix = (Button) vi.findViewById(R.id.btn_fix);
				pViewHolder.btn_donotfix = (Button) vi.findViewById(R.id.btn_donotfix);
				pViewHolder.btn_contact = (Button) vi.findViewById(R.id.btn_contact);
				pViewHolder.btn_account = (Button) vi.findViewById(R.id.btn_account);
				pViewHolder.btn_remove = (Button) vi.findViewById(R.id.btn_remove);
				pViewHolder.btn_pay = (Button) vi.findViewById(R.id.btn_pay);
				pViewHolder.btn_smile = (ImageButton) vi.findViewById(R.id.btn_smile);

				// These visibilities are set only when a row is first inflated. Deal rows hide
				// every button once and never show them again, and Cart rows hide log; Ask and
				// Cart rows set their button visibility again on every bind below.
				if (!mAuctionListInfo.Type.equals("Ask"))
				{
					if (mAuctionListInfo.Type.equals("Cart"))
					{
						pViewHolder.log.setVisibility(View.GONE);
					}
					else if (mAuctionListInfo.Type.equals("Deal"))
					{
						pViewHolder.log.setVisibility(View.VISIBLE);
						pViewHolder.price_str.setVisibility(View.VISIBLE);
						pViewHolder.btn_view.setVisibility(View.GONE);
						pViewHolder.btn_fix.setVisibility(View.GONE);
						pViewHolder.btn_donotfix.setVisibility(View.GONE);
						pViewHolder.btn_contact.setVisibility(View.GONE);
						pViewHolder.btn_account.setVisibility(View.GONE);
						pViewHolder.btn_remove.setVisibility(View.GONE);
						pViewHolder.btn_pay.setVisibility(View.GONE);
						pViewHolder.btn_smile.setVisibility(View.GONE);
					}
				}
				vi.setTag(pViewHolder);
			}
			else
			{
				pViewHolder = (ViewHolder) vi.getTag();
			}

			// A new drawable is built on every bind: pressed or focused shows the hover gradient,
			// otherwise white. The empty state set comes last because StateListDrawable uses the
			// first entry that matches, and an empty set matches any state.
			states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_pressed},
					activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
			states.addState(new int[] {android.R.attr.state_focused},
					activity.getResources().getDrawable(R.drawable.gradient_bg_hover));
			states.addState(new int[] { },
					activity.getResources().getDrawable(R.drawable.gradient_bg_white));
			vi.setBackgroundDrawable(states);

			if (mAuctionListInfo.Type.equals("Ask"))
			{
				pViewHolder.name.setText(mAuctionListInfo.mAuctionAskInfo.get(position).name);
				mImageLoader.displayImage(mAuctionListInfo.mAuctionAskInfo.get(position).image, pViewHolder.image, options);
				pViewHolder.status_content.setText(mAuctionListInfo.mAuctionAskInfo.get(position).status);

				pViewHolder.price_str.setText(mAuctionListInfo.mAuctionAskInfo.get(position).price_str);
				// The "#contact#" placeholder price hides the price text and shows the smile
				// button, which opens the talk screen.
				if (mAuctionListInfo.mAuctionAskInfo.get(position).price_str.equals("#contact#"))
				{
					pViewHolder.btn_smile.setVisibility(View.VISIBLE);
					pViewHolder.price_str.setVisibility(View.GONE);
				}
				else
				{
					pViewHolder.btn_smile.setVisibility(View.GONE);
					pViewHolder.price_str.setVisibility(View.VISIBLE);
				}

				// With no actions, the log text replaces the buttons; otherwise each button is
				// shown only if its action is in the set. btn_remove and btn_pay are not set here,
				// so Ask rows keep the layout's visibility for them.
				if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.size() == 0)
				{
					pViewHolder.log.setVisibility(View.VISIBLE);
					pViewHolder.btn_view.setVisibility(View.GONE);
					pViewHolder.btn_fix.setVisibility(View.GONE);
					pViewHolder.btn_donotfix.setVisibility(View.GONE);
					pViewHolder.btn_contact.setVisibility(View.GONE);
					pViewHolder.btn_account.setVisibility(View.GONE);
				}
				else
				{
					pViewHolder.log.setVisibility(View.GONE);
					if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.contains(AuctionAskInfo.AskActions.view))
					{
						pViewHolder.btn_view.setVisibility(View.VISIBLE);
					}
					else
					{
						pViewHolder.btn_view.setVisibility(View.GONE);
					}
					if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.contains(AuctionAskInfo.AskActions.fix))
					{
						pViewHolder.btn_fix.setVisibility(View.VISIBLE);
					}
					else
					{
						pViewHolder.btn_fix.setVisibility(View.GONE);
					}
					if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.contains(AuctionAskInfo.AskActions.donotfix))
					{
						pViewHolder.btn_donotfix.setVisibility(View.VISIBLE);
					}
					else
					{
						pViewHolder.btn_donotfix.setVisibility(View.GONE);
					}
					if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.contains(AuctionAskInfo.AskActions.contact))
					{
						pViewHolder.btn_contact.setVisibility(View.VISIBLE);
					}
					else
					{
						pViewHolder.btn_contact.setVisibility(View.GONE);
					}
					if (mAuctionListInfo.mAuctionAskInfo.get(position).actions.contains(AuctionAskInfo.AskActions.account))
					{
						pViewHolder.btn_account.setVisibility(View.VISIBLE);
					}
					else
					{
						pViewHolder.btn_account.setVisibility(View.GONE);
					}
				}
			}
			else if (mAuctionListInfo.Type.equals("Cart"))
			{
				pViewHolder.name.setText(mAuctionListInfo.mAuctionCartInfo.get(position).name);
				mImageLoader.displayImage(mAuctionListInfo.mAuctionCartInfo.get(position).image, pViewHolder.image, options);

				// Replace the close-time placeholder with the remaining time
				if (mAuctionListInfo.mAuctionCartInfo.get(position).status.equals("尚有#close_time#"))
				{
					// close_time must match this pattern and is read in the device's default time
					// zone.
					SimpleDateFormat pSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String strStatus = "";
					try {
						Date pDateClose = pSimpleDateFormat.parse(mAuctionListInfo.mAuctionCartInfo.get(position).close_time);
						Date pDateNow = new Date();
						// Example: a close time 2 h 5 min 7 s away gives pSec = 7507, iHour = 2,
						// iMinute = (7507 - 7200) / 60 = 5, iSec = 7507 % 60 = 7. Integer division
						// truncates toward zero, so a close time 90 s in the past gives 0, -1 and
						// -30.
						Long pSec = (pDateClose.getTime() - pDateNow.getTime()) / 1000;
						int iHour = (int)(pSec/3600);
						int iMinute = (int)((pSec-(iHour*3600))/60);
						int iSec = (int)(pSec%60);
						strStatus = String.format("尚有%d時%d分%d秒", iHour, iMinute, iSec);
					}
					catch (ParseException e) {
						// If parsing fails, strStatus stays empty and the status field is shown
						// blank.
						e.printStackTrace();
					}
					pViewHolder.status_content.setText(strStatus);
				}
				else
				{
					// Any other status is shown exactly as received.
					pViewHolder.status_content.setText(mAuctionListInfo.mAuctionCartInfo.get(position).status);
				}

				pViewHolder.price_str.setText(mAuctionListInfo.mAuctionCartInfo.get(position).price_str);
				// Each cart button is shown only when its action is in the row's action set.
				if (mAuctionListInfo.mAuctionCartInfo.get(position).actions.contains(AuctionCartInfo.CartActions.view))
				{
					pViewHolder.btn_view.setVisibility(View.VISIBLE);
				}
				else
				{
					pViewHolder.btn_view.setVisibility(View.GONE);
				}
				if (mAuctionListInfo.mAuctionCartInfo.get(position).actions.contains(AuctionCartInfo.CartActions.remove))
				{
					pViewHolder.btn_remove.setVisibility(View.VISIBLE);
				}
				else
				{
					pViewHolder.btn_remove.setVisibility(View.GONE);
				}
				if (mAuctionListInfo.mAuctionCartInfo.get(position).actions.contains(AuctionCartInfo.CartActions.pay))
				{
					pViewHolder.btn_pay.setVisibility(View.VISIBLE);
				}
				else
				{
					pViewHolder.btn_pay.setVisibility(View.GONE);
				}
			}
			else if (mAuctionListInfo.Type.equals("Deal"))
			{
				// Deal rows only bind text and image; their buttons were hidden when the row was
				// inflated.
				pViewHolder.name.setText(mAuctionListInfo.mAuctionDealInfo.get(position).name);
				mImageLoader.displayImage(mAuctionListInfo.mAuctionDealInfo.get(position).image, pViewHolder.image, options);
				pViewHolder.status_content.setText(mAuctionListInfo.mAuctionDealInfo.get(position).status);
				pViewHolder.log.setText(mAuctionListInfo.mAuctionDealInfo.get(position).log);
				pViewHolder.price_str.setText(mAuctionListInfo.mAuctionDealInfo.get(position).price_str);
			}

			// Listeners are attached again on every bind, which replaces the ones a recycled row
			// had, so the captured position always matches the current row. Buttons that are
			// hidden still get listeners.
			pViewHolder.btn_view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// id stays empty if Type matches none of the three modes.
					String id = "";
					if (mAuctionListInfo.Type.equals("Ask"))
					{
						id = mAuctionListInfo.mAuctionAskInfo.get(position).id;
					}
					else if (mAuctionListInfo.Type.equals("Cart"))
					{
						id = mAuctionListInfo.mAuctionCartInfo.get(position).id;
					}
					else if (mAuctionListInfo.Type.equals("Deal"))
					{
						id = mAuctionListInfo.mAuctionDealInfo.get(position).id;
					}

					// The returned detail is used only when code is 1. On success the bid screen
					// is started inside the activity group under a fixed id and its decor view
					// replaces the group's current content.
					AuctionGoodInfoDetail pAuctionGoodInfoDetail = AuctionController.getGood(id);
					if (AuctionController.code == 1)
					{
						Intent intent = new Intent();
						intent.setClass(activity, AuctionSetBidActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("good_info", pAuctionGoodInfoDetail);
						View newview = AuctionActivityGroup.group.getLocalActivityManager().
								startActivity("AuctionSetBidActivity", intent).getDecorView();
						AuctionActivityGroup.group.replaceView(newview);
					}
					else {
						Toast.makeText(activity, "Error: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
					}
				}
			});

			pViewHolder.btn_fix.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog uses the parent activity as its context, not the adapter's
					// activity.
					new AlertDialog.Builder(activity.getParent())
							.setTitle("日期決定要修")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The controller's context is set before each controller call
									// made in this file.
									AuctionController.mContext = activity;
									// Reads the Ask list. "y" records the choice to fix, and the
									// donotfix handler sends "n" for the same row id.
									AuctionController.setFix(
											mAuctionListInfo.mAuctionAskInfo.get(position).id,
											"y");

									if (AuctionController.code == 1)
									{
										Toast.makeText(activity, "成功 ", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(activity, "失敗, Msg: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			});

			pViewHolder.btn_donotfix.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					new AlertDialog.Builder(activity.getParent())
							.setTitle("日期決定不修退回")
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AuctionController.mContext = activity;
									// Same flow as the fix dialog, but it sends "n".
									AuctionController.setFix(
											mAuctionListInfo.mAuctionAskInfo.get(position).id,
											"n");

									if (AuctionController.code == 1)
									{
										Toast.makeText(activity, "成功 ", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(activity, "失敗, Msg: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			});

			// The contact button and the smile button both open the same talk screen.
			pViewHolder.btn_contact.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Launch_TalkActivity();
				}
			});

			pViewHolder.btn_account.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A multi-line field is used here; its text is read only when Ok is pressed.
					EditText pEditText = new EditText(activity.getParent());
					pEditText.setSingleLine(false);
					pEditText.setHint("收款帳戶");
					new AlertDialog.Builder(activity.getParent())
							.setTitle("請輸入匯款帳號")
							.setView(pEditText)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AuctionController.mContext = activity;
									// Sends the row's own type, whereas the cart payment handler
									// below always sends "auction".
									AuctionController.setAccount(
											mAuctionListInfo.mAuctionAskInfo.get(position).id,
											mAuctionListInfo.mAuctionAskInfo.get(position).type,
											pEditText.getText().toString());

									if (AuctionController.code == 1)
									{
										Toast.makeText(activity, "成功 ", Toast.LENGTH_SHORT).show();
										// Clearing the list and notifying before the refresh means
										// no stale rows stay on screen while onRefresh runs.
										mAuctionListInfo.mAuctionAskInfo.clear();
										notifyDataSetChanged();
										RefreshListView();
									}
									else
									{
										Toast.makeText(activity, "失敗, Msg: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			});

			pViewHolder.btn_remove.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AuctionController.mContext = activity;

					// The call is skipped when position is no longer inside the cart list, for
					// example after earlier removals shrank it.
					if (position < mAuctionListInfo.mAuctionCartInfo.size()) {
						AuctionController.removeCart(mAuctionListInfo.mAuctionCartInfo.get(position).id);
						if (AuctionController.code == 1) {
							// position is an int, so this uses List.remove(int) and removes by
							// index, not by value; notifyDataSetChanged then rebinds rows, which
							// gives them their new positions.
							mAuctionListInfo.mAuctionCartInfo.remove(position);
							notifyDataSetChanged();
						} else {
							Toast.makeText(activity, "失敗, Msg: " + AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			pViewHolder.btn_pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A single-line field, declared final so the dialog's listener can read it.
					final EditText edittext = new EditText(activity.getParent());
					edittext.setSingleLine(true);
					edittext.setHint("請輸入匯款帳號末四碼");
					new AlertDialog.Builder(activity.getParent())
							.setView(edittext)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AuctionController.mContext = activity;
									// Payment goes through setAccount with the fixed type
									// "auction" and the digits the user typed.
									AuctionController.setAccount(
											mAuctionListInfo.mAuctionCartInfo.get(position).id,
											"auction",
											edittext.getText().toString());

									if (AuctionController.code == 1)
									{
										Toast.makeText(activity, "成功 ", Toast.LENGTH_SHORT).show();
										// On success the cart is emptied and the screen refreshed,
										// as in the account handler.
										mAuctionListInfo.mAuctionCartInfo.clear();
										notifyDataSetChanged();
										RefreshListView();
									}
									else
									{
										Toast.makeText(activity, "失敗, Msg: "+AuctionController.ERR_MSG, Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.show();
				}
			});

			pViewHolder.btn_smile.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Launch_TalkActivity();
				}
			});
		}
		return vi;
	}

	/**
	 * Opens the talk screen in the activity group with no extras, so it carries no information
	 * about which row was clicked.
	 */
	private void Launch_TalkActivity()
	{
		Intent intent = new Intent();
		intent.setClass(activity, AuctionTalkActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		View newview = AuctionActivityGroup.group.getLocalActivityManager().
				startActivity("AuctionTalkActivity", intent).getDecorView();
		AuctionActivityGroup.group.replaceView(newview);
	}

	// Refresh ListView content
	private void RefreshListView() {
		// The cast throws ClassCastException unless the activity is an AuctionListViewActivity;
		// the null check only covers a null activity.
		AuctionListViewActivity pActivity = (AuctionListViewActivity)activity;
		if (pActivity != null) {
			pActivity.onRefresh();
		}
	}

}
