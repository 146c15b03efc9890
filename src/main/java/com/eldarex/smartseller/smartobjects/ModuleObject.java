/*
 * Describes one app module as a cell with a title, a description and a type key. Instances come
 * from getDefault, which maps a type constant to localized strings from the app resources, or from
 * a Parcel when passed between Android components. The constants also serve as the moduleType
 * values that getDefault matches on.
 */
package com.eldarex.smartseller.smartobjects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.eldarex.smartseller.R;

public class ModuleObject extends RootObject implements Parcelable{

    //====================
    //Constants
    //====================
    public static final String MODULE_TYPE_SALES = "MODULE_TYPE_SALES";
    public static final String MODULE_TYPE_PAYMENT = "MODULE_TYPE_PAYMENT";
    public static final String MODULE_TYPE_EXPENSES = "MODULE_TYPE_EXPENSES";
    public static final String MODULE_TYPE_DATA = "MODULE_TYPE_DATA";
    public static final String MODULE_TYPE_APPROVAL = "MODULE_TYPE_APPROVAL";
    public static final String MODULE_TYPE_STATISTICS = "MODULE_TYPE_STATISTICS";
    /**
     * getDefault has no branch for this type, so asking for it yields null.
     */
    public static final String MODULE_TYPE_ROUTE = "MODULE_TYPE_ROUTE";

    public String title = "";
    public String description = "";
    public String moduleType = "";

    //====================
    //Constructor
    //====================
    public ModuleObject(){
        this.celltype = "CELLTYPE_MODULE";
    }

    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }

    /**
     * Written as celltype, title, description, moduleType. The private Parcel constructor reads
     * them back in the same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(celltype);
        out.writeString(title);
        out.writeString(description);
        out.writeString(moduleType);
    }

    public static final Creator<ModuleObject> CREATOR = new Creator<ModuleObject>() {
        public ModuleObject createFromParcel(Parcel in) {
            return new ModuleObject(in);
        }
        public ModuleObject[] newArray(int size) {
            return new ModuleObject[size];
        }
    };

    private ModuleObject(Parcel in) {
        this.celltype = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.moduleType = in.readString();
    }

    //====================
    //Builders
    //====================
    public static ModuleObject getDefault(Context context, String type){
        // type must be non-null because equals is called on it. Each branch builds a fresh object
        // with title and description from string resources, so the text follows the device locale.
        // Any other type, such as MODULE_TYPE_ROUTE or an empty string, returns null, so callers
        // must check the result.
        ModuleObject moduleObject;

        if(type.equals(MODULE_TYPE_SALES)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_sales_title);
            moduleObject.description = context.getResources().getString(R.string.module_sales_description);
            moduleObject.moduleType =  MODULE_TYPE_SALES;
            return moduleObject;
        }else if(type.equals(MODULE_TYPE_PAYMENT)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_payments_title);
            moduleObject.description = context.getResources().getString(R.string.module_payments_description);
            moduleObject.moduleType = MODULE_TYPE_PAYMENT;
            return moduleObject;
        }else if(type.equals(MODULE_TYPE_EXPENSES)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_expenses_title);
            moduleObject.description = context.getResources().getString(R.string.module_expenses_description);
            moduleObject.moduleType = MODULE_TYPE_EXPENSES;
            return moduleObject;
        }else if(type.equals(MODULE_TYPE_DATA)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_data_title);
            moduleObject.description = context.getResources().getString(R.string.module_data_description);
            moduleObject.moduleType = MODULE_TYPE_DATA;
            return moduleObject;
        }else if(type.equals(MODULE_TYPE_STATISTICS)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_statistics_title);
            moduleObject.description = context.getResources().getString(R.string.module_statistics_description);
            moduleObject.moduleType = MODULE_TYPE_STATISTICS;
            return moduleObject;
        }else if(type.equals(MODULE_TYPE_APPROVAL)){
            moduleObject = new ModuleObject();
            moduleObject.title = context.getResources().getString(R.string.module_approval_title);
            moduleObject.description = context.getResources().getString(R.string.module_approval_description);
            moduleObject.moduleType = MODULE_TYPE_APPROVAL;
            return moduleObject;
        }

        return null;
    }
}
