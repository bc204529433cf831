// Stand-in for Google Play Billing's client library, which no registry here serves: a product as the store lists it.
package com.android.billingclient.api;

public class SkuDetails {
	private final String mSku;
	private final String mType;
	private final String mPrice;
	private final String mPriceCurrencyCode;

	public SkuDetails(String sku, String type, String price, String priceCurrencyCode) {
		mSku = sku;
		mType = type;
		mPrice = price;
		mPriceCurrencyCode = priceCurrencyCode;
	}

	public String getSku() { return mSku; }
	public String getType() { return mType; }
	public String getPrice() { return mPrice; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
}
