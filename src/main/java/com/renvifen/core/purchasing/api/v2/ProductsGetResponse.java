/*
 * Holds the product list and the header texts from the products response.
 */
package com.renvifen.core.purchasing.api.v2;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

public class ProductsGetResponse {

    private List<Product> products;
    private String headerText;
    private String subheaderText;

    public List<Product> getProducts() {
        return products;
    }

    public String getHeaderText() {
        return headerText;
    }

    public String getSubheaderText() {
        return subheaderText;
    }

    /**
     * Copies into a new List<StoreCommodity> because a List<Product> cannot be passed where that
     * type is expected; products must be non-null or the loop throws.
     */
    public List<StoreCommodity> getProductsAsCommodities() {
        List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();
        for (Product p : products) {
            commodities.add(p);
        }
        return commodities;
    }

}
