/*
 * Binds GrouponsInfoSimple items to rows showing a photo, a title, a summary and a kind icon, and
 * in ad mode turns position 0 into a banner row. The constructor also reads a horizontal
 * resolution through SharedPreferencesUtility into iWidth. The list view plans recycling with
 * getCount, getViewTypeCount and getItemViewType, then calls getView for each row. getView reuses
 * the ViewHolder in the row tag, alternates backgrounds by parity and uses the item's type field
 * to choose the icon and whether the discount label shows.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.api.SharedPreferencesUtility;
import com.jalladex.api.datastructure.GrouponsInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;

public class GrouponContentAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so one inflater is shared by every instance and is replaced by each constructor
     * call.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<GrouponsInfoSimple> data;
    ViewHolder pViewHolder;
    StateListDrawable states;
    /**
     * Holds the item of the row most recently bound by getView.
     */
    GrouponsInfoSimple pGrouponsInfoSimple;
    /**
     * Horizontal resolution parsed in the constructor. It stays 0 until then.
     */
    int iWidth = 0;

    int colorPos;
    int[] colors = { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;

    private boolean mAdMode = false;

    public GrouponContentAdapter(Activity a,
            ArrayList<GrouponsInfoSimple> groupon_info, boolean bAdMode,
            ImageLoader pImageLoader) {
        activity = a;
        data = groupon_info;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = pImageLoader;
        // The loading drawable serves as stub, empty-URI and failure image, with memory and disc
        // caching on.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory()
                .cacheOnDisc().build();
        mAdMode = bAdMode;
        // The utility's static context is set to this activity before the resolution is read.
        SharedPreferencesUtility.mContext = a;
        // Integer.valueOf throws NumberFormatException when the stored text is not a decimal
        // integer, so construction fails in that case.
        iWidth = Integer.valueOf(SharedPreferencesUtility.GetResol_X());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the GrouponsInfoSimple.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Banner and item rows get separate recycle pools, so a recycled view in the item branch
        // always carries a ViewHolder.
        return 2;
    }

    public int getItemViewType(int position) {
        return (mAdMode && position == 0) ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (mAdMode && position == 0) {
            if (vi == null) {
                // Inflated with a null parent, so the banner root's layout_ attributes are
                // ignored.
                vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
            }
        } else {
            if (vi == null) {
                // The first bind of a new row caches all five child views in the holder.
                vi = inflater.inflate(R.layout.theme_groupons_item, parent,
                        false);
                pViewHolder = new ViewHolder();
                pViewHolder.theme_groupons_photo = (ImageView) vi
                        .findViewById(R.id.theme_groupons_photo);
                pViewHolder.theme_groupons_title = (TextView) vi
                        .findViewById(R.id.theme_groupons_title);
                pViewHolder.theme_groupons_content = (TextView) vi
                        .findViewById(R.id.theme_groupons_content);
                pViewHolder.groupon_discount_textView = (TextView) vi
                        .findViewById(R.id.groupon_discount_textView);
                pViewHolder.groupon_type = (ImageView) vi
                        .findViewById(R.id.groupon_type);

                vi.setTag(pViewHolder);
            } else {
                pViewHolder = (ViewHolder) vi.getTag();
            }

            // 選項顏色
            colorPos = position % colors.length;

            // 漸層效果
            states = new StateListDrawable();
            // Even positions rest on white and odd on gray. For example, position 5 gives 1, which
            // is gray. Hover covers pressed and focused, and the empty state set comes last
            // because the first match wins.
            if (colorPos == 0) {
                states.addState(
                        new int[] { android.R.attr.state_pressed },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_hover));
                states.addState(
                        new int[] { android.R.attr.state_focused },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_hover));
                states.addState(
                        new int[] {},
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_white));
            } else {
                states.addState(
                        new int[] { android.R.attr.state_pressed },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_hover));
                states.addState(
                        new int[] { android.R.attr.state_focused },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_hover));
                states.addState(
                        new int[] {},
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_gray));
            }
            vi.setBackgroundDrawable(states);

            // The item is fetched once and read for the image, the texts and the type.
            pGrouponsInfoSimple = data.get(position);
            mImageLoader.displayImage(pGrouponsInfoSimple.image,
                    pViewHolder.theme_groupons_photo, options);

            pViewHolder.theme_groupons_title
                    .setText(pGrouponsInfoSimple.title);
            pViewHolder.theme_groupons_content
                    .setText(pGrouponsInfoSimple.summary);

            // type must not be null, because equals is called on it. "1" and "2" each pick their
            // own icon. Any other value, such as "3" or "", falls to the discount case.
            if (pGrouponsInfoSimple.type.equals("1")) {
                pViewHolder.groupon_type
                        .setImageResource(R.drawable.groupon_non_line);
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                pViewHolder.groupon_discount_textView.setVisibility(View.INVISIBLE);
            } else if (pGrouponsInfoSimple.type.equals("2")) {
                pViewHolder.groupon_type
                        .setImageResource(R.drawable.groupon_special_gift);
                pViewHolder.groupon_discount_textView.setVisibility(View.INVISIBLE);
            } else {
                pViewHolder.groupon_type
                        .setImageResource(R.drawable.groupon_discount);
                // Visibility is set in all three branches, because a recycled row may still show
                // the label from an earlier discount item.
                pViewHolder.groupon_discount_textView.setVisibility(View.VISIBLE);
                pViewHolder.groupon_discount_textView.setText(pGrouponsInfoSimple.type_str);
            }

        }
        return vi;
    }

    static class ViewHolder {
        ImageView theme_groupons_photo;
        TextView theme_groupons_title;
        TextView theme_groupons_content;
        TextView groupon_discount_textView;
        ImageView groupon_type;
    }
}
