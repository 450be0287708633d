/*
 * Binds a list of maps into a RecyclerView, each cell showing a thumbnail and a heart that is
 * filled or outlined. Each thumbnail URL is stored encrypted; it is decrypted on every bind with a
 * key and salt from AppMapsForCOC, then loaded by Picasso. A tap on the cell frame reports the
 * adapter position to the item listener. A tap on the heart passes the heart view, tagged with its
 * Map, to the child listener. The list mutators are synchronized, and only the positioned add
 * notifies the RecyclerView itself; after the others the caller must send the notification.
 */
package com.velberio.mapsforcoc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velberio.mapsforcoc.AppMapsForCOC;
import com.velberio.mapsforcoc.R;
import com.velberio.mapsforcoc.model.Map;
import com.velberio.mapsforcoc.utils.Constants;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.util.List;

import se.simbio.encryption.Encryption;

public class MapLayoutAdapter extends RecyclerView.Adapter<MapLayoutAdapter.MyViewHolder> {

    private static final String TAG = MapLayoutAdapter.class.getSimpleName();
    private ChildClickListener mChildClickListener;
    private Context context;
    private Encryption encryption;
    private boolean isFromFavouriteFragment = false;
    private List<Map> mapList;
    private ItemClickListener mItemClickListener;

    public MapLayoutAdapter(Context context, List<Map> mapList, boolean isFromFavouriteFragment) {
        // Calling mapList.size() here means a null list throws NullPointerException at
        // construction.
        Log.w(TAG, "Constructor : called:  cartItemList: "+ mapList.size());
        this.context = context;
        // The list is held by reference, so any change the caller makes to it changes what this
        // adapter shows.
        this.mapList = mapList;
        this.isFromFavouriteFragment = isFromFavouriteFragment;
        // Built once and reused for every bind, so decryption does not set up a new cipher per
        // row.
        encryption = Encryption.getDefault(AppMapsForCOC.getKey(), AppMapsForCOC.getSalt(), new byte[16]);
    }

    /**
     * Appends without notifying; the RecyclerView sees it only after the caller sends a
     * notification.
     */
    public synchronized void add(Map map){
        mapList.add(map);
    }

    /**
     * Later items shift up by one. loc must be in the range 0 to size, or the list throws
     * IndexOutOfBoundsException.
     */
    public synchronized void add(Map map, int loc){
        mapList.add(loc, map);
        notifyItemInserted(loc);
    }

    public synchronized void addAll(List<Map> list){
        mapList.addAll(list);
    }

    public synchronized Map getItem(int position) {
        return mapList.get(position);
    }

    @Override
    public synchronized int getItemCount() {
        return mapList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        Map item = mapList.get(i);
        // An empty thumbnail URL skips the load and shows the placeholder, so a recycled holder
        // does not keep the previous item's image.
        if (!TextUtils.isEmpty(item.getThumbUrl())) {
            // The stored thumbnail URL is encrypted and is turned back into a plain URL here,
            // before Picasso loads it.
            Uri uri = Uri.parse(encryption.decryptOrNull(item.getThumbUrl()));
            // The image is scaled to fit inside the thumbnail size without changing its aspect
            // ratio and is never enlarged. RGB_565 uses 2 bytes per pixel instead of 4.
            Picasso.with(context)
                    .load(uri)
                    .placeholder(R.drawable.placeholder) //this is optional the image to display while the url image is downloading
                    .resize(Constants.IMAGE_WIDTH_THUMB, Constants.IMAGE_HEIGHT_THUMB).centerInside().onlyScaleDown()
                    .config(Bitmap.Config.RGB_565)
                    .into(myViewHolder.image);
        } else {
            // Cancelling first stops a load still running for the holder's earlier item from later
            // replacing the placeholder.
            Picasso.with(context).cancelRequest(myViewHolder.image);
            myViewHolder.image.setImageResource(R.drawable.placeholder);
        }

        // A favourite value of exactly 1 shows a filled heart; any other value shows an outline.
        if (item.getFavorite() == 1) {
            myViewHolder.favourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart).color(Color.WHITE).sizeDp(24));
        } else {
            myViewHolder.favourite.setImageDrawable(new IconicsDrawable(context).icon(FontAwesome.Icon.faw_heart_o).color(Color.WHITE).sizeDp(24));
        }

        // The favourite listener receives only the view, so the tag is how it recovers which Map
        // was tapped.
        myViewHolder.favourite.setTag(item);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.list_item_map, parent, false);

        return new MyViewHolder(layout);
    }

    public synchronized void removeAll() {
        mapList.clear();
    }

    /**
     * Setting the child click listener
     *
     * @param childClickListener
     */
    public void setChildClickListener(ChildClickListener childClickListener) {
        this.mChildClickListener = childClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener;
    }

    /**
     * Click handlers are set once per holder. They read the listener fields at click time, so
     * listeners set after the holder is created still get the clicks.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public ImageView favourite;
        public RoundedImageView image;

        public MyViewHolder(View v) {
            super(v);
            frame = (FrameLayout) v.findViewById(R.id.fl_li_layout);
            image = (RoundedImageView) v.findViewById(R.id.iv_li_bg_map);
            favourite = (ImageView) v.findViewById(R.id.iv_li_icon_favorite);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mItemClickListener != null) {
                        // getAdapterPosition reflects inserts made since binding. It can be
                        // RecyclerView.NO_POSITION while a removal is still pending layout.
                        mItemClickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChildClickListener != null){
                        mChildClickListener.onFavouriteClick(view);
                    }
                }
            });
        }
    }

    /**
     * The view given to onFavouriteClick is the heart, whose tag holds its Map.
     */
    public interface ChildClickListener {
        public void onFavouriteClick(View v);
        public void onWindowClick(View v);
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
        void onLongClick(View view, int pos);
    }
}
