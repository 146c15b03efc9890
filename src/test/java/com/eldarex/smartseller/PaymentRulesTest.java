/*
 * Checks the payment arithmetic on plain objects without any screen: `PaymentObject` totals,
 * `DetailPaymentObject` full-payment detection, and `ChargesObject` pending balances and
 * early-payment rewards. The `charge` helper builds a charge a given number of days old with a 5
 * percent reward for payment within 10 days. The `line` helper ties a payment line to a charge and
 * copies that charge's pending balance into it. The reward test opens a company first because
 * `insertReward` writes into the company database.
 */
package com.eldarex.smartseller;

import static com.eldarex.smartseller.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldarex.smartseller.smartobjects.ChargesObject;
import com.eldarex.smartseller.smartobjects.DetailPaymentObject;
import com.eldarex.smartseller.smartobjects.PaymentObject;
import com.eldarex.smartseller.smartobjects.TransactionObject;
import com.eldarex.smartseller.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The rules under J11 and J12: payment totals, charge balances and early-payment rewards. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    /**
     * The date is written as yyyy-MM-dd HH:mm:ss, daysOld days before now; every charge gets a 5
     * percent reward for payment within 10 days.
     */
    private static ChargesObject charge(String id, float total, float paid, float refund, int daysOld) {
        ChargesObject charge = new ChargesObject();
        charge.identity = id;
        charge.document = "FAC";
        charge.total = total;
        charge.paid = paid;
        charge.refund = refund;
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysOld);
        charge.documentdateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime());
        charge.paymentType.duerewardpercent = 5;
        charge.paymentType.duerewarddays = 10;
        return charge;
    }

    private static DetailPaymentObject line(ChargesObject charge, float total, float discount, float tax) {
        DetailPaymentObject line = new DetailPaymentObject();
        line.relatedDocument = charge;
        line.total = total;
        line.discount = discount;
        line.tax = tax;
        // chargebalance takes the charge's pending amount at this moment, e.g. 1180 for an unpaid
        // charge of 1180.
        line.chargebalance = charge.getPending();
        return line;
    }

    /** J11: totals add the additional amount and the lines; discount and tax are rebuilt; full payment is within a cent. */
    @Test
    public void paymentTotalsDiscountsAndTax() {
        PaymentObject payment = new PaymentObject();
        payment.additionaltotal.value = 5;
        payment.details.add(line(charge("A", 1180, 0, 0, 0), 100, 0, 15.25f));
        payment.details.add(line(charge("B", 590, 0, 0, 0), 578.2f, 11.8f, 88.2f));
        // Called twice to show the totals are rebuilt rather than added onto: 5 + 100 + 578.2 =
        // 683.2, discount 11.8, and tax 15.25 + 88.2 = 103.45.
        payment.calculateTotal();
        payment.calculateTotal();
        assertEquals(683.2, payment.total, 0.001);
        assertEquals(11.8, payment.discounttotal, 0.001);
        assertEquals(103.45, payment.taxtotal, 0.001);

        // A line is full when its total plus discount covers the balance: 578.2 + 11.8 = 590 does;
        // 100 of 1180 does not; 89.99 + 10 = 99.99 of 100 is within a cent, while 89.98 + 10 is
        // not.
        assertTrue(payment.details.get(1).isFullPayment());
        assertFalse(payment.details.get(0).isFullPayment());
        DetailPaymentObject nearlyFull = line(charge("C", 100, 0, 0, 0), 89.99f, 10, 0);
        assertTrue(nearlyFull.isFullPayment());
        nearlyFull.total = 89.98f;
        assertFalse(nearlyFull.isFullPayment());
    }

    /** J12: pending balance, the early-payment reward by base and period, its extension, and no negative balance. */
    @Test
    public void chargeBalancesAndEarlyPaymentRewards() throws Exception {
        openCompany("Reglas premio", "REGLAS2");
        // none allows no reward, pending computes it on the pending balance, and whole also sets
        // paymentdiscounttotalamount, which moves the base to the whole amount.
        TransactionObject pending = new TransactionObject(), whole = new TransactionObject(), none = new TransactionObject();
        pending.allowpaymentdiscount = 1;
        whole.allowpaymentdiscount = 1;
        whole.paymentdiscounttotalamount = 1;

        // 1000 total, 400 paid and 100 refunded leave 500 pending; at 5 percent that gives a 25
        // reward and 475 to pay, while with whole the expected 45 is 5 percent of 900, the total
        // less the refund.
        ChargesObject fresh = charge("F1", 1000, 400, 100, 3);
        assertEquals(500, fresh.getPending(), 0.001);
        fresh.calculateRewardDiscount(context(), none);
        assertEquals(0, fresh.totalReward, 0.001);
        assertEquals(500, fresh.getPendingWithDiscount(), 0.001);
        fresh.calculateRewardDiscount(context(), pending);
        assertEquals(25, fresh.totalReward, 0.001);
        assertEquals(475, fresh.getPendingWithDiscount(), 0.001);
        fresh.calculateRewardDiscount(context(), whole);
        assertEquals(45, fresh.totalReward, 0.001);
        assertEquals(5, fresh.currentPercent, 0.001);

        // At 40 days old the 10-day period has passed, so no reward applies now, but the projected
        // reward is still 25 on 500.
        ChargesObject old = charge("O1", 1000, 400, 100, 40);
        old.calculateRewardDiscount(context(), pending);
        assertEquals(0, old.totalReward, 0.001);
        assertEquals(25, old.projectedReward, 0.001);
        assertEquals(475, old.getProjectedPendingWithDiscount(), 0.001);
        // With a stored 8 percent reward for O1 the reward applies again at that rate: 8 percent
        // of 500 is 40.
        Utility.getDataBaseInstance(context()).insertReward("O1", 8);
        old.calculateRewardDiscount(context(), pending);
        assertEquals(40, old.totalReward, 0.001);
        assertEquals(8, old.currentPercent, 0.001);

        // With 980 of 1000 paid, the reward on the whole amount is 50, more than the 20 left, yet
        // the balance with discount stays 20; a charge with nothing pending stays at 0 and never
        // goes negative.
        ChargesObject almostPaid = charge("P1", 1000, 980, 0, 0);
        almostPaid.calculateRewardDiscount(context(), whole);
        assertEquals(50, almostPaid.totalReward, 0.001);
        assertEquals(20, almostPaid.getPendingWithDiscount(), 0.001);
        ChargesObject settled = charge("S1", 1000, 900, 100, 0);
        settled.calculateRewardDiscount(context(), whole);
        assertEquals(0, settled.getPendingWithDiscount(), 0.001);
    }
}
