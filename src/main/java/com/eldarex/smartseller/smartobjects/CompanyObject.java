/*
 * Holds the company profile: contact details, an image reference with its bitmap string, app
 * version data and FTP connection settings. It is filled from a server JSON object, which also
 * sets the admin log preference. It is copied through Parcels in a fixed field order and stored by
 * insertCompany.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.managers.DataBaseManager;
import com.eldarex.smartseller.utilities.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyObject extends RootObject {
    public String identity;
    public String name;
    public String address;
    public String phone;
    public String mail;
    public String web;
    public String image;
    public String imagebitmap;
    public String versionname;
    public int versioncode;
    /**
     * Never set by the JSON constructor, so it stays empty there. It is carried by Parcels and
     * stored by insertCompany.
     */
    public String imagebitmapPath;
    public String ftphost;
    public int ftpport;
    public String ftpuser;
    public String ftppassword;

    /**
     * Every field starts empty or zero, and celltype marks the object as a company cell.
     */
    public CompanyObject() {
        this.identity = "";
        this.name = "";
        this.address = "";
        this.phone = "";
        this.mail = "";
        this.web = "";
        this.image = "";
        this.imagebitmap = "";
        this.versionname = "";
        this.versioncode = 0;
        this.imagebitmapPath = "";
        this.ftphost = "";
        this.ftpport = 0;
        this.ftpuser = "";
        this.ftppassword = "";

        this.celltype = "CELLTYPE_COMPANY";
    }

    /**
     * The keys identity through versioncode are required, because getString and getInt throw
     * JSONException when one is missing. The ftp object is optional, but when present it must hold
     * host, port, user and password.
     */
    public CompanyObject(Context context, JSONObject object) throws JSONException {
        this.identity = "";
        this.name = "";
        this.address = "";
        this.phone = "";
        this.mail = "";
        this.web = "";
        this.image = "";
        this.imagebitmap = "";
        this.versionname = "";
        this.versioncode = 0;
        this.imagebitmapPath = "";
        this.ftphost = "";
        this.ftpport = 0;
        this.ftpuser = "";
        this.ftppassword = "";

        this.celltype = "CELLTYPE_COMPANY";

        this.identity = object.getString("identity");
        this.name = object.getString("name");
        this.address = object.getString("address");
        this.phone = object.getString("phone");
        this.mail = object.getString("mail");
        this.web = object.getString("web");
        this.image = object.getString("image");
        this.imagebitmap = object.getString("bitmap");
        this.versionname = object.getString("versionname");
        this.versioncode = object.getInt("versioncode");

        // Without an ftp object, the four FTP fields keep their empty or zero defaults.
        if (object.has("ftp")) {
            JSONObject jsonFTP = object.getJSONObject("ftp");
            this.ftphost = jsonFTP.getString("host");
            this.ftpport = jsonFTP.getInt("port");
            this.ftpuser = jsonFTP.getString("user");
            this.ftppassword = jsonFTP.getString("password");
        }

        // Writes the admin log preference on every successful construction, even when the key is
        // absent. It becomes true only when log_enable equals 1; any other value, for example 2,
        // or a missing key gives false. Because this step runs last, a JSONException from an
        // earlier key leaves the preference unchanged.
        if (object.has("log_enable")) {
            if (object.getInt("log_enable") == 1) {
                Utility.setSharedPreference(context, Utility.PREFERENCES_ADMIN_LOG, Utility.BOOLEAN_TRUE);
            } else {
                Utility.setSharedPreference(context, Utility.PREFERENCES_ADMIN_LOG, Utility.BOOLEAN_FALSE);
            }
        } else {
            Utility.setSharedPreference(context, Utility.PREFERENCES_ADMIN_LOG, Utility.BOOLEAN_FALSE);
        }
    }

    /**
     * Reads all sixteen values, celltype first, in the order writeToParcel writes them, so the two
     * lists must change together.
     */
    private CompanyObject(Parcel parcel) {
        this.identity = "";
        this.name = "";
        this.address = "";
        this.phone = "";
        this.mail = "";
        this.web = "";
        this.image = "";
        this.imagebitmap = "";
        this.versionname = "";
        this.versioncode = 0;
        this.imagebitmapPath = "";
        this.ftphost = "";
        this.ftpport = 0;
        this.ftpuser = "";
        this.ftppassword = "";

        this.celltype = parcel.readString();
        this.identity = parcel.readString();
        this.name = parcel.readString();
        this.address = parcel.readString();
        this.phone = parcel.readString();
        this.mail = parcel.readString();
        this.web = parcel.readString();
        this.image = parcel.readString();
        this.imagebitmap = parcel.readString();
        this.versionname = parcel.readString();
        this.versioncode = parcel.readInt();
        this.imagebitmapPath = parcel.readString();
        this.ftphost = parcel.readString();
        this.ftpport = parcel.readInt();
        this.ftpuser = parcel.readString();
        this.ftppassword = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        parcel.writeString(this.celltype);
        parcel.writeString(this.identity);
        parcel.writeString(this.name);
        parcel.writeString(this.address);
        parcel.writeString(this.phone);
        parcel.writeString(this.mail);
        parcel.writeString(this.web);
        parcel.writeString(this.image);
        parcel.writeString(this.imagebitmap);
        parcel.writeString(this.versionname);
        parcel.writeInt(this.versioncode);
        parcel.writeString(this.imagebitmapPath);
        parcel.writeString(this.ftphost);
        parcel.writeInt(this.ftpport);
        parcel.writeString(this.ftpuser);
        parcel.writeString(this.ftppassword);
    }

    /**
     * Passes identity, the contact fields, image data and FTP settings to the database. Neither
     * versionname nor versioncode is among the arguments.
     */
    public void insertCompany(Context context) {

        DataBaseManager dataBaseManager = Utility.getDataBaseInstance(context);
        dataBaseManager.insertCompany(this.identity, this.name, this.address, this.phone, this.mail, this.web, this.image, this.imagebitmap, this.imagebitmapPath, this.ftphost, this.ftpport, this.ftpuser, this.ftppassword);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel. newArray only
     * allocates the array.
     */
    public static final Parcelable.Creator<CompanyObject> CREATOR = new Parcelable.Creator<CompanyObject>() {

        @Override
        public CompanyObject createFromParcel(Parcel parcel) {
            return new CompanyObject(parcel);
        }

        @Override
        public CompanyObject[] newArray(int arg0) {
            return new CompanyObject[arg0];
        }
    };
}
