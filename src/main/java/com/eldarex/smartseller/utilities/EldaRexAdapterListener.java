/*
 * Declares six callbacks an implementer receives: selection of a BoundObject, RateObject or
 * PaymentTypeObject, a click on an action button carrying any object or on a scanner button
 * carrying a RootObject, and a DetailSaleObject chosen for refund.
 */
package com.eldarex.smartseller.utilities;

import com.eldarex.smartseller.smartobjects.BoundObject;
import com.eldarex.smartseller.smartobjects.DetailSaleObject;
import com.eldarex.smartseller.smartobjects.PaymentTypeObject;
import com.eldarex.smartseller.smartobjects.RateObject;
import com.eldarex.smartseller.smartobjects.RootObject;

public interface EldaRexAdapterListener {
   public void BoundObjectSelected(BoundObject objectSelected);
   public void ActionButtonClicked(Object objectSelected);
   public void RateObjectSelected(RateObject objectSelected);
   public void PaymentTypeObjectSelected(PaymentTypeObject paymentTypeObject);
   public void ScannerButtonClicked(RootObject rootObject);
   public void itemRefundSelected(DetailSaleObject detailSaleObject);
}
