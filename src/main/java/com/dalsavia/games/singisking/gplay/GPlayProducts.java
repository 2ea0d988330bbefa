/*
 * Lists the billing products; the toString of each constant gives its store SKU string, and
 * getAllProducts returns those strings in declaration order.
 */
package com.dalsavia.games.singisking.gplay;

import java.util.ArrayList;
import java.util.List;

public enum GPlayProducts {
	
		SKU_MAN_001("sku_man_001"),
		SKU_MAN_002("sku_man_002"),
		SKU_MAN_003("sku_man_003"),
		SKU_MAN_004("sku_man_004");

		private String name;
		
		private GPlayProducts(String name) {
	        this.name = name;
	    }
	 
	    /**
	     * Overrides the enum default so callers get the SKU string rather than the constant name,
	     * e.g. SKU_MAN_001 gives sku_man_001.
	     */
	    public String toString(){
	        return name;
	    }
	    
	    public static List<String> getAllProducts(){
	    	List<String> products = new ArrayList<String>();
	    	for(GPlayProducts prod : values()){
	    		products.add(prod.toString());
	    	}
	    	return products;
	    }
	    
	    public static void main(String[] args){
	    	for(GPlayProducts prod : values()){
	    		System.out.println(prod.toString());
	    	}
	    }
}
