/*
 * Builds the rows of a side-by-side comparison table from several products. The first product
 * fixes the layout: its sections and parameter names become the rows, each starting with that
 * product's value. Each later product appends its value to the row at the same index. So every
 * product's toItems() must list items in the same order.
 */
package com.syletro.smarttianyu.util;

import com.syletro.smarttianyu.model.CompareItem;
import com.syletro.smarttianyu.model.Product;
import com.syletro.smarttianyu.model.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class CompareListBuilder {

    public static List<CompareItem> buildCompareItems(List<Product> products){
        List<CompareItem> compareItems = new ArrayList<CompareItem>();
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            List<ProductItem> productItems = product.toItems();
            for(int j = 0; j < productItems.size(); j++){
                ProductItem productItem = productItems.get(j);
                // type 1 is a section title, anything else is a parameter row
                if(productItem.type == ProductItem.SECTION){
                    if(i == 0) compareItems.add(new CompareItem(CompareItem.SECTION, productItem.section));
                }else {
                    if(i == 0) {
                        CompareItem c = new CompareItem(CompareItem.ITEM, productItem.item);
                        c.addParameter(productItem.parameter);
                        compareItems.add(c);
                    }else{
                        // j indexes the combined row list, which lines up only because section
                        // rows are added too. A later product with more items than the first would
                        // index past the end.
                        compareItems.get(j).addParameter(productItem.parameter);
                    }
                }
            }
        }

        return compareItems;
    }
}
