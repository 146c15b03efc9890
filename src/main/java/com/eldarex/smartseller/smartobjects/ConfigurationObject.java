/*
 * Holds one enterprise's app settings, mostly 0/1 integer flags plus credentials, barcode and
 * printer text, and moves them between the local database, shared preferences and Android parcels.
 * getCurrent finds the active enterprise id in shared preferences and builds the object from that
 * enterprise's database row. save then chooses between insert and update using the private
 * newConfig flag. The cursor constructor depends on one fixed column order, while the parcel
 * constructor and writeToParcel share a different order of their own, so each pair must be changed
 * together.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

public class ConfigurationObject extends RootObject {
	
	public String 	enterpriseid 	= "";
	public String 	clientid 		= "";
	public String 	clientsecret 	= "";
	public int 		ssl 			= 0;
	public int 		expenses 		= 0;
	public int 		statistics 		= 0;
	public int 		approval 		= 0;
	public int 		center 			= 0;
	public int 		syncautomatic 	= 0;
	public int 		printpdf 		= 0;
	public String 	centerdocuments = "";
	public int 		barcodeitemcode = 0;
	public String 	barcoderegex 	= "";
	public int 		barcodeindex 	= 0;
	public int 		printble 		= 0;
	public String 	printer 		= "";
	public int 		showitemprice 	= 0; 
	public int 		showitemreserve = 0;
	public int 		imagewebsource 	= 0; 
	public int 		softsync 		= 0; 
	public int 		checkin 		= 0; 
	public int 		allowcheckin	= 0;
	public int 		showItemInactive = 0;
	public int 		allowSyncWithoutCheckin = 0;
	public int 		keepalive = 0;

	/**
	 * True only for objects made by the no-argument constructor and not yet saved. The cursor and
	 * parcel constructors leave it false, and it is not written to the parcel, so an object
	 * rebuilt from a parcel always saves by update.
	 */
	private boolean newConfig = false;
	
	/**
	 * Returns null when no enterprise id is stored or the database returns no cursor. Otherwise
	 * the first row of the lookup becomes the result, and the cursor is closed before returning.
	 */
	public static ConfigurationObject getCurrent(Context context){

		////////////////////// Verifica si existe un ambiente de trabajo ////////////////////
		String env = Utility.getSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE);
		if (Utility.isEmpty(env))
			return null;

		DataBaseManager db = Utility.getDataBaseInstance(context);
		Cursor cur = db.getEnterpriseadminWithId(env);
	   
	    if (cur != null) {
        	cur.moveToFirst();
        	ConfigurationObject response = new ConfigurationObject(context, cur);
        	cur.close();
        	return response;
	    }
	    return null;
	}

	/**
	 * Starts an unsaved configuration, so its first save inserts a row. ssl is the one flag that
	 * defaults to 1 here; every other field keeps its initializer value of 0 or an empty string.
	 */
	public ConfigurationObject(){
		this.newConfig = true;
		this.ssl = 1;
	}
	
	/**
	 * Reads columns by position 0 to 24, so the query behind getEnterpriseadminWithId must return
	 * them in exactly this order. Note that showitemprice is column 16 but showitemreserve is
	 * column 20.
	 */
	public ConfigurationObject(Context context, Cursor cursor){

		this.newConfig = false;
		
		this.enterpriseid 		= cursor.getString(0);
		this.clientid 			= cursor.getString(1);;
		this.clientsecret 		= cursor.getString(2);
		this.ssl 	    		= cursor.getInt(3);
		this.expenses 	    	= cursor.getInt(4);
		this.statistics 		= cursor.getInt(5);
		this.approval 			= cursor.getInt(6);
		this.center 			= cursor.getInt(7);
		this.syncautomatic 		= cursor.getInt(8);
		this.printpdf 			= cursor.getInt(9);
		this.centerdocuments	= cursor.getString(10);
		this.barcodeitemcode 	= cursor.getInt(11);
		this.barcoderegex 		= cursor.getString(12);
		this.barcodeindex 		= cursor.getInt(13);
		this.printble 	   		= cursor.getInt(14);
		this.printer 	  		= cursor.getString(15);
		this.showitemprice 	   	= cursor.getInt(16);
		this.imagewebsource 	= cursor.getInt(17);
		this.softsync 	   		= cursor.getInt(18);
		this.checkin 	   		= cursor.getInt(19);
		this.showitemreserve 	= cursor.getInt(20);
		this.allowcheckin 		= cursor.getInt(21);
		this.showItemInactive		= cursor.getInt(22);
		this.allowSyncWithoutCheckin		= cursor.getInt(23);
		this.keepalive		= cursor.getInt(24);
	}
	
	/** Create a new object using the data stored in a Parcel */
	private ConfigurationObject(Parcel source) {

		// Reads in exactly the order writeToParcel writes, which is not the cursor order: center,
		// syncautomatic and printpdf come before expenses. A new field must be added at the same
		// position in both methods.
		this.enterpriseid 		= source.readString();
		this.clientid 			= source.readString();
		this.clientsecret 		= source.readString();
		this.ssl 	    		= source.readInt();
		this.center 			= source.readInt();
		this.syncautomatic 		= source.readInt();
		this.printpdf 			= source.readInt();
		this.expenses 	   		= source.readInt();
		this.statistics 		= source.readInt();
		this.approval 			= source.readInt();
		this.centerdocuments 	= source.readString();
		this.barcodeitemcode 	= source.readInt();
		this.barcoderegex 		= source.readString();
		this.barcodeindex 	   	= source.readInt();
		this.printble 	   		= source.readInt();
		this.printer 	   		= source.readString();
		this.showitemprice 		= source.readInt();
		this.imagewebsource 	= source.readInt();
		this.softsync 	   		= source.readInt();
		this.checkin 	   		= source.readInt();
		this.showitemreserve 	= source.readInt();
		this.allowcheckin  		= source.readInt();
		this.showItemInactive		= source.readInt();
		this.allowSyncWithoutCheckin		= source.readInt();
		this.keepalive		= source.readInt();

	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Strings and ints go out in the order the Parcel constructor reads them back. The
		// newConfig flag is not included.
		dest.writeString(this.enterpriseid);
		dest.writeString(this.clientid);
		dest.writeString(this.clientsecret);
		dest.writeInt(this.ssl);
		dest.writeInt(this.center);
		dest.writeInt(this.syncautomatic);
		dest.writeInt(this.printpdf);
		dest.writeInt(this.expenses);
		dest.writeInt(this.statistics);
		dest.writeInt(this.approval);
		dest.writeString(this.centerdocuments);
		dest.writeInt(this.barcodeitemcode);
		dest.writeString(this.barcoderegex);
		dest.writeInt(this.barcodeindex);
		dest.writeInt(this.printble);
		dest.writeString(this.printer);
		dest.writeInt(this.showitemprice);
		dest.writeInt(this.imagewebsource);
		dest.writeInt(this.softsync); 
		dest.writeInt(this.checkin); 
		dest.writeInt(this.showitemreserve); 
		dest.writeInt(this.allowcheckin);
		dest.writeInt(this.showItemInactive);
		dest.writeInt(this.allowSyncWithoutCheckin);
		dest.writeInt(this.keepalive);

	}
	
	/** Parcelable.Creator that instantiates ConfigurationObject objects */
	public static final Parcelable.Creator<ConfigurationObject> CREATOR = new Parcelable.Creator<ConfigurationObject>() {
		public ConfigurationObject createFromParcel(Parcel source) {
			return new ConfigurationObject(source);
		}

		public ConfigurationObject[] newArray(int size) {
			return new ConfigurationObject[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Inserts an object made by the no-argument constructor on its first save; after that, and for
	 * all others, the stored row is updated.
	 */
	public void save(Context context){

		// Clearing the flag after inserting makes a second save on the same object update the row
		// it just inserted instead of inserting it again.
		if (this.newConfig){
			insertConfiguration(context);
			this.newConfig = false;
		}else{
			updateConfiguration(context);
		}

	}

	/**
	 * When enterpriseid is empty, it is filled from the active enterprise preference before
	 * inserting, so a configuration made with the no-argument constructor attaches to the current
	 * enterprise. The argument order must match the parameters of insertEnterpriseadmin.
	 */
	public void insertConfiguration(Context context){
		if(Utility.isEmpty(this.enterpriseid))
			this.enterpriseid = Utility.getSharedPreference(context, Utility.PREFERENCES_DATABASE_ENTERPRISE);

		Utility.getDataBaseInstance(context).insertEnterpriseadmin(
										this.enterpriseid, this.clientid, this.clientsecret,
										this.ssl, this.expenses, this.statistics,
										this.approval, this.center, this.syncautomatic,
										this.printpdf, this.centerdocuments, this.barcodeitemcode,
										this.barcoderegex, this.barcodeindex, this.printble,
										this.printer, this.showitemprice, this.imagewebsource,
										this.softsync, this.checkin, this.showitemreserve,
										this.allowcheckin, this.showItemInactive, this.allowSyncWithoutCheckin,
										this.keepalive
				);
	}
	
	public void updateConfiguration(Context context){
		
		// Uses enterpriseid as it stands, with no preference fallback, and passes the fields in
		// the same order as insertConfiguration.
		Utility.getDataBaseInstance(context).updateEnterpriseadmin(
										this.enterpriseid, this.clientid, this.clientsecret,
										this.ssl, this.expenses, this.statistics,
										this.approval, this.center, this.syncautomatic, 
										this.printpdf, this.centerdocuments, this.barcodeitemcode, 
										this.barcoderegex, this.barcodeindex, this.printble, 
										this.printer, this.showitemprice, this.imagewebsource, 
										this.softsync, this.checkin, this.showitemreserve, 
										this.allowcheckin, this.showItemInactive, this.allowSyncWithoutCheckin,
										this.keepalive
									);
		
	}
	
	public void deleteConfiguration(Context context){
		// Removes the stored row for this object's enterpriseid but leaves the object's fields and
		// flag untouched. A later save on an object whose flag is already cleared therefore calls
		// update, not insert.
		Utility.getDataBaseInstance(context).deleteEnterpriseadmin(this.enterpriseid);
	}
	
}
