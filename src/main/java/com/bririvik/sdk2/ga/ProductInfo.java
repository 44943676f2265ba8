/*
 * Holds one catalog item's analytics Product with the price, currency unit, category and list
 * position used to build ecommerce hits.
 */
package com.bririvik.sdk2.ga;

import com.google.android.gms.analytics.ecommerce.Product;

public class ProductInfo {

    public Product m_product;
    public int m_nIdx;
    public double m_dPrice;
    public String m_strPriceUnit;
    public String m_strCategory;

    public ProductInfo(Product product, int nIdx, double dPrice, String strPriceUnit, String strCategory) {
        m_product = product;
        m_nIdx = nIdx;
        m_dPrice = dPrice;
        m_strPriceUnit = strPriceUnit;
        m_strCategory = strCategory;
    }
}
