// Part of the billing stand-in (see IabHelper): a purchase of one product.
package ru.cyvetec.photoharmonizer.util;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String toString() {
        return "Purchase: " + sku;
    }
}
