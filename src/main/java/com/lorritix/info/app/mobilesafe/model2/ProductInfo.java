/*
 * Public-field holder; a new instance has null sku and price, and owned set to false.
 */
package com.lorritix.info.app.mobilesafe.model2;

/**
 * One store product as InAppBilling reports it: its formatted price and whether it is owned.
 */
public class ProductInfo {
    public String sku;
    public String price;
    public boolean owned;
}
