/*
 * Groups an admin pin with a list of export configurations; it holds data only.
 */
package com.eldarex.smartseller.smartobjects;

import java.util.ArrayList;

public class PackageObject extends RootObject {
    //====================
    //Fields
    //====================
    public String adminpin = "";
    public ArrayList<ExportConfigObject> exports = new ArrayList<>();
}
