/*
 * Carries four media statistics as longs: remote size, local size, remote count and local count.
 * They are read from the first row of the database's media stats query and tagged
 * CELLTYPE_SYNC_MEDIA. The values pass through a Parcel in the same fixed order.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import com.eldarex.smartseller.utilities.Utility;

public class SyncMediaObject extends RootObject {

	public long remotesize;
	public long localsize;
	public long remotecount;
	public long localcount;
	
	public SyncMediaObject() {
		super();
		this.remotesize = 0;
		this.localsize = 0;
		this.remotecount = 0;
		this.localcount = 0;
		this.celltype = CELLTYPE_SYNC_MEDIA;
    }
	
	/**
	 * If getMediaStats returns null, all four values stay 0; otherwise the first row is read and
	 * the cursor is closed.
	 */
	public SyncMediaObject(Context context) {
		super();
		this.celltype = CELLTYPE_SYNC_MEDIA;
		
		Cursor cursor = Utility.getDataBaseInstance(context).getMediaStats();
		if (cursor != null) {
			cursor.moveToFirst();
			buildMedia(cursor);
			cursor.close();
		}
	}
	
	/**
	 * Columns 0 to 3 are remote size, local size, remote count and local count, each read as a
	 * long.
	 */
	private void buildMedia(Cursor cursor) {
		this.celltype = CELLTYPE_SYNC_MEDIA;
		this.remotesize = cursor.getLong(0);
		this.localsize = cursor.getLong(1);
		this.remotecount = cursor.getLong(2);
		this.localcount = cursor.getLong(3);
	}
	
	/**
	 * Reads the tag and then the four longs in the order writeToParcel writes them.
	 */
	private SyncMediaObject(Parcel in) {
		this.celltype = in.readString();
	    this.remotesize = in.readLong();
	    this.localsize = in.readLong();
	    this.remotecount = in.readLong();
	    this.localcount = in.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.celltype);
		dest.writeLong(this.remotesize);
		dest.writeLong(this.localsize);
		dest.writeLong(this.remotecount);
		dest.writeLong(this.localcount);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<SyncMediaObject> CREATOR = new Creator<SyncMediaObject>() {
		public SyncMediaObject createFromParcel(Parcel in) {
			return new SyncMediaObject(in);
		}

		public SyncMediaObject[] newArray(int size) {
			return new SyncMediaObject[size];
		}
	};
	
}
