/*
 * Binds FineartInfoSimple items to rows with a photo, a title and a subtitle, and in ad mode
 * reserves position 0 for an advertisement banner. The list view asks for counts and view types
 * first, then calls getView per row. getView either inflates a row and stores its ViewHolder in
 * the tag, or recovers that holder from a recycled view. Background drawables alternate by row
 * parity. Images load asynchronously through the ImageLoader supplied by the caller.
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

import com.jalladex.api.datastructure.FineartInfoSimple;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;

public class FineartContentAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Shared across all instances because it is static; the most recent constructor call decides
     * which activity's inflater it holds.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<FineartInfoSimple> data;
    ViewHolder pViewHolder;
    StateListDrawable states;
    int colorPos;
    int[] colors = { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * When true, the element at index 0 of data is counted but drawn as the banner row.
     */
    private boolean mAdMode = false;

    public FineartContentAdapter(Activity a,
            ArrayList<FineartInfoSimple> fineart_info, boolean bAdMode,
            ImageLoader pImageLoader) {
        activity = a;
        data = fineart_info;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLoader = pImageLoader;
        mAdMode = bAdMode;

        // One options object serves every row: the loading placeholder covers the pending,
        // empty-URI and failure cases, and images are cached in memory and on disc.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading).cacheInMemory()
                .cacheOnDisc().build();
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // The boxed position is returned in place of the data element.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        // Only position 0 in ad mode is type 1. This keeps banner and item views in separate
        // recycle pools, which the getTag cast below depends on.
        return (mAdMode && position == 0) ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (mAdMode && position == 0) {
            if (vi == null) {
                // No parent is given, so the banner root's layout_ attributes are not applied.
                vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
            }
        } else {

            if (vi == null) {
                // Reuses the expert diary row layout and its view ids for fine-art items.
                vi = inflater.inflate(R.layout.expert_diary_item, parent, false);
                pViewHolder = new ViewHolder();
                pViewHolder.expert_diary_photo = (ImageView) vi
                        .findViewById(R.id.expert_diary_photo);
                pViewHolder.expert_diary_title = (TextView) vi
                        .findViewById(R.id.expert_diary_title);
                pViewHolder.expert_diary_content = (TextView) vi
                        .findViewById(R.id.expert_diary_content);
                vi.setTag(pViewHolder);
            } else {
                pViewHolder = (ViewHolder) vi.getTag();
            }

            // 選項顏色
            colorPos = position % colors.length;

            // 漸層效果
            states = new StateListDrawable();
            // Even rows get a white default and odd rows a gray one. For example, position 4 gives
            // 0, which is white. The stateless entry is added last so pressed and focused can
            // match first.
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

            // Rebinding the image on every call replaces whatever a recycled ImageView was still
            // showing.
            mImageLoader.displayImage(data.get(position).image,
                    pViewHolder.expert_diary_photo, options);

            pViewHolder.expert_diary_title.setText(data.get(position).title);
            pViewHolder.expert_diary_content
                    .setText(data.get(position).subtitle);
        }
        return vi;
    }

    static class ViewHolder {
        ImageView expert_diary_photo;
        TextView expert_diary_title;
        TextView expert_diary_content;
    }

}
