/*
 * Product record exposed only through getters; products sort by ascending quantity and print as
 * their title.
 */
package com.renvifen.dice;

public class Product  implements Comparable<Product> {
        private String bannerText;
        private int bannerType;
        private int id;
        private boolean isOnSale;
        private String price;
        private int quantity;
        private String sku;
        private String subTitle;
        private String title;
        public String getBannerText() {
                return bannerText;
        }
        public int getBannerType() {
                return bannerType;
        }
        public int getId() {
                return id;
        }
        public boolean isOnSale() {
                return isOnSale;
        }
        public String getPrice() {
                return price;
        }
        public int getQuantity() {
                return quantity;
        }
        /**
         * The SKU is returned lowercased, so callers comparing SKUs see one case; a null SKU stays
         * null.
         */
        public String getSku() {
                return sku != null ? sku.toLowerCase() : sku;
        }
        public String getSubTitle() {
                return subTitle;
        }
        public String getTitle() {
                return title;
        }
        public String toString() {
                return title;
        }
        /**
         * Orders by quantity using subtraction: quantity 3 against 5 gives -2, so the 3 sorts
         * first. Equal quantities compare as 0 whatever the other fields hold.
         */
        public int compareTo(Product p) {
                return quantity - p.quantity;
        }
}
