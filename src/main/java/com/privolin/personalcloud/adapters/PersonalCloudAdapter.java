/*
 * Expandable list adapter where each group is an event and each child is one of that event's
 * aggregates. Group rows show a shortened description, a date and a time cut from the event date
 * string, a file count, and a private or shared label. Child rows show the aggregate name parsed
 * as HTML, plus an image. Taps are not acted on here; they are forwarded as Messages to the host
 * activity's activityHandler, which is picked by the activity's concrete class. setInflater must
 * be called before any row is drawn, because the constructor never sets minflater.
 */
package com.privolin.personalcloud.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolin.personalcloud.ExtendedEventActivity;
import com.privolin.personalcloud.PersonalCloudListActivity;
import com.privolin.personalcloud.R;
import com.privolin.personalcloud.SearchActivity;
import com.privolin.personalcloud.models.Model_ContextMenu;
import com.privolin.personalcloud.models.Model_Event;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PersonalCloudAdapter extends BaseExpandableListAdapter {

    /**
     * Held by reference. removeItemGroup removes from it without notifying observers, so the
     * caller has to call notifyDataSetChanged afterwards.
     */
    public ArrayList<Model_Event> groupItem;
    public LayoutInflater minflater;
    /**
     * Its concrete class decides which activity's handler and message code a child tap is sent to.
     */
    public Activity personalCloudListActivity;
    private String sharedevent;
    private String privateevent;
    Drawable ic_private;
    Drawable ic_cloudshared;

    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * When true, group rows hide the overflow icon and never send context-menu messages.
     */
    private boolean state_sharing;

    public PersonalCloudAdapter(ArrayList<Model_Event> grList, Activity act, boolean state_sharing) {
        groupItem = grList;
        this.state_sharing = state_sharing;
        personalCloudListActivity = act;
        sharedevent = act.getString(R.string.sharedevent);
        privateevent = act.getString(R.string.privateevent);
        ic_private = act.getResources().getDrawable(R.drawable.ic_private);
        ic_cloudshared = act.getResources().getDrawable(R.drawable.ic_cloudshared);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }


    /**
     * Must run before the first getGroupView or getChildView, since both inflate with minflater
     * and it is null until set here. This also replaces the host activity given to the
     * constructor.
     */
    public void setInflater(LayoutInflater mInflater, Activity act) {
        minflater = mInflater;
        personalCloudListActivity = act;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    public void removeItemGroup(int position) {
        groupItem.remove(position);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = minflater.inflate(R.layout.childrow, null);
        }
        View dividerlast = convertView.findViewById(R.id.dividerlast);
        LinearLayout box = (LinearLayout) convertView.findViewById(R.id.box);
        // The last child of a group gets the bottom background and a visible divider, and every
        // other child gets the middle one. Both are set on every bind because rows are recycled.
        if (isLastChild) {
            dividerlast.setVisibility(View.VISIBLE);
            box.setBackgroundResource(R.drawable.background_event_bottom);
        } else {
            dividerlast.setVisibility(View.GONE);
            box.setBackgroundResource(R.drawable.background_event_center);
        }
        TextView text = (TextView) convertView.findViewById(R.id.textView1);
        // The name is parsed as HTML, so any markup in it is interpreted rather than shown
        // literally.
        text.setText(Html.fromHtml(groupItem.get(groupPosition).getAggregates().get(childPosition).name));
        ImageView childImage = (ImageView) convertView.findViewById(R.id.childImage);

        // Images show their own content, other files show their type icon
        if (groupItem.get(groupPosition).getAggregates().get(childPosition).dataaggregatetype.equals("pn") || groupItem.get(groupPosition).getAggregates().get(childPosition).dataaggregatetype.equals("pj")) {

            // The adapter's options make a loading, empty or failed URI show a transparent image.
            imageLoader.displayImage(groupItem.get(groupPosition).getAggregates().get(childPosition).content, childImage, options);
        } else {
            imageLoader.displayImage(groupItem.get(groupPosition).getAggregates().get(childPosition).urlicon, childImage, options);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is matched by concrete class. Any host that is neither of the first two
                // types is cast to SearchActivity, so another activity type would throw
                // ClassCastException on tap.
                if(personalCloudListActivity instanceof PersonalCloudListActivity) {
                    // The tapped aggregate travels as msg.obj, and arg1 and arg2 are both zero.
                    Message msg = Message.obtain(((PersonalCloudListActivity) personalCloudListActivity).activityHandler, PersonalCloudListActivity.MESSAGE_PRESSAGGREGATE, 0, 0, groupItem.get(groupPosition).getAggregates().get(childPosition));
                    ((PersonalCloudListActivity) personalCloudListActivity).activityHandler.sendMessage(msg);
                }else if(personalCloudListActivity instanceof ExtendedEventActivity) {
                    Message msg = Message.obtain(((ExtendedEventActivity) personalCloudListActivity).activityHandler, ExtendedEventActivity.MESSAGE_PRESSAGGREGATE, 0, 0, groupItem.get(groupPosition).getAggregates().get(childPosition));
                    ((ExtendedEventActivity) personalCloudListActivity).activityHandler.sendMessage(msg);
                }else{
                    Message msg = Message.obtain(((SearchActivity) personalCloudListActivity).activityHandler, SearchActivity.MESSAGE_PRESSAGGREGATE, 0, 0, groupItem.get(groupPosition).getAggregates().get(childPosition));
                    ((SearchActivity) personalCloudListActivity).activityHandler.sendMessage(msg);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupItem.get(groupPosition).getAggregates().size();
    }

    @Override
    public Model_Event getGroup(int groupPosition) {
        return groupItem.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupItem.size();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = minflater.inflate(R.layout.grouprow, null);
        }
        CheckedTextView desc = (CheckedTextView) convertView.findViewById(R.id.textView1);
        // Drops the last two characters when the description is longer than two, e.g. "Trip A"
        // (length 6) becomes "Trip". Descriptions of 0 to 2 characters are shown whole.
        int lenght = groupItem.get(groupPosition).description.length();
        if (lenght > 2)
            desc.setText(groupItem.get(groupPosition).description.substring(0, lenght - 2));
        else
            desc.setText(groupItem.get(groupPosition).description);
        desc.setChecked(isExpanded);

        TextView date = (TextView) convertView.findViewById(R.id.textViewDate);
        // Characters 0 to 9 of eventdate become the first line and characters 11 to 15 the second.
        // A string shorter than 16 characters throws StringIndexOutOfBoundsException.
        date.setText(groupItem.get(groupPosition).eventdate.substring(0, 10) + "\n" + groupItem.get(groupPosition).eventdate.substring(11, 16));

        TextView files = (TextView) convertView.findViewById(R.id.textViewFiles);
        Integer temp = groupItem.get(groupPosition).getAggregates().size();
        // Counts 2 to 198 read "N files", 0 and 1 read "N file", and 199 or more read "More than N
        // files". For example, 3 gives "3 files", 0 gives "0 file" and 200 gives "More than 200
        // files".
        if (temp>1 && temp <199) {
            files.setText(temp.toString() + " files");
        } else {
            if (temp<199)

                files.setText(temp.toString() + " file");
            else{
                files.setText("More than "+temp.toString()+" files");

            }
        }

        TextView privateshared = (TextView) convertView.findViewById(R.id.privateshared);
        if (groupItem.get(groupPosition).privateEvent) {
            privateshared.setText(privateevent);
            privateshared.setCompoundDrawablesWithIntrinsicBounds(ic_private, null, null, null);
        } else {
            // A shared event shows the sharer's name when it is non-empty and the generic shared
            // label otherwise; both cases use the cloud icon.
            if (groupItem.get(groupPosition).sharedby.length() > 0) {
                privateshared.setText(groupItem.get(groupPosition).sharedby);
            } else {
                privateshared.setText(sharedevent);

            }
            privateshared.setCompoundDrawablesWithIntrinsicBounds(ic_cloudshared, null, null, null);

        }


        ImageView more = (ImageView) convertView.findViewById(R.id.more);

        if (!state_sharing) {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The host is found by trying casts in turn. Any exception from the
                    // PersonalCloudListActivity branch falls through to SearchActivity, and any
                    // exception there falls through to an ExtendedEventActivity check. If none
                    // match, the tap does nothing.
                    PersonalCloudListActivity temp;
                    try {
                        temp = (PersonalCloudListActivity) v.getContext();
                        // The menu model carries the tapped view and the group position, so the
                        // host knows which event the menu is for.
                        Model_ContextMenu tempcontext = new Model_ContextMenu();
                        tempcontext.setRootView(v);
                        tempcontext.setposition(groupPosition);
                        Message msg = Message.obtain(temp.activityHandler, PersonalCloudListActivity.MESSAGE_PRESSCONTEXTMENU, 0, 0, tempcontext);
                        temp.activityHandler.sendMessage(msg);
                    } catch (Exception e) {
                        try {
                            SearchActivity temp2 = (SearchActivity) v.getContext();
                            Model_ContextMenu tempcontext = new Model_ContextMenu();
                            tempcontext.setRootView(v);
                            tempcontext.setposition(groupPosition);
                            Message msg = Message.obtain(temp2.activityHandler, SearchActivity.MESSAGE_PRESSCONTEXTMENU, 0, 0, tempcontext);
                            temp2.activityHandler.sendMessage(msg);
                        } catch (Exception b) {
                            if (v.getContext() instanceof ExtendedEventActivity) {
                                Model_ContextMenu tempcontext = new Model_ContextMenu();
                                tempcontext.setRootView(v);
                                tempcontext.setposition(groupPosition);
                                Message msg = Message.obtain(((ExtendedEventActivity) v.getContext()).activityHandler, ExtendedEventActivity.MESSAGE_PRESSCONTEXTMENU, 0, 0, tempcontext);
                                ((ExtendedEventActivity) v.getContext()).activityHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout is the same
            // whether or not sharing mode is on.
            more.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so the ids cannot be reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; each child row handles taps through its own click listener
        // instead.
        return false;
    }
}
