/*
 * Holds one map entry: its id, town hall, type, map and thumbnail URLs, level, and favourite flag.
 * Implementing Parcelable lets it travel in Intents and Bundles. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them. That pairing has to stay in step: a
 * field added to one must go in the same place in the other, or every later field is read wrongly.
 */
package com.velberio.mapsforcoc.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Map implements Parcelable{
    private long id;
    private String townHall;
    private String mapsType;
    private String mapUrl;
    /**
     * MapLayoutAdapter decrypts this value before loading it, so it holds the encrypted form.
     */
    private String thumbUrl;
    private int level;
    /**
     * MapLayoutAdapter treats 1 as a favourite and any other value as not.
     */
    private int favorite;


    public Map() {
    }

    protected Map(Parcel in) {
        id = in.readLong();
        townHall = in.readString();
        mapsType = in.readString();
        mapUrl = in.readString();
        thumbUrl = in.readString();
        level = in.readInt();
        favorite = in.readInt();
    }

    /**
     * Android's Parcelable mechanism looks up this static field by the name CREATOR to rebuild
     * instances.
     */
    public static final Creator<Map> CREATOR = new Creator<Map>() {
        @Override
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        @Override
        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcelled form carries no file descriptors.
        return 0;
    }

    public int getFavorite() {
        return favorite;
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getMapsType() {
        return mapsType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTownHall() {
        return townHall;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public void setMapsType(String mapsType) {
        this.mapsType = mapsType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setTownHall(String townHall) {
        this.townHall = townHall;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(townHall);
        dest.writeString(mapsType);
        dest.writeString(mapUrl);
        dest.writeString(thumbUrl);
        dest.writeInt(level);
        dest.writeInt(favorite);
    }
}
