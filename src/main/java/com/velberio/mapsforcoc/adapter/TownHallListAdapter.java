/*
 * Feeds a list of town hall levels, each row showing an icon and a name, with the row for the
 * current level highlighted. Level numbers start at 1, so level n sits at index n-1 in both the
 * icon array and the string array from resources. getView reads both arrays by row position. The
 * helper lookups use the same mapping, so row positions and level numbers line up.
 */
package com.velberio.mapsforcoc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velberio.mapsforcoc.R;

public class TownHallListAdapter extends ArrayAdapter<String> {

    private static final String TAG = TownHallListAdapter.class.getSimpleName();
    /**
     * Icons in level order from level 1 up, so index i holds level i+1.
     */
    private int[] drawableItems = {R.drawable.town_hall_1, R.drawable.town_hall_2, R.drawable.town_hall_3,
            R.drawable.town_hall_4, R.drawable.town_hall_5, R.drawable.town_hall_6, R.drawable.town_hall_7,
            R.drawable.town_hall_8, R.drawable.town_hall_9, R.drawable.town_hall_10, R.drawable.town_hall_11};

    private Context context;
    int currentLevel;
    private String[] hallItems;
    private LayoutInflater inflater;

    public TownHallListAdapter(Context context, int currentLevel) {
        // Passing 0 as the layout resource works because getView inflates its own row layout and
        // getCount ignores the base class's empty list.
        super(context, 0);
        this.context = context;
        this.currentLevel = currentLevel;
        hallItems = context.getResources().getStringArray(R.array.town_hall_list_items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return hallItems.length;
    }

    /**
     * Level 9 gives index 8, which is town_hall_9. A level of 0 or below, or past the array end,
     * throws ArrayIndexOutOfBoundsException.
     */
    public int getLevelIconResource(int level) {
        return drawableItems[level-1];
    }

    public String getLevelName(int level){
        return hallItems[level-1];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;
        // Only a new row inflates and looks up its children. A recycled row brings its holder back
        // through the view tag.
        if(convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.list_item_town_hall, parent, false);
            holder.llBG = (LinearLayout) v.findViewById(R.id.ll_li_bg_town_hall);
            holder.icon = (ImageView) v.findViewById(R.id.iv_li_town_hall_icon);
            holder.text = (TextView) v.findViewById(R.id.tv_li_town_hall_title);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

            holder.icon.setImageResource(drawableItems[position]);
            holder.text.setText(hallItems[position]);

            // Positions count from 0 while levels count from 1, so a currentLevel of 5 highlights
            // position 4.
            if(position == currentLevel-1){
                holder.llBG.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                holder.llBG.setBackgroundColor(context.getResources().getColor(R.color.app_transparent));
            }

        return v;
    }

    /**
     * Nothing is redrawn here, so visible rows keep their old highlight until they are rebound.
     */
    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    class ViewHolder {
        LinearLayout llBG;
        ImageView icon;
        TextView text;

    }
}
