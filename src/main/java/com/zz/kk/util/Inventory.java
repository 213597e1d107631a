/*
 * Holds the verified purchases from a query; getAllPurchases returns the live list itself.
 */
package com.zz.kk.util;

import java.util.ArrayList;
import java.util.List;

// Owned, unconsumed purchases
public class Inventory {
    List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return mPurchases;
    }
}
