/*
 * Groups one enterprise with its configuration entries and transaction documents; the lists start
 * empty and the enterprise starts blank, and celltype is not set.
 */
package com.eldarex.smartseller.smartobjects;

import java.util.ArrayList;

public class ExportConfigObject extends RootObject {

    public EnterpriseObject enterpriseObject = new EnterpriseObject();
    public ArrayList<ConfigurationObject> configurations = new ArrayList<>();
    public ArrayList<TransactionObject> documents = new ArrayList<>();

    public ExportConfigObject() {
        super();
    }

}
