/*
 * Catalog of the game's in-app store products, kept as parallel static tables indexed by product
 * position. A product's SKU selects one row of three bonus values (coins, power-up id, vehicle id)
 * and one coins icon. The static lookups work from a SKU string, and each instance method
 * delegates to them with its own SKU. Billing details arrive later through fillDetails, and the
 * price getters return a translated "NOT AVAILABLE" until they do. create and createAll build
 * products from table positions.
 */
package it.pelnonex.boaris.flying.game;

import com.android.billingclient.api.SkuDetails;

import it.pelnonex.boaris.flying.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class InAppProduct
{
	// [IN APP PRODUCT DATA]

	private static final int INAPP_PRODUCT_BONUS_COINS_OFFSET = 0;								// coins item group offset
	private static final int INAPP_PRODUCT_BONUS_POWERUP_OFFSET = 1;							// power-up id item group offset
	private static final int INAPP_PRODUCT_BONUS_VEHICLE_OFFSET = 2;							// vehicle id item group offset

	// application in-app products

	private static final String [ ] INAPP_PRODUCT_SKU =											// in-app product SKU
		{ "few_balloons", "some_balloons", "several_balloons", "many_balloons", "huge_balloons", "monster_pack", "winter_pack" };

	/**
	 * Flat table with three ints per SKU, in the same order as INAPP_PRODUCT_SKU and read at the
	 * offsets above, so it must hold exactly three entries per SKU; for example, "monster_pack" is
	 * position 5, so its row is entries 15 to 17 (20000 coins, power-up 12, vehicle 0).
	 */
	private static final int [ ] INAPP_PRODUCT_BONUS =											// in-app product offered goods
		{
			750, 0, 0,
			2000, 0, 0,
			5000, 0, 0,
			12000, 0, 0,
			30000, 0, 0,
			20000, 12, 0,
			5000, 4, 0,
		};

	/**
	 * One coins icon name per SKU, matched by position, so its length must equal the SKU table's.
	 */
	private static final String [ ] INAPP_PRODUCT_COINS_ICON =									// in-app product icon name
		{
			"ui_store_item_1", "ui_store_item_2", "ui_store_item_3",
			"ui_store_item_4", "ui_store_item_5",
			"ui_store_item_3", "ui_store_item_2"
		};

	private String		mSku = null;															// in-app product SKU
	/**
	 * Null until fillDetails is called; every accessor of this field is synchronized on the
	 * instance, so a store query thread can fill it while the UI reads prices.
	 */
	private SkuDetails	mDetails = null;														// in-app product details object

	// =========

	public InAppProduct ( String sku )
	{
		mSku = sku;
	}

	// =========

	public String		 getSku () { return mSku; }
	public boolean		 isPack () { return isPack ( mSku ); }
	public boolean		 isConsumable () { return isConsumable ( mSku ); }

	public int			 getCoins () { return getCoins ( mSku ); }
	public int			 getPowerUpId () { return getPowerUpId ( mSku ); }
	public int			 getVehicleId () { return getVehicleId ( mSku ); }

	public String		 getCoinsIcon () { return getCoinsIcon ( mSku ); }
	public String		 getPowerUpIcon () { return getPowerUpIcon ( mSku ); }
	public String		 getGliderIcon () { return getGliderIcon ( mSku ); }

	/**
	 * Builds the currency code, a space, and then only the digits, dots and commas of the
	 * formatted price; for example, code "EUR" with price "€1,99" gives "EUR 1,99".
	 */
	public synchronized String getISOPrice ( Locale locale ) { if ( mDetails == null ) return Strings.translate ( locale, "NOT AVAILABLE" );

		String price = mDetails.getPrice ();

		StringBuilder ISOPrice = new StringBuilder ();

		ISOPrice.append ( mDetails.getPriceCurrencyCode () );
		ISOPrice.append ( ' ' );

		for ( char ch : price.toCharArray () )
			if ( ( ch >= '0' && ch <= '9' ) || ch == '.' || ch == ',' )
				ISOPrice.append ( ch );

		return ISOPrice.toString ();
	}

	public synchronized String getPrice ( Locale locale ) { if ( mDetails == null ) return Strings.translate ( locale, "NOT AVAILABLE" );

		return mDetails.getPrice ();
	}

	public synchronized SkuDetails getDetails () { return mDetails; }

	/**
	 * Passing null puts the product back into the not-available state used by the price getters.
	 */
	public synchronized void fillDetails ( SkuDetails details ) { mDetails = details; }

	public synchronized boolean hasDetails () { return mDetails != null; }

	public static InAppProduct create ( int productId )
	{
		// Any position outside the SKU table yields null, which createAll relies on to end its
		// loop.
		if ( productId >= 0 && productId < INAPP_PRODUCT_SKU.length )
			return new InAppProduct ( INAPP_PRODUCT_SKU [ productId ] );

		return null;
	}

	public static InAppProduct [ ] createAll ()
	{
		ArrayList < InAppProduct > products = new ArrayList < InAppProduct > ();

		// Counts up from 0 until create returns null, giving one product per SKU in table order.
		InAppProduct product; int i = 0; while ( ( product = create ( i++ ) ) != null )

			products.add ( product );

		return products.toArray ( new InAppProduct [ products.size () ] );
	}

	public static String [ ] getSkus () { return INAPP_PRODUCT_SKU; }

	/**
	 * The returned list has a fixed size and is backed by the SKU array.
	 */
	public static List < String > getSkuList () { return Arrays.asList ( INAPP_PRODUCT_SKU ); }

	public static int getCoins ( String sku ) { return getBonus ( sku, INAPP_PRODUCT_BONUS_COINS_OFFSET ); }

	public static final int getPowerUpId ( String sku ) { return getBonus ( sku, INAPP_PRODUCT_BONUS_POWERUP_OFFSET ); }

	public static final int getVehicleId ( String sku ) { return getBonus ( sku, INAPP_PRODUCT_BONUS_VEHICLE_OFFSET ); }

	public static int getBonus ( String sku, int index )
	{
		// Number of bonus values per product, 21 / 7 = 3; a SKU not in the table falls through to
		// return 0.
		int length = INAPP_PRODUCT_BONUS.length / INAPP_PRODUCT_SKU.length;

		for ( int i = 0; i < INAPP_PRODUCT_SKU.length; i++ )

			if ( sku.equals ( INAPP_PRODUCT_SKU [ i ] ) )

				return INAPP_PRODUCT_BONUS [ i * length + index ];

		return 0;
	}

	public static String getCoinsIcon ( String sku ) { return getIcon ( sku, INAPP_PRODUCT_BONUS_COINS_OFFSET ); }

	public static String getPowerUpIcon ( String sku ) { return getIcon ( sku, INAPP_PRODUCT_BONUS_POWERUP_OFFSET ); }

	public static String getGliderIcon ( String sku ) { return getIcon ( sku, INAPP_PRODUCT_BONUS_VEHICLE_OFFSET ); }

	public static String getIcon ( String sku, int index )
	{
		// Coins icons come from the icon table; power-up and vehicle icons both come from
		// PowerUp.getMiniatureName, and only when the id is positive; otherwise the result is
		// null.
		if ( index == INAPP_PRODUCT_BONUS_COINS_OFFSET )
		{
			for ( int i = 0; i < INAPP_PRODUCT_SKU.length; i++ )

				if ( sku.equals ( INAPP_PRODUCT_SKU [ i ] ) )

					return INAPP_PRODUCT_COINS_ICON [ i ];
		}

		else if ( index == INAPP_PRODUCT_BONUS_POWERUP_OFFSET )
		{
			int powerUpId = getPowerUpId ( sku );

			if ( powerUpId > 0 )

				return PowerUp.getMiniatureName ( powerUpId );
		}

		else if ( index == INAPP_PRODUCT_BONUS_VEHICLE_OFFSET )
		{
			if ( getVehicleId ( sku ) > 0 )

				return PowerUp.getMiniatureName ( getVehicleId ( sku ) );
		}

		return null;
	}

	public static boolean isPack ( String sku )
	{
		// With the current tables, this is true only for "monster_pack" and "winter_pack", because
		// they are the only rows with a non-zero power-up id; every other SKU, including unknown
		// ones, counts as consumable.
		return getPowerUpId ( sku ) != 0 || getVehicleId ( sku ) != 0;
	}

	public static boolean isConsumable ( String sku )
	{
		return !isPack ( sku );
	}
}
