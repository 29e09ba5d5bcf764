/*
 * Binds a list of EventsInfoSimple items to list rows, and in ad mode turns position 0 into an
 * advertisement banner row. The list view uses getCount, getViewTypeCount and getItemViewType to
 * plan recycling, then calls getView for each visible row. getView reuses the ViewHolder kept in
 * each recycled row's tag. Items whose id is the empty string become gray label rows that show
 * their kind in brackets; every other item becomes a white row with a title and a summary.
 */
package com.pridetia.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.api.datastructure.EventsInfoSimple;

import java.util.ArrayList;

import tw.raltelor.app.icecream.R;

public class EventsContentAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Static, so all instances of this adapter share one inflater, and each constructor call
     * replaces it with one taken from its own activity.
     */
    private static LayoutInflater inflater = null;
    private ArrayList<EventsInfoSimple> data;
    TextPaint pTextPaint;
    ViewHolder pViewHolder;
    StateListDrawable states;
    int[] colors = { Color.parseColor("#F0F0F0"), Color.parseColor("#D2E4FC") };
    EventsInfoSimple pEventsInfoSimple;
    /**
     * When true, position 0 shows the banner instead of its data element, but getCount still
     * counts that element.
     */
    private boolean mAdMode = false;

    public EventsContentAdapter(Activity a, ArrayList<EventsInfoSimple> New_info, boolean bAdMode) {
        activity = a;
        data = New_info;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAdMode = bAdMode;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the data element.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Two view types keep recycling apart: a banner view is only handed back for the banner
        // slot, so the item branch below can rely on its convertView carrying a ViewHolder tag.
        return 2;
    }

    public int getItemViewType(int position) {
        return (mAdMode && position == 0) ? 1 : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        if (mAdMode && position == 0) {
            if (vi == null) {
                // Inflated without a parent, so the banner root's layout_ attributes are not
                // applied. A recycled banner view is returned unchanged.
                vi = inflater.inflate(R.layout.list_view_item_adv_banner, null);
            }
        } else {
            if (vi == null) {
                // First use of this row view: the two text views are looked up once and kept in
                // the tag, so later binds skip findViewById.
                vi = inflater.inflate(R.layout.theme_events_item, parent, false);
                pViewHolder = new ViewHolder();
                pViewHolder.theme_Events_title = (TextView) vi
                        .findViewById(R.id.theme_events_title);
                pViewHolder.theme_Events_content = (TextView) vi
                        .findViewById(R.id.theme_events_content);
                vi.setTag(pViewHolder);
            } else {
                pViewHolder = (ViewHolder) vi.getTag();
            }

            // 漸層效果
            states = new StateListDrawable();
            // A new StateListDrawable is built on every bind, and the item is cached in a field
            // for the branches below.
            pEventsInfoSimple = data.get(position);
            // An empty id marks a label row. The id must not be null, because equals is called on
            // it.
            if (pEventsInfoSimple.id.equals("")) {
                // Pressed, focused and default all use the same gray drawable, so label rows give
                // no touch feedback. The empty state set matches every state and comes last,
                // because the first matching entry wins.
                states.addState(
                        new int[] { android.R.attr.state_pressed },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_gray_no_padding));
                states.addState(
                        new int[] { android.R.attr.state_focused },
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_gray_no_padding));
                states.addState(
                        new int[] {},
                        activity.getResources().getDrawable(
                                R.drawable.gradient_bg_gray_no_padding));
                vi.setBackgroundDrawable(states);

                // The title is hidden here and the content set bold, and the else branch sets both
                // back, because a recycled view may come from the other kind of row.
                pViewHolder.theme_Events_title.setVisibility(View.GONE);
                pViewHolder.theme_Events_content.setTypeface(
                        Typeface.DEFAULT_BOLD, Typeface.BOLD);

                pTextPaint = pViewHolder.theme_Events_content.getPaint();
                pTextPaint.setFakeBoldText(true);

                // For example, kind "news" is shown as "[news]".
                pViewHolder.theme_Events_content.setText("["
                        + pEventsInfoSimple.kind + "]");
                pViewHolder.theme_Events_content.setTextColor(Color.rgb(27,
                        117, 187));
            } else {
                // Pressed and focused use the hover drawable; any other state falls through to the
                // white one.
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
                vi.setBackgroundDrawable(states);

                pViewHolder.theme_Events_title.setVisibility(View.VISIBLE);
                pViewHolder.theme_Events_content.setTypeface(Typeface.DEFAULT,
                        Typeface.NORMAL);

                pViewHolder.theme_Events_title
                        .setText(pEventsInfoSimple.title);
                pViewHolder.theme_Events_content
                        .setText(pEventsInfoSimple.summary);
                // Opaque gray text replaces the blue that a recycled label row may have set.
                pViewHolder.theme_Events_content.setTextColor(0xFF828282);
            }
        }
        return vi;
    }

    static class ViewHolder {
        TextView theme_Events_title;
        TextView theme_Events_content;
    }

}
