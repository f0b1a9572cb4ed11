/*
 * Describes one purchasable product by id, type, name, description and fee, with constants for two
 * types and five VIP product ids.
 */
package com.dalsalix.funny.business.atom;

public class PayProductInfo {
	public static final int PRODUCT_TYPE_VIP = 1;
	public static final int PRODUCT_TYPE_DIAMOND = 2;

	public static final int PRODUCT_ID_7_DAYS_VIP = 1;
	public static final int PRODUCT_ID_1_MON_VIP = 2;
	public static final int PRODUCT_ID_3_MON_VIP = 3;
	public static final int PRODUCT_ID_6_MON_VIP = 4;
	public static final int PRODUCT_ID_1_YEAR_VIP = 5;

	public int mProductId;

	public int mProductType;

	// 产品名称
	public String mProductName;

	// 产品描述
	public String mProductDesc;
	
	// 产品费用
	public int mProductFee;

	public PayProductInfo() {
		// Id and type start at -1, which matches none of the constants above.
		mProductId = -1;
		mProductType = -1;
		mProductName = "";
		mProductDesc = "";
		mProductFee = 0;
	}

}
