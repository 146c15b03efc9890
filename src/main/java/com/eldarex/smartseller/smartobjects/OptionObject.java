/*
 * Models one settings entry shown as a cell. It holds a type constant, the name of the field it
 * maps to, display texts, one value of float, int or text kind, and an enabled flag. Every
 * constructor except the empty one goes through buildOption, which assigns each field except
 * identity. Parcels carry identity first, then the rest.
 */
package com.eldarex.smartseller.smartobjects;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionObject extends RootObject implements Parcelable {

    //====================
    //Constants
    //====================
    public static final String OPTION_TYPE_FLOAT = "OPTION_TYPE_FLOAT";
    public static final String OPTION_TYPE_NONE = "OPTION_TYPE_NONE";
    public static final String OPTION_TYPE_CHECK = "OPTION_TYPE_CHECK";
    public static final String OPTION_TYPE_SWITCH = "OPTION_TYPE_SWITCH";
    public static final String OPTION_TYPE_SHORTTEXT = "OPTION_TYPE_SHORTTEXT";
    public static final String OPTION_TYPE_EXTENDEDTEXT = "OPTION_TYPE_EXTENDEDTEXT";
    public static final String OPTION_TYPE_INT = "OPTION_TYPE_INT";

    public String identity = "";
    public String reflectionField = "";
    public String title = "";
    public String description = "";
    public String optionType = "";
    public float floatValue = 0;
    public int intValue = 0;
    public String textValue = "";
    public boolean enable = true;

    //====================
    //Constructor
    //====================
    private void buildOption(String optionType, String reflectionField, String title, String description, float value, int inta, String text, boolean enable){

        // Also sets celltype, so every constructor that calls this gets the option celltype
        // without a separate line.
        this.celltype = "CELLTYPE_OPTION";
        this.optionType = optionType;
        this.reflectionField = reflectionField;
        this.title = title;
        this.description = description;
        this.floatValue = value;
        this.intValue = inta;
        this.textValue = text;
        this.enable = enable;
    }

    public OptionObject(){
        this.celltype = "CELLTYPE_OPTION";
    }

    public OptionObject(OptionObject option){
        // identity is copied here because buildOption has no parameter for it.
        this.identity = option.identity;
        this.buildOption(option.optionType, option.reflectionField, option.title, option.description, option.floatValue, option.intValue, option.textValue, option.enable);
    }

    /**
     * The overloads differ only in value type. A float argument such as 1.5f picks this one and an
     * int such as 3 picks the next. The unused value slots are set to 0 or "".
     */
    public OptionObject(String optionType, String reflectionField, String title, String description, float value, boolean enable){
        this.buildOption(optionType, reflectionField, title, description, value, 0, "", enable);
    }

    public OptionObject(String optionType, String reflectionField, String title, String description, int inta, boolean enable){
        this.buildOption(optionType, reflectionField, title, description, 0, inta, "", enable);
    }

    public OptionObject(String optionType, String reflectionField, String title, String description, String text, boolean enable){
        this.buildOption(optionType, reflectionField, title, description, 0, 0, text, enable);
    }

    //====================
    //Parceable
    //====================

    public int describeContents() {
        return 0;
    }

    /**
     * identity is written before celltype here, unlike the other cell classes. The Parcel
     * constructor reads in this same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(identity);
        out.writeString(celltype);
        out.writeString(optionType);
        out.writeString(reflectionField);
        out.writeString(title);
        out.writeString(description);
        out.writeString(textValue);
        out.writeInt(intValue);
        out.writeFloat(floatValue);
        // The boolean is stored as 1 or 0 and is read back as true only for 1.
        out.writeInt(enable ? 1:0);
    }

    public static final Parcelable.Creator<OptionObject> CREATOR = new Parcelable.Creator<OptionObject>() {

        public OptionObject createFromParcel(Parcel in) {
            return new OptionObject(in);
        }

        public OptionObject[] newArray(int size) {
            return new OptionObject[size];
        }

    };

    private OptionObject(Parcel in) {

        this.identity = in.readString();
        this.celltype = in.readString();
        this.optionType = in.readString();
        this.reflectionField = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.textValue = in.readString();
        this.intValue = in.readInt();
        this.floatValue = in.readFloat();
        this.enable = (in.readInt() == 1);
    }
}
