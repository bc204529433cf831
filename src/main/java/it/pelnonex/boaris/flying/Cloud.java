package it.pelnonex.boaris.flying;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import it.pelnonex.boaris.flying.game.Achievement;
import it.calleto.google.UlSnapshot;
import it.calleto.math.UlMath;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Cloud {

	
	
	/** The best time of a level that has not been completed yet. */
	private static final long LEVEL_TIME_UNDEFINED = 0;

	/** The shift used to extract location unlock state. */
	private static final int LOCATION_UNLOCK_SHIFT = 0x00000000;
	/** The mask used to extract location unlock state. */
	private static final int LOCATION_UNLOCK_MASK = 0x0000000f;
	/** The location is locked. */
	private static final int LOCATION_LOCKED = 0x00000000;
	/** The location is unlockable. */
	private static final int LOCATION_UNLOCKABLE = 0x00000001;
	/** The location is unlocked. */
	private static final int LOCATION_UNLOCKED = 0x00000002;
	/** The shift used to extract location stars earned flags. */
	private static final int LOCATION_STARS_FLAGS_SHIFT = 0x00000004;
	/** The mask used to extract location stars earned flags. */
	private static final int LOCATION_STARS_FLAGS_MASK = 0x000000f0;
	/** The shift used to extract the distance that can be traveled in the location. */
	private static final int LOCATION_DISTANCE_SHIFT = 0x00000010;
	/** The mask used to extract the distance that can be traveled in the location. */
	private static final int LOCATION_DISTANCE_MASK = 0xffff0000;
	
	/** The storage type was undefined at loading time. */
	public static final int STORAGE_TYPE_UNDEFINED = 0;
	/** The storage type was obtained from the phone storage. */
	public static final int STORAGE_TYPE_PHONE = 1;
	/** The storage type was obtained from the cloud storage. */
	public static final int STORAGE_TYPE_CLOUD = 2;

	// Simple types
	private static final short BINARY_TYPE_BYTE = 1;
	/**
	 * These type codes are stored in each binary entry. findKey() and the getters accept only
	 * BYTE, INT and LONG.
	 */
	private static final short BINARY_TYPE_SHORT = 2;
	private static final short BINARY_TYPE_INT = 4;
	private static final short BINARY_TYPE_LONG = 8;
	
	// Internal keys
	private static final String KEY_FILE_VERSION = "6a2c40f1-d3bc-4545-a418-1d273c2b649f";
	/**
	 * Each key is used as the preference name and, through its first 8 hex characters, as the
	 * binary tag. Changing a key string makes its stored value unreachable in both storages.
	 */
	private static final String KEY_PROGRESSIVE = "b023024d-0ed0-491a-b3b3-b859d8f8268d";
	private static final String KEY_TUTORIAL_STEP = "bf071cb3-c9fa-4dff-9429-c9a03393e419";
	private static final String KEY_COINS = "be134aba-9928-4cdf-a3b1-6350327984d7";
	private static final String KEY_COINS_MAX = "22fa82ee-4282-457f-8d03-c4e20e756a08}";
	private static final String KEY_POWERUP_ID = "6db45e9a-d4ef-44fa-bf6c-25f1cc6723cc";
	private static final String KEY_VEHICLE_ID = "e3cad0dc-3eaa-464d-8556-ffe3eb447330";
	private static final String KEY_LOCATION_ID = "df683e12-cc38-434b-bbfb-5d5906846ae3";
	private static final String KEY_ATTRIBUTES = "5b018714-1f6e-44b7-8ff4-bc30d9a9c2fc";
	private static final String KEY_LOCATIONS = "4043cf21-698e-4e6b-886d-90f47886275c";
	private static final String KEY_VEHICLES = "5f8853e0-e8cc-4b10-9181-73b8752c4ac8";
	private static final String KEY_POWERUPS = "972af244-c3c4-4170-b0fe-3af73449986c";
	private static final String KEY_PACKS = "19906a13-5ba6-46dd-98a1-ee7b72a6abe0";
	private static final String KEY_ACHIEVEMENTS = "51207b29-69ba-4d67-8880-eeb06fd8e963";
	private static final String KEY_COLLECTABLES = "6841de31-5615-41ce-affc-09179a2f3fed";
	private static final String KEY_COINS_EARNED = "0e63e752-65bc-4345-9f36-abe628404078";
	private static final String KEY_TRAVELED_DISTANCE = "c923897b-61fb-4457-89b1-a379f745660a";
	private static final String KEY_HIGH_SPEED_DISTANCE = "9b2c7769-5a17-4858-bfee-c748a8b1e9b4";
	private static final String KEY_OUT_OF_STRIPE_DISTANCE = "33c68d7b-e5b5-470a-bd34-544f43978455";
	private static final String KEY_TIME_IN_GAME = "a0603250-9b5b-4098-91af-b820a40f7199";
	private static final String KEY_TIME_PLAYED = "9796947c-722e-4767-8143-12e1d821f34a";
	private static final String KEY_DOUBLE_COINS_ADS = "439c5e01-a3bf-47a8-b5bd-df70e57862c8";
	private static final String KEY_VIDEO_ADS = "8b887043-e1b7-4afe-b843-b4372ca10225";
	private static final String KEY_LAST_VIDEO_AD_TIME = "2f63b20f-0b2e-4EAF-9430-79c7ead310ee";
	private static final String KEY_POINT_BALLOONS_POPPED = "7a1fdb29-7d06-49cf-ad00-31fa4cd91bd5";
	private static final String KEY_HEART_BALLOONS_POPPED = "84b9019b-5f03-426b-b79f-cda77e25bb05";
	private static final String KEY_BOMB_BALLOONS_POPPED = "f7800ba1-3377-4246-8709-83986e62379f";
	private static final String KEY_LIGHTING_BALLOONS_POPPED = "afe766e5-6c0f-4442-86be-59ecfdbb0591";
	private static final String KEY_FARTINGS = "4c4c457d-107c-4ca5-9f72-e074fb77b387";
	private static final String KEY_EXPLOSIONS = "e45a8289-c325-4263-97cf-5317585c771e";
	private static final String KEY_UNHARMED_EXPLOSIONS = "2614b281-7a65-4702-8d33-036069bc7b3b";
	private static final String KEY_LUCKY_SAVINGS = "e88b6777-1c88-410f-9e63-a561401dbf49";
	private static final String KEY_STORMS = "7be1b086-873d-4bb0-ba8b-46b8285edb36";
	
	// Save file signature
	private static final byte[] FILE_SIGNATURE = new byte[] { 'b', 'o', 'a', 'r', 'i', 's' };
	/**
	 * Per-user files add "." and the user name to this name.
	 */
	private static final String FILE_NAME = "boaris.flying.cloud";
	
	// File versions
	private static final int FILE_VERSION_0 = 0;
	private static final int FILE_VERSION_1 = 1;
	/**
	 * A stored version that differs from this one makes checkVersionChanged() report a change.
	 * Only version 0 data is cleared.
	 */
	private static final int FILE_VERSION_CURRENT = FILE_VERSION_1;
	
	// Items collection
	private boolean mEmpty = true;			// No data has been loaded yet
	/**
	 * Set only after a successful load, and reset by clear().
	 */
	private int mStorageType = STORAGE_TYPE_UNDEFINED;		// Last storage type used
	
	private int mFileVersion;
	private long mProgressive;
	private int mTutorialStep;
	private int mCoins;
	private long mCoinsMax;
	private int mPowerUpId;
	private int mVehicleId;
	private int mLocationId;
	/**
	 * Null until clear() or a load fills it. The accessors dereference these arrays without null
	 * checks.
	 */
	private int[] mAttributes = null;
	/**
	 * Holds two ints per location: index 2l is packed state and index 2l + 1 is the best time.
	 */
	private int[] mLocations = null;
	/**
	 * Each flag array is 16 bytes from create(), giving 64 flags after the position tags.
	 */
	private byte[] mVehicles = null;
	private byte[] mPowerUps = null;
	private byte[] mPacks = null;
	private byte[] mAchievements = null;
	private byte[] mCollectables = null;
	LifetimeStatistics mLifetimeStatistics = new LifetimeStatistics();
	
	
	/**
	 * Clears the cloud data (marks the cloud as empty, not loaded).
	 */
	public synchronized void clear() {
		// Flag arrays keep their position tags and only lose their flags, and arrays that are
		// still null stay null. Attributes and locations are allocated here when missing.
		mEmpty = true;
		mStorageType = STORAGE_TYPE_UNDEFINED;
		
		mFileVersion = FILE_VERSION_CURRENT;
		mProgressive = 0;
		mTutorialStep = 0;
		mCoins = 0;
		mCoinsMax = 0;
		mPowerUpId = 0;
		mVehicleId = 0;
		mLocationId = 0;
		this.mVehicles = deselectAll(mVehicles);
		this.mPowerUps = deselectAll(mPowerUps);
		if(mAttributes == null) mAttributes = new int[8];
		Arrays.fill(mAttributes, 0);
		if(mLocations == null) mLocations = new int[Globals.getLocationsCount() * 2];
		Arrays.fill(mLocations, 0);
		this.mAchievements = deselectAll(mAchievements);
		this.mCollectables = deselectAll(mCollectables);
		this.mLifetimeStatistics.clear();
	}
	
	/**
	 * Load this Cloud instance from phone storage. Following calls to save can cause the user data to be overwritten!
	 * @param activity the current activity
	 * @param fileName the phone storage file name
	 * @precondition fileName != null
	 */
	public synchronized void load(Activity activity, String fileName) {
		// Open the phone storage file
		SharedPreferences phoneStorage = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		
		// Load data
		mFileVersion = toInt(phoneStorage, KEY_FILE_VERSION, 0);
		
		mProgressive = toLong(phoneStorage, Cloud.KEY_PROGRESSIVE, 0);
		
		mTutorialStep = toInt(phoneStorage, Cloud.KEY_TUTORIAL_STEP, 0);
		mCoins = toInt(phoneStorage, Cloud.KEY_COINS, 0);
		mCoinsMax = toLong(phoneStorage, Cloud.KEY_COINS_MAX, 0);
		mPowerUpId = toInt(phoneStorage, Cloud.KEY_POWERUP_ID, 0);
		mVehicleId = toInt(phoneStorage, Cloud.KEY_VEHICLE_ID, 0);
		mLocationId = toInt(phoneStorage, Cloud.KEY_LOCATION_ID, 0);
		
		// Each array falls back to zeros or create() when its entry is missing or unreadable, so
		// one damaged preference never aborts the load.
		try { mAttributes = decryptAscii(new int[8], phoneStorage.getString(Cloud.KEY_ATTRIBUTES, null), 0); }
		catch(Exception e) { mAttributes = new int[8]; Arrays.fill(mAttributes, 0); }
		try { mLocations = decryptAscii(new int[Globals.getLocationsCount() * 2], phoneStorage.getString(Cloud.KEY_LOCATIONS, null), 0); }
		catch(Exception e) { mLocations = new int[Globals.getLocationsCount() * 2]; Arrays.fill(mLocations, 0); }
		try { mVehicles = decryptAscii(phoneStorage.getString(Cloud.KEY_VEHICLES, null)); }
		catch(Exception e) { mVehicles = Cloud.create(); }
		try { mPowerUps = decryptAscii(phoneStorage.getString(Cloud.KEY_POWERUPS, null)); }
		catch(Exception e) { mPowerUps = Cloud.create(); }
		try { mPacks = decryptAscii(phoneStorage.getString(Cloud.KEY_PACKS, null)); }
		catch(Exception e) { mPacks = Cloud.create(); }
		try { mAchievements = decryptAscii(phoneStorage.getString(Cloud.KEY_ACHIEVEMENTS, null)); }
		catch(Exception e) { mAchievements = Cloud.create(); }
		try { mCollectables = decryptAscii(phoneStorage.getString(Cloud.KEY_COLLECTABLES, null)); }
		catch(Exception e) { mCollectables = Cloud.create(); }
		// Missing or unreadable statistics load as 0.
		mLifetimeStatistics.setCoinsEarned(toLong(phoneStorage, Cloud.KEY_COINS_EARNED, 0));
		mLifetimeStatistics.setTraveledDistance(toLong(phoneStorage, Cloud.KEY_TRAVELED_DISTANCE, 0));
		mLifetimeStatistics.setHighSpeedDistance(toLong(phoneStorage, Cloud.KEY_HIGH_SPEED_DISTANCE, 0));
		mLifetimeStatistics.setOutOfStripeDistance(toLong(phoneStorage, Cloud.KEY_OUT_OF_STRIPE_DISTANCE, 0));
		mLifetimeStatistics.setTimeInGame(toLong(phoneStorage, Cloud.KEY_TIME_IN_GAME, 0));
		mLifetimeStatistics.setTimePlayed(toLong(phoneStorage, Cloud.KEY_TIME_PLAYED, 0));
		mLifetimeStatistics.setDoubleCoinsAds(toLong(phoneStorage, Cloud.KEY_DOUBLE_COINS_ADS, 0));
		mLifetimeStatistics.setVideoAds(toLong(phoneStorage, Cloud.KEY_VIDEO_ADS, 0));
		mLifetimeStatistics.setLastVideoAdTime(toLong(phoneStorage, Cloud.KEY_LAST_VIDEO_AD_TIME, 0));
		mLifetimeStatistics.setPointBalloonsPopped(toLong(phoneStorage, Cloud.KEY_POINT_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setHeartBalloonsPopped(toLong(phoneStorage, Cloud.KEY_HEART_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setBombBalloonsPopped(toLong(phoneStorage, Cloud.KEY_BOMB_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setLightingBalloonsPopped(toLong(phoneStorage, Cloud.KEY_LIGHTING_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setFartings(toLong(phoneStorage, Cloud.KEY_FARTINGS, 0));
		mLifetimeStatistics.setExplosions(toLong(phoneStorage, Cloud.KEY_EXPLOSIONS, 0));
		mLifetimeStatistics.setUnharmedExplosions(toLong(phoneStorage, Cloud.KEY_UNHARMED_EXPLOSIONS, 0));
		mLifetimeStatistics.setLuckySavings(toLong(phoneStorage, Cloud.KEY_LUCKY_SAVINGS, 0));
		mLifetimeStatistics.setStorms(toLong(phoneStorage, Cloud.KEY_STORMS, 0));
		
		// Upgrade the data format if required
		boolean upgraded = checkVersionChanged();
		// The upgraded state is written back immediately, so the stored file matches the current
		// version.
		if(upgraded) {
			mFileVersion = FILE_VERSION_CURRENT;
			save(activity, fileName);
		}
		
		// Check minimum requirements
		if(mFileVersion != FILE_VERSION_CURRENT) {
			if(mFileVersion == FILE_VERSION_0) {
				clear();
			}
		}
		
		// Data is now available
		mStorageType = STORAGE_TYPE_PHONE;
		mEmpty = false;
	}

	/**
	 * Save this Cloud instance phone storage.
	 * @param activity the current activity
	 * @param fileName the phone storage file name
	 * @precondition fileName != null
	 */
	public synchronized void save(Activity activity, String fileName) {
		// Open the phone storage file
		SharedPreferences phoneStorage = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// All values go through one editor and are applied together by commit().
		SharedPreferences.Editor editor = phoneStorage.edit();
		
		// Store data
		editor.putString(KEY_FILE_VERSION, encryptAscii(fromInt(mFileVersion)));
		
		editor.putString(KEY_TUTORIAL_STEP, encryptAscii(fromInt(mTutorialStep)));
		editor.putString(KEY_PROGRESSIVE, encryptAscii(fromLong(mProgressive)));
		editor.putString(KEY_COINS, encryptAscii(fromInt(mCoins)));
		editor.putString(KEY_COINS_MAX, encryptAscii(fromLong(mCoinsMax)));
		editor.putString(KEY_POWERUP_ID, encryptAscii(fromInt(mPowerUpId)));
		editor.putString(KEY_VEHICLE_ID, encryptAscii(fromInt(mVehicleId)));
		editor.putString(KEY_LOCATION_ID, encryptAscii(fromInt(mLocationId)));
		
		editor.putString(KEY_ATTRIBUTES, encryptAscii(mAttributes));
		editor.putString(KEY_LOCATIONS, encryptAscii(mLocations));
		editor.putString(KEY_VEHICLES, encryptAscii(mVehicles));
		editor.putString(KEY_POWERUPS, encryptAscii(mPowerUps));
		editor.putString(KEY_ACHIEVEMENTS, encryptAscii(mAchievements));
		editor.putString(KEY_COLLECTABLES, encryptAscii(mCollectables));
		
		editor.putString(KEY_COINS_EARNED, encryptAscii(fromLong(mLifetimeStatistics.getCoinsEarned())));
		editor.putString(KEY_TRAVELED_DISTANCE, encryptAscii(fromLong(mLifetimeStatistics.getTraveledDistance())));
		editor.putString(KEY_HIGH_SPEED_DISTANCE, encryptAscii(fromLong(mLifetimeStatistics.getHighSpeedDistance())));
		editor.putString(KEY_OUT_OF_STRIPE_DISTANCE, encryptAscii(fromLong(mLifetimeStatistics.getOutOfStripeDistance())));
		editor.putString(KEY_TIME_IN_GAME, encryptAscii(fromLong(mLifetimeStatistics.getTimeInGame())));
		editor.putString(KEY_TIME_PLAYED, encryptAscii(fromLong(mLifetimeStatistics.getTimePlayed())));
		editor.putString(KEY_DOUBLE_COINS_ADS, encryptAscii(fromLong(mLifetimeStatistics.getDoubleCoinsAds())));
		editor.putString(KEY_VIDEO_ADS, encryptAscii(fromLong(mLifetimeStatistics.getVideoAds())));
		editor.putString(KEY_LAST_VIDEO_AD_TIME, encryptAscii(fromLong(mLifetimeStatistics.getLastVideoAdTime())));
		editor.putString(KEY_POINT_BALLOONS_POPPED, encryptAscii(fromLong(mLifetimeStatistics.getPointBalloonsPopped())));
		editor.putString(KEY_HEART_BALLOONS_POPPED, encryptAscii(fromLong(mLifetimeStatistics.getHeartBalloonsPopped())));
		editor.putString(KEY_BOMB_BALLOONS_POPPED, encryptAscii(fromLong(mLifetimeStatistics.getBombBalloonsPopped())));
		editor.putString(KEY_LIGHTING_BALLOONS_POPPED, encryptAscii(fromLong(mLifetimeStatistics.getLightingBalloonsPopped())));
		editor.putString(KEY_FARTINGS, encryptAscii(fromLong(mLifetimeStatistics.getFartings())));
		editor.putString(KEY_EXPLOSIONS, encryptAscii(fromLong(mLifetimeStatistics.getExplosions())));
		editor.putString(KEY_UNHARMED_EXPLOSIONS, encryptAscii(fromLong(mLifetimeStatistics.getUnharmedExplosions())));
		editor.putString(KEY_LUCKY_SAVINGS, encryptAscii(fromLong(mLifetimeStatistics.getLuckySavings())));
		editor.putString(KEY_STORMS, encryptAscii(fromLong(mLifetimeStatistics.getStorms())));
		
		
		// Apply changes
		editor.commit();
	}
	
	/**
	 * Load this Cloud instance from cloud storage. Following calls to save will cause the user data to be overwritten!
	 * @param activity the current activity
	 * @param cloudStorage the cloud storage file data snapshot
	 * @precondition cloudStorage != null
	 */
	public synchronized void load(Activity activity, UlSnapshot cloudStorage) {
		// Load data
		if(cloudStorage.isEmpty()) {
			// An empty snapshot yields cleared data, and it is still marked as loaded from the
			// cloud.
			clear();
		} else {				
			// If fromBinary() throws, the exception leaves this method before mEmpty and
			// mStorageType are updated.
			fromBinary(activity, cloudStorage.getData());			
		}
		
		// Data is now available
		mStorageType = STORAGE_TYPE_CLOUD;
		mEmpty = false;
	}

	/**
	 * Save this Cloud instance to cloud storage.
	 * @param activity the current activity
	 * @param cloudStorage the cloud storage file data snapshot
	 * @precondition cloudStorage != null
	 */
	public synchronized void save(Activity activity, UlSnapshot cloudStorage) {
		// Store data
		cloudStorage.setData(toBinary(activity));
	}

	
	/**
	 * Converts this instance to a cloud file.
	 * @param activity the current activity
	 * @return the data as a sequence of bytes
	 * @postcondition data != null
	 */
	public byte[] toBinary(Activity activity) {		
		// Allocate output buffer
		final int maxLen = 4096;
		// Layout is a 6-byte signature, a 2-byte entry count, then the entries. The whole
		// 4096-byte buffer is returned, with zeros after the last entry. The fixed entries take
		// 872 bytes and each location adds 32, so up to 100 locations fit and more overflow the
		// buffer.
		final byte[] data = new byte[maxLen];
		final ByteBuffer buffer = ByteBuffer.wrap(data);
		
		// Skip signature
		buffer.put(FILE_SIGNATURE);
		
		// Write header placeholder
		buffer.position(FILE_SIGNATURE.length + 2);
		
		// Write keys
		putInt(buffer, KEY_FILE_VERSION, mFileVersion);
		
		putInt(buffer, KEY_TUTORIAL_STEP, mTutorialStep);
		putLong(buffer, KEY_PROGRESSIVE, mProgressive);
		putInt(buffer, KEY_COINS, mCoins);
		putLong(buffer, KEY_COINS_MAX, mCoinsMax);
		putInt(buffer, KEY_POWERUP_ID, mPowerUpId);
		putInt(buffer, KEY_VEHICLE_ID, mVehicleId);
		putInt(buffer, KEY_LOCATION_ID, mLocationId);
		
		putIntArray(buffer, KEY_ATTRIBUTES, mAttributes);
		putIntArray(buffer, KEY_LOCATIONS, mLocations);
		putByteArray(buffer, KEY_VEHICLES, mVehicles);
		putByteArray(buffer, KEY_POWERUPS, mPowerUps);
		putByteArray(buffer, KEY_ACHIEVEMENTS, mAchievements);
		putByteArray(buffer, KEY_COLLECTABLES, mCollectables);

		putLong(buffer, KEY_COINS_EARNED, mLifetimeStatistics.getCoinsEarned());
		putLong(buffer, KEY_TRAVELED_DISTANCE, mLifetimeStatistics.getTraveledDistance());
		putLong(buffer, KEY_HIGH_SPEED_DISTANCE, mLifetimeStatistics.getHighSpeedDistance());
		putLong(buffer, KEY_OUT_OF_STRIPE_DISTANCE, mLifetimeStatistics.getOutOfStripeDistance());
		putLong(buffer, KEY_TIME_IN_GAME, mLifetimeStatistics.getTimeInGame());
		putLong(buffer, KEY_TIME_PLAYED, mLifetimeStatistics.getTimePlayed());
		putLong(buffer, KEY_DOUBLE_COINS_ADS, mLifetimeStatistics.getDoubleCoinsAds());
		putLong(buffer, KEY_VIDEO_ADS, mLifetimeStatistics.getVideoAds());
		putLong(buffer, KEY_LAST_VIDEO_AD_TIME, mLifetimeStatistics.getLastVideoAdTime());
		putLong(buffer, KEY_POINT_BALLOONS_POPPED, mLifetimeStatistics.getPointBalloonsPopped());
		putLong(buffer, KEY_HEART_BALLOONS_POPPED, mLifetimeStatistics.getHeartBalloonsPopped());
		putLong(buffer, KEY_BOMB_BALLOONS_POPPED, mLifetimeStatistics.getBombBalloonsPopped());
		putLong(buffer, KEY_LIGHTING_BALLOONS_POPPED, mLifetimeStatistics.getLightingBalloonsPopped());
		putLong(buffer, KEY_FARTINGS, mLifetimeStatistics.getFartings());
		putLong(buffer, KEY_EXPLOSIONS, mLifetimeStatistics.getExplosions());
		putLong(buffer, KEY_UNHARMED_EXPLOSIONS, mLifetimeStatistics.getUnharmedExplosions());
		putLong(buffer, KEY_LUCKY_SAVINGS, mLifetimeStatistics.getLuckySavings());
		putLong(buffer, KEY_STORMS, mLifetimeStatistics.getStorms());
				
		// Write header data: the number of keys written above
		buffer.position(FILE_SIGNATURE.length);
		// Must equal the number of put calls above, which is 32. findKey() stops scanning at this
		// count, so adding or removing an entry requires changing it.
		buffer.putShort((short) 32);
		
		return data;
	}
	/**
	 * Restores this instance from a cloud file.
	 * @param activity the current activity
	 * @precondition data != null
	 */
	public void fromBinary(Activity activity, byte[] data) {
		// Wrap input data
		final ByteBuffer buffer = ByteBuffer.wrap(data);
		
		// Read signature
		if(data.length < FILE_SIGNATURE.length) {
			// Input that is shorter than the signature or does not start with it is rejected.
			// Malformed entries also throw from the getters, and by then the fields read before
			// the failure have already been overwritten.
			throw new IllegalArgumentException();
		}
		for(int i = 0; i < FILE_SIGNATURE.length; i++) {
			if(data[i] != FILE_SIGNATURE[i]) {
				throw new IllegalArgumentException();
			}
		}
		
		// Read data
		mFileVersion = getInt(buffer, KEY_FILE_VERSION, FILE_VERSION_0);
		// A scalar whose tag is absent reads as 0. A missing version reads as version 0, which
		// checkVersionChanged() clears.
		mTutorialStep = getInt(buffer, KEY_TUTORIAL_STEP, 0);
		mProgressive = getLong(buffer, KEY_PROGRESSIVE, 0);
		mCoins = getInt(buffer, KEY_COINS, 0);
		mCoinsMax = getLong(buffer, KEY_COINS_MAX, 0);
		mPowerUpId = getInt(buffer, KEY_POWERUP_ID, 0);
		mVehicleId = getInt(buffer, KEY_VEHICLE_ID, 0);
		mLocationId = getInt(buffer, KEY_LOCATION_ID, 0);

		// The defaults match the current layout. getIntArray() overwrites only as many elements as
		// were stored.
		mAttributes = new int[8];
		Arrays.fill(mAttributes, 0);
		mAttributes = getIntArray(buffer, KEY_ATTRIBUTES, mAttributes);

		mLocations = new int[Globals.getLocationsCount() * 2];
		Arrays.fill(mLocations, 0);
		mLocations = getIntArray(buffer, KEY_LOCATIONS, mLocations);
				
		// Each missing array gets a fresh create(), so every flag array ends up holding 16 tagged
		// bytes.
		mVehicles = getByteArray(buffer, KEY_VEHICLES, Cloud.create());
		mPowerUps = getByteArray(buffer, KEY_POWERUPS, Cloud.create());
		mPacks = getByteArray(buffer, KEY_PACKS, Cloud.create());
		mAchievements = getByteArray(buffer, KEY_ACHIEVEMENTS, Cloud.create());
		mCollectables = getByteArray(buffer, KEY_COLLECTABLES, Cloud.create());

		mLifetimeStatistics.setCoinsEarned(getLong(buffer, KEY_COINS_EARNED, 0));
		mLifetimeStatistics.setTraveledDistance(getLong(buffer, KEY_TRAVELED_DISTANCE, 0));
		mLifetimeStatistics.setHighSpeedDistance(getLong(buffer, KEY_HIGH_SPEED_DISTANCE, 0));
		mLifetimeStatistics.setOutOfStripeDistance(getLong(buffer, KEY_OUT_OF_STRIPE_DISTANCE, 0));
		mLifetimeStatistics.setTimeInGame(getLong(buffer, KEY_TIME_IN_GAME, 0));
		mLifetimeStatistics.setTimePlayed(getLong(buffer, KEY_TIME_PLAYED, 0));
		mLifetimeStatistics.setDoubleCoinsAds(getLong(buffer, KEY_DOUBLE_COINS_ADS, 0));
		mLifetimeStatistics.setVideoAds(getLong(buffer, KEY_VIDEO_ADS, 0));
		mLifetimeStatistics.setLastVideoAdTime(getLong(buffer, KEY_LAST_VIDEO_AD_TIME, 0));
		mLifetimeStatistics.setPointBalloonsPopped(getLong(buffer, KEY_POINT_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setHeartBalloonsPopped(getLong(buffer, KEY_HEART_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setBombBalloonsPopped(getLong(buffer, KEY_BOMB_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setLightingBalloonsPopped(getLong(buffer, KEY_LIGHTING_BALLOONS_POPPED, 0));
		mLifetimeStatistics.setFartings(getLong(buffer, KEY_FARTINGS, 0));
		mLifetimeStatistics.setExplosions(getLong(buffer, KEY_EXPLOSIONS, 0));
		mLifetimeStatistics.setUnharmedExplosions(getLong(buffer, KEY_UNHARMED_EXPLOSIONS, 0));
		mLifetimeStatistics.setLuckySavings(getLong(buffer, KEY_LUCKY_SAVINGS, 0));
		mLifetimeStatistics.setStorms(getLong(buffer, KEY_STORMS, 0));
		
		// Upgrade the data format if required
		checkVersionChanged();
	}
	
	/**
	 * Assign the specified cloud data to this instance.
	 * @param cloud the cloud file to assign to this instance
	 * @precondition cloud != null
	 */
	public synchronized void assign(Cloud cloud) {
		this.mFileVersion = cloud.mFileVersion;
		
		this.mTutorialStep = cloud.mTutorialStep;
		this.mProgressive = cloud.mProgressive;
		this.mCoins = cloud.mCoins;
		this.mCoinsMax = cloud.mCoinsMax;
		this.mPowerUpId = cloud.mPowerUpId;
		this.mVehicleId = cloud.mVehicleId;
		this.mLocationId = cloud.mLocationId;
		
		// Arrays are cloned so the two instances share no state. Every array of cloud must be
		// non-null.
		this.mAttributes = cloud.mAttributes.clone();
		this.mLocations = cloud.mLocations.clone();
		this.mVehicles = cloud.mVehicles.clone();
		this.mPowerUps = cloud.mPowerUps.clone();
		this.mPacks = cloud.mPacks.clone();
		this.mAchievements = cloud.mAchievements.clone();
		this.mCollectables = cloud.mCollectables.clone();
		
		this.mLifetimeStatistics.assign(cloud.mLifetimeStatistics);
	}

	/**
	 * Merge the master list of all playable locations and all locally earned data with the specified cloud data.
	 * @param cloud the cloud to merge with
	 * @precondition cloud != null
	 */
	public synchronized void merge(Cloud cloud) {
		// Progressive merge using the highest values
		this.mFileVersion = UlMath.max(this.mFileVersion, cloud.mFileVersion);
		
		// Counters and progress keep the higher of the two values.
		this.mTutorialStep = UlMath.max(this.mTutorialStep, cloud.mTutorialStep);
		this.mProgressive = UlMath.max(this.mProgressive, cloud.mProgressive);
		this.mCoins = UlMath.max(this.mCoins, cloud.mCoins);
		this.mCoinsMax = UlMath.max(this.mCoinsMax, cloud.mCoinsMax);
		// The last-used ids are taken from the other cloud without comparison.
		this.mPowerUpId = cloud.mPowerUpId;
		this.mVehicleId = cloud.mVehicleId;
		this.mLocationId = cloud.mLocationId;
		
		// Assumes both instances hold 8 attributes and 16-byte flag arrays.
		for(int attribute = 0; attribute < 8; ++attribute) {
			this.mAttributes[attribute] = UlMath.max(this.mAttributes[attribute], cloud.mAttributes[attribute]);
		}
		
		// ORing byte by byte works because both arrays are sorted, so byte v carries tag v in both
		// and the tag survives the OR. Achievements are merged below through their accessors.
		for(int v = 0; v < 16; ++v) {
			this.mVehicles[v] |= cloud.mVehicles[v];
			this.mPowerUps[v] |= cloud.mPowerUps[v];
			this.mPacks[v] |= cloud.mPacks[v];
			this.mCollectables[v] |= cloud.mCollectables[v];
		}
		
		for(int l = 0; l < Globals.getLocationsCount(); ++l) {
			this.updateLocationStars(l, cloud.getLocationStars(l));
			this.updateLocationMeters(l, cloud.getLocationMeters(l));
			// Only completed levels are copied. A time of 0 would replace a local best time, since
			// any stored time is greater than 0.
			if(cloud.isLevelCompleted(l)) {
				this.updateLocationBestTime(l, cloud.getLocationBestTime(l));
			}
			
			// An unlocked state takes precedence. beginUnlockLocation() never downgrades a
			// location that is already unlocked.
			if(cloud.isLocationUnlocked(l)) {
				unlockLocation(l);
			} else if(cloud.isLocationUnlockable(l)) {
				beginUnlockLocation(l);
			}
		}
		
		// Completion is merged before reward, because rewardAchievement() has no effect on an
		// achievement that is not completed.
		for(int a = 0; a < Globals.getAchievementsCount(); ++a) {
			if(cloud.isAchievementCompleted(a)) {
				completeAchievement(a);
			}
			if(cloud.isAchievementRewarded(a)) {
				rewardAchievement(a);
			}
		}
		
		this.mLifetimeStatistics.merge(cloud.mLifetimeStatistics);
	}

	
	/**
	 * Return true if the cloud data has not been loaded yet.
	 * @return true if no data is available
	 */
	public synchronized boolean isEmpty() {
		return mEmpty;
	}

	/**
	 * Returns the type of storage where the cloud data was last loaded from.
	 * @return STORAGE_TYPE_UNDEFINED if no data has been loaded yet
	 * @return STORAGE_TYPE_PHONE if the data was loaded from the phone storage (SharedPreferences)
	 * @return STORAGE_TYPE_CLOUD if the data was loaded from the cloud storage snapshot
	 */
	public synchronized int getStorageType() {
		return mStorageType;
	}

	/**
	 * Return the progressive kept by this game state.
	 * @return the master progressive
	 */
	public synchronized long getProgressive() {
		return mProgressive;
	}

	/**
	 * Increment the master progressive of this game state by 1.
	 * @precondition true
	 * @postcondition mProgressive == old(mProgressive) + 1
	 */
	public synchronized void incrementProgressive() {
		mProgressive += 1;
	}
	
	/**
	 * Return the last tutorial step the user has earned, or passed if passing is allowed.
	 * @return the tutorial step
	 */
	public synchronized int getTutorialStep() {
		return mTutorialStep;
	}
	
	/**
	 * Sets the current tutorial step.
	 * @param tutorialStep the highest value reached
	 * @postcondition if(tutorialStep > mTutorialStep && tutorialStep <= 33) mTutorialStep == tutorialStep else mTutorialStep == old(mTutorialStep)
	 */
	public synchronized void setTutorialStep(int tutorialStep) {
		// The step only moves forward and never goes past 33, the value isTutorialCompleted()
		// checks.
		if(tutorialStep > mTutorialStep && tutorialStep <= 33) {
			mTutorialStep = tutorialStep;
		}
	}
	
	/**
	 * Return true if the last tutorial step is achieved.
	 * @return true if the tutorial has been completed
	 */
	public synchronized boolean isTutorialCompleted() {
		return mTutorialStep >= 33;
	}	

	/**
	 * Return the current number of coins accumulated by the player.
	 * @return the number of coins
	 */
	public synchronized int getCoins() {
		return mCoins;
	}
	
	/**
	 * Set the coins accumulated by the user.
	 * @param coins the new amount of coins
	 */
	public synchronized void setCoins(int coins) {
		// The balance stays within 0..999999999, and mCoinsMax records the highest balance ever
		// held.
		mCoins = UlMath.clamp(coins, 0, 999999999);
		mCoinsMax = UlMath.max(mCoins, mCoinsMax);
	}
	
	/**
	 * Adds some coins to the account.
	 * @param coins the coins to earn
	 */
	public synchronized void addCoins(int coins) {
		// mCoins + coins is an int sum, so a result past Integer.MAX_VALUE wraps to a negative
		// value and is then clamped to 0.
		setCoins(mCoins + coins);
	}
	
	/**
	 * Removes some coins from the account.
	 * @param coins the coins to remove
	 */
	public synchronized void removeCoins(int coins) {
		setCoins(mCoins - coins);
	}

	/**
	 * Return the maximum number of coins accumulated by the player in the entire life.
	 * @return the number of coins
	 */
	public synchronized long getCoinsMax() {
		return mCoinsMax;
	}

	
	/**
	 * Return the number of stars earned by the player.
	 * @return the stars
	 */
	public synchronized int getStars() {
		int stars = 0;
		for(int l = 0; l < mLocations.length; ++l) {
			stars += getLocationStars(l);
		}
		return stars;
	}
	

	/**
	 * Return the current number of stars earned by the player in the specified location.
	 * @param locationId the location id
	 * @return the number of stars
	 */
	public synchronized int getLocationStars(int locationId) {
		// Location l uses bits 0-3 of mLocations[2l] for unlock state, bits 4-7 for stars and bits
		// 16-31 for meters. Ids outside the array read as 0.
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			return (mLocations[i] & LOCATION_STARS_FLAGS_MASK) >> LOCATION_STARS_FLAGS_SHIFT;
		}
		
		return 0;
	}
	
	/**
	 * Set the stars earned by the user in the specified location, with no check.
	 * @param locationId the location id
	 * @param stars the stars to assign to the location
	 */
	public synchronized void setLocationStars(int locationId, int stars) {
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			// Only 4 bits are kept, so setting 17 stars stores 1.
			mLocations[i] = (mLocations[i] & ~LOCATION_STARS_FLAGS_MASK) | ((stars << LOCATION_STARS_FLAGS_SHIFT) & LOCATION_STARS_FLAGS_MASK);
		}
	}
	
	/**
	 * Set the stars earned by the user when accessing the specified location if the input is greater than the stored one.
	 * @param locationId the location id
	 * @param stars the location stars
	 */
	public synchronized boolean updateLocationStars(int locationId, int stars) {
		int i = locationId * 2;
		
		// Raises the stored stars only, and returns whether they changed.
		if(i >= 0 && i < mLocations.length && stars > (mLocations[i] & LOCATION_STARS_FLAGS_MASK) >> LOCATION_STARS_FLAGS_SHIFT) {
			mLocations[i] = (mLocations[i] & ~LOCATION_STARS_FLAGS_MASK) | ((stars << LOCATION_STARS_FLAGS_SHIFT) & LOCATION_STARS_FLAGS_MASK);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the distance that can be traveled in the specified location.
	 * @param locationId the location id
	 * @return the distance in meters
	 */
	public synchronized int getLocationMeters(int locationId) {
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			return (mLocations[i] & LOCATION_DISTANCE_MASK) >> LOCATION_DISTANCE_SHIFT;
		}
		
		return 0;
	}
	
	/**
	 * Set the distance that can be traveled in the specified location, with no check.
	 * @param locationId the location id
	 * @param meters the meters to assign to the location
	 */
	public synchronized void setLocationMeters(int locationId, int meters) {
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			// Only the low 16 bits are kept, so 70000 meters is stored as 4464.
			mLocations[i] = (mLocations[i] & ~LOCATION_DISTANCE_MASK) | ((meters << LOCATION_DISTANCE_SHIFT) & LOCATION_DISTANCE_MASK);
		}
	}
	
	/**
	 * Set the distance that can be traveled in the specified location if the input is greater than the stored one.
	 * @param locationId the location id
	 * @param meters the location meters to assign
	 */
	public synchronized boolean updateLocationMeters(int locationId, int meters) {
		int i = locationId * 2;
		
		// Raises the stored meters only, and returns whether they changed.
		if(i >= 0 && i < mLocations.length && meters > (mLocations[i] & LOCATION_DISTANCE_MASK) >> LOCATION_DISTANCE_SHIFT) {
			mLocations[i] = (mLocations[i] & ~LOCATION_DISTANCE_MASK) | ((meters << LOCATION_DISTANCE_SHIFT) & LOCATION_DISTANCE_MASK);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Return the best completion time in the specified location.
	 * @param locationId the location id
	 * @return the best time, zero for undefined
	 */
	public synchronized long getLocationBestTime(int locationId) {
		// The odd slot holds the best time, with 0 meaning none recorded.
		int i = locationId * 2 + 1;
		
		if(i >= 0 && i < mLocations.length) {
			return mLocations[i];
		}
		
		return 0;
	}
	
	/**
	 * Set the best completion time in the specified location, with no check.
	 * @param locationId the location id
	 * @param minutes the time to assign to the location
	 */
	public synchronized void setLocationBestTime(int locationId, long minutes) {
		int i = locationId * 2 + 1;
		
		if(i >= 0 && i < mLocations.length) {
			// The long is cast to int, so the stored time keeps only its low 32 bits.
			mLocations[i] = (int) minutes;
		}
	}
	
	/**
	 * Set the best completion time in the specified location if none is stored or the input is lesser than the stored one.
	 * @param locationId the location id
	 * @param minutes the location time to assign
	 */
	public synchronized boolean updateLocationBestTime(int locationId, long minutes) {
		int i = locationId * 2 + 1;
		
		// A stored 0 counts as no time, so any input replaces it. Otherwise only a smaller time is
		// stored.
		if(i >= 0 && i < mLocations.length && (mLocations[i] == 0 || mLocations[i] > minutes)) {
			mLocations[i] = (int) minutes;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Return true if a best time is recorded for the specified level.
	 * @param locationId the location id to check
	 * @return true if the level has been completed
	 */
	public synchronized boolean isLevelCompleted(int locationId) {
		return getLocationBestTime(locationId) != LEVEL_TIME_UNDEFINED;
	}
	
	/**
	 * Returns true if the specified location is locked.
	 * @param locationId the location id to check
	 * @return true if locked
	 */
	public synchronized boolean isLocationLocked(int locationId) {
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			return ((mLocations[i] & LOCATION_UNLOCK_MASK) >> LOCATION_UNLOCK_SHIFT) == LOCATION_LOCKED;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the specified location is marked as unlockable.
	 * @param locationId the location id to check
	 * @return true if unlockable
	 */
	public synchronized boolean isLocationUnlockable(int locationId) {
		// Location 0 is never reported as unlockable.
		if(locationId == 0) {
			return false;
		}
		
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			return ((mLocations[i] & LOCATION_UNLOCK_MASK) >> LOCATION_UNLOCK_SHIFT) == LOCATION_UNLOCKABLE;
		}
		
		return false;
	}
	
	/**
	 * Returns true if the specified location is unlocked.
	 * @param locationId the location id to check
	 * @return true if unlocked
	 */
	public synchronized boolean isLocationUnlocked(int locationId) {
		// Location 0 always reads as unlocked, whatever its stored bits hold.
		if(locationId == 0) {
			return true;
		}
		
		int i = locationId * 2;
		
		if(i >= 0 && i < mLocations.length) {
			return ((mLocations[i] & LOCATION_UNLOCK_MASK) >> LOCATION_UNLOCK_SHIFT) == LOCATION_UNLOCKED;
		}
		
		return false;
	}
	
	/**
	 * Returns true if at least one location is unlockable.
	 * @return true if any is unlockable
	 */
	public synchronized boolean isAnyLocationUnlockable() {
		for(int l = 0; l < Globals.getLocationsCount(); ++l) {
			if(isLocationUnlockable(l)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Marks the specified location as temporary unlocked.
	 * @param locationId the target location id
	 */
	public synchronized void beginUnlockLocation(int locationId) {
		int i = locationId * 2;
		
		// i > 0 leaves location 0 untouched. Only a locked location becomes unlockable.
		if(i > 0 && i < mLocations.length) {
			if(((mLocations[i] & LOCATION_UNLOCK_MASK) >> LOCATION_UNLOCK_SHIFT) == LOCATION_LOCKED) {
				mLocations[i] = (mLocations[i] & ~LOCATION_UNLOCK_MASK) | (LOCATION_UNLOCKABLE << LOCATION_UNLOCK_SHIFT);
			}
		}
	}
	
	/**
	 * Marks the specified location as permanent unlocked.
	 * WARNING it must be marked as locked or temporary unlocked for consistency.
	 * If the location is marked as unlocked, it means you previously called the wrong function.
	 * @param locationId the target location id
	 */
	public synchronized void unlockLocation(int locationId) {
		int i = locationId * 2;
		
		// Any state of a location other than 0 becomes unlocked.
		if(i > 0 && i < mLocations.length) {
			mLocations[i] = (mLocations[i] & ~LOCATION_UNLOCK_MASK) | (LOCATION_UNLOCKED << LOCATION_UNLOCK_SHIFT);
		}
	}
	
	/**
	 * Return true if the specified equipment id was unlocked by the player.
	 * @param type the type of equipment (1 power up, 2 vehicle)
	 * @param equipmentId the equipment id to check
	 * @return true if unlocked
	 */
	public synchronized boolean isEquipmentUnlocked(int type, int equipmentId) {
		// Id 0 is always unlocked. Type 1 is power ups and type 2 is vehicles.
		if(equipmentId == 0) {
			return true;
		}
		
		switch(type) {
		case 1:
			return isSelected(equipmentId, mPowerUps);
		case 2:
			return isSelected(equipmentId, mVehicles);
		default:
			return false;
		}
	}
	
	/**
	 * Unlocks the specified equipment.
	 * @param type the type of equipment (1 power up, 2 vehicle)
	 * @param equipmentId the equipment id to unlock
	 */
	public synchronized void unlockEquipment(int type, int equipmentId) {
		// Ids of 0 or below are ignored, and unknown types do nothing.
		if(equipmentId > 0) {
			switch(type) {
			case 1:
				mPowerUps = select(equipmentId, mPowerUps);
				break;
			case 2:
				mVehicles = select(equipmentId, mVehicles);
				break;
			}
		}
	}

	/**
	 * Sets the last used equipment id.
	 * @param type the type of equipment (1 power up, 2 vehicle)
	 * @param equipmentId the last used equipment id
	 */
	public synchronized void setEquipmentId(int type, int equipmentId) {
		switch(type) {
		case 1:
			mPowerUpId = equipmentId;
			break;
		case 2:
			mVehicleId = equipmentId;
			break;
		}
	}
	
	/**
	 * Returns the last used equipment id.
	 * @param type the type of equipment (1 power up, 2 vehicle)
	 * @return the last used equipment id
	 */
	public synchronized int getEquipmentId(int type) {
		switch(type) {
		case 1:
			return mPowerUpId;
		case 2:
			return mVehicleId;
		default:
			return 0;
		}
	}
	
	
	/**
	 * Return true if the specified vehicle id was unlocked by the player.
	 * @param vehicleId the vehicle id to check
	 * @return true if unlocked
	 */
	public synchronized boolean isVehicleUnlocked(int vehicleId) {
		return isEquipmentUnlocked(2, vehicleId);
	}
	
	/**
	 * Unlocks the specified vehicle.
	 * @param vehicleId the vehicle id to unlock
	 */
	public synchronized void unlockVehicle(int vehicleId) {
		unlockEquipment(2, vehicleId);
	}
	
	/**
	 * Return true if the specified power up id was unlocked by the player.
	 * @param powerUpId the power up id to check
	 * @return true if unlocked
	 */
	public synchronized boolean isPowerUpUnlocked(int powerUpId) {
		return isEquipmentUnlocked(1, powerUpId);
	}

	/**
	 * Unlocks the specified power up.
	 * @param powerUpId the power up id to unlock
	 */
	public synchronized void unlockPowerUp(int powerUpId) {
		unlockEquipment(1, powerUpId);
	}
	
	/**
	 * Returns the last used power up if unlocked.
	 * @return the last used power up id
	 */
	public synchronized int getPowerUpId() {
		// Falls back to 0 when the last-used power up is not unlocked.
		return isPowerUpUnlocked(mPowerUpId) ? mPowerUpId : 0;
	}
	
	/**
	 * Sets the last used power up id.
	 * @param powerUpId the last used power up id
	 */
	public synchronized void setPowerUpId(int powerUpId) {
		mPowerUpId = powerUpId;
	}

	/**
	 * Returns the last used vehicle if unlocked.
	 * @return the last used vehicle id
	 */
	public synchronized int getVehicleId() {
		// Falls back to 0 when the last-used vehicle is not unlocked.
		return isVehicleUnlocked(mVehicleId) ? mVehicleId : 0;
	}
	
	/**
	 * Sets the last used vehicle.
	 * @param vehicleId the last used vehicle id
	 */
	public synchronized void setVehicleId(int vehicleId) {
		mVehicleId = vehicleId;
	}

	/**
	 * Returns the last used location if unlocked.
	 * @return the last used location id
	 */
	public synchronized int getLocationId() {
		// Falls back to 0 when the last-used location is not unlocked.
		return isLocationUnlocked(mLocationId) ? mLocationId : 0;
	}
	
	/**
	 * Sets the last used location.
	 * @param locationId the last used location id
	 */
	public synchronized void setLocationId(int locationId) {
		mLocationId = locationId;
	}

	
	/**
	 * Return true if the specified coins pack was bought.
	 * @param packId the pack id
	 * @return true if unlocked
	 */
	public synchronized boolean isPackUnlocked(int packId) {
		// Pack 0 always reads as unlocked.
		if(packId == 0) {
			return true;
		}
		return isSelected(packId, mPacks);
	}

	/**
	 * Unlocks the specified pack.
	 * @param packId the pack id
	 */
	public synchronized void unlockPack(int packId) {
		// mPacks is changed in place.
		select(packId, mPacks);
	}
	
	
	/**
	 * Return true if the player has earned a goal.
	 * The same returned for not yet available goals.
	 * @param achievementId the achievement id to check
	 * @return true if completed
	 */
	public synchronized boolean isAchievementCompleted(int achievementId) {
		// Each achievement uses two bits, 2a for completed and 2a + 1 for rewarded. Ids 0..31 fit,
		// and higher ids read as false.
		return isSelected(achievementId * 2, mAchievements);
	}

	/**
	 * Return true if the player has been rewarded for an achievement.
	 * The same returned for not yet available goals.
	 * @param achievementId the achievement id to check
	 * @return true if rewarded
	 */
	public synchronized boolean isAchievementRewarded(int achievementId) {
		return isSelected(achievementId * 2 + 1, mAchievements);
	}
	
	/**
	 * Completes the specified achievement.
	 * @param achievementId the achievement id
	 */
	public synchronized void completeAchievement(int achievementId) {
		select(achievementId * 2, mAchievements);
	}
	
	/**
	 * Returns the achievement current progress, completed or not.
	 * @param achievementId the achievement id
	 * @return the achievement progress
	 */
	public synchronized int getAchievementProgress(int achievementId) {
		return Achievement.getProgress(achievementId, this);
	}

	/**
	 * Returns true if the specified achievement has been completed or can be completed with no further action.
	 * @param achievementId the achievement id
	 */
	public synchronized boolean isAchievementAccomplished(int achievementId) {
		// True when the achievement is completed or when its progress already reaches the required
		// steps.
		return isAchievementCompleted(achievementId) || Achievement.getProgress(achievementId, this) >= Achievement.getSteps(achievementId);
	}

	/**
	 * Rewards the specified achievement if completed.
	 * @param achievementId the achievement id
	 */
	public synchronized void rewardAchievement(int achievementId) {
		// The reward bit is set only for achievements that are already completed.
		if(isAchievementCompleted(achievementId)) {
			select(achievementId * 2 + 1, mAchievements);
		}
	}
	
	/**
	 * Return true if the specified balloon id was collected by the player.
	 * @param balloonId the balloon id
	 * @return true if collected
	 */
	public synchronized boolean isBalloonCollected(int balloonId) {
		// Balloon ids 0..63 map onto the flag bits, and higher ids read as not collected.
		return isSelected(balloonId, mCollectables);
	}
	 
	/**
	 * Collects the specified balloon.
	 * @param balloonId the balloon id
	 */
	public synchronized void collectBalloon(int balloonId) {
		select(balloonId, mCollectables);
	}
	

	/**
	 * Return the fart value for the current FartLevel.
	 * @return the fart value
	 */
	public synchronized float getFart() {
		return Globals.fartFromFartLevel(this.getFartLevel());
	}
	
	/**
	 * Return the current FartLevel.
	 * @return the FartLevel
	 */
	public synchronized int getFartLevel() {
		// Attribute slots are 0 fart, 1 stamina, 2 endurance, 3 armor and 4 agility.
		return getAttributeLevel(0);
	}	
	
	/**
	 * Set the current FartLevel.
	 * @param fartLevel the FartLevel
	 */
	public synchronized void setFartLevel(int fartLevel) {
		setAttributeLevel(0, fartLevel);
	}	
	

	/**
	 * Return the stamina for the current StaminaLevel.
	 * @return the stamina
	 */
	public synchronized float getStamina() {
		return Globals.staminaFromStaminaLevel(getStaminaLevel());
	}
	
	/**
	 * Return the current StaminaLevel.
	 * @return the StaminaLevel
	 */
	public synchronized int getStaminaLevel() {
		return getAttributeLevel(1);
	}
	
	/**
	 * Set the current StaminaLevel.
	 * @param staminaLevel the StaminaLevel
	 */
	public synchronized void setStaminaLevel(int staminaLevel) {
		setAttributeLevel(1, staminaLevel);
	}
		
	/**
	 * Increase the current StaminaLevel by 1.
	 */
	public synchronized void increaseStaminaLevel() {
		increaseAttributeLevel(1);
	}
	/**
	 * Decrease the current StaminaLevel by 1.
	 */
	public synchronized void decreaseStaminaLevel() {
		decreaseAttributeLevel(1);
	}
	
	/**
	 * Return the endurance for the current EnduranceLevel.
	 * @return the endurance
	 */
	public synchronized float getEndurance() {
		return Globals.enduranceFromEnduranceLevel(getEnduranceLevel());
	}	

	/**
	 * Return the current EnduranceLevel.
	 * @return the EnduranceLevel
	 */
	public synchronized int getEnduranceLevel() {
		return getAttributeLevel(2);
	}
	
	/**
	 * Set the current EnduranceLevel.
	 * @param enduranceLevel the EnduranceLevel
	 */
	public synchronized void setEnduranceLevel(int enduranceLevel) {
		setAttributeLevel(2, enduranceLevel);
	}
	
	/**
	 * Increase the current EnduranceLevel by 1.
	 */
	public synchronized void increaseEnduranceLevel() {
		increaseAttributeLevel(2);
	}
	/**
	 * Decrease the current EnduranceLevel by 1.
	 */
	public synchronized void decreaseEnduranceLevel() {
		decreaseAttributeLevel(2);
	}

	/**
	 * Return the armor for the current ArmorLevel.
	 * @return the armor
	 */
	public synchronized float getArmor() {
		return Globals.armorFromArmorLevel(getArmorLevel());
	}
	
	/**
	 * Return the current ArmorLevel.
	 * @return the ArmorLevel
	 */
	public synchronized int getArmorLevel() {
		return getAttributeLevel(3);
	}
	
	/**
	 * Set the current ArmorLevel.
	 * @param armorLevel the ArmorLevel
	 */
	public synchronized void setArmorLevel(int armorLevel) {
		setAttributeLevel(3, armorLevel);
	}
		
	/**
	 * Increase the current ArmorLevel by 1.
	 */
	public synchronized void increaseArmorLevel() {
		increaseAttributeLevel(3);
	}
	/**
	 * Decrease the current ArmorLevel by 1.
	 */
	public synchronized void decreaseArmorLevel() {
		decreaseAttributeLevel(3);
	}
		
	/**
	 * Return the agility for the current AgilityLevel.
	 * @return the agility
	 */
	public synchronized float getAgility() {
		return Globals.agilityFromAgilityLevel(getAgilityLevel());
	}	

	/**
	 * Return the current AgilityLevel.
	 * @return the AgilityLevel
	 */
	public synchronized int getAgilityLevel() {
		return getAttributeLevel(4);
	}
	
	/**
	 * Set the current AgilityLevel.
	 * @param agilityLevel the AgilityLevel
	 */
	public synchronized void setAgilityLevel(int agilityLevel) {
		setAttributeLevel(4, agilityLevel);
	}
		
	/**
	 * Increase the current AgilityLevel by 1.
	 */
	public synchronized void increaseAgilityLevel() {
		increaseAttributeLevel(4);
	}
	/**
	 * Decrease the current AgilityLevel by 1.
	 */
	public synchronized void decreaseAgilityLevel() {
		decreaseAttributeLevel(4);
	}
		
		
	/**
	 * Return the current level assigned to an attribute.
	 * @param attribute the attribute to use
	 * @return the level, clamped between 0 and 20
	 */
	public synchronized int getAttributeLevel(int attribute) {
		if(attribute >= 0 && attribute < mAttributes.length) {
			// Stored values outside 0..20 read back clamped, and out-of-range slots read as 0.
			return UlMath.clamp(mAttributes[attribute], 0, 20);
		} else {
			return 0;
		}
	}
	/**
	 * Set the level of the specified attribute.
	 * @param attribute the attribute to use
	 * @param level the level, clamped between 0 and 20
	 */
	public synchronized void setAttributeLevel(int attribute, int level) {
		if(attribute >= 0 && attribute < mAttributes.length) {
			mAttributes[attribute] = UlMath.clamp(level, 0, 20);
		}
	}
	/**
	 * Increase the level of the specified attribute.
	 * @param attribute the attribute to check
	 * @postcondition attributeLevel(attribute) == min(old(attributeLevel(attribute)) + 1, 20)
	 */
	public synchronized void increaseAttributeLevel(int attribute) {
		if(attribute >= 0 && attribute < mAttributes.length) {
			// Increasing stops at 20.
			mAttributes[attribute] = UlMath.min(mAttributes[attribute] + 1, 20);
		}
	}
	
	/**
	 * Decrease the level of the specified attribute.
	 * @param attribute the attribute to check
	 * @postcondition getAttributeLevel(attribute) == max(old(getAttributeLevel(attribute)) - 1, 0)
	 */
	public synchronized void decreaseAttributeLevel(int attribute) {
		if(attribute >= 0 && attribute < mAttributes.length) {
			// Decreasing stops at 0.
			mAttributes[attribute] = UlMath.max(mAttributes[attribute] - 1, 0);
		}
	}

	
	/**
	 * Returns the lifetime statistics.
	 * @return LifetimeStatistics instance
	 */
	public synchronized LifetimeStatistics getLifetimeStatistics() {
		return this.mLifetimeStatistics;
	}


	//
	// Implementation
	//

	private synchronized boolean checkVersionChanged() {
		// Version 0 data is cleared, and clear() also sets the current version. Any other mismatch
		// reports true and keeps the data.
		if(mFileVersion != FILE_VERSION_CURRENT) {
			// Clear data on very old versions
			if(mFileVersion == FILE_VERSION_0) {
				clear();
			}
			
			return true;
		}

		return false;
	}

	
	/**
	 * A missing key yields null, which makes decryptAscii() throw, so an absent value and an
	 * unreadable value both return def.
	 */
	private static int toInt(SharedPreferences prefs, String key, int def) {
		try { return toInt(decryptAscii(prefs.getString(key, null))); } catch(Exception e) { return def; }
	}

	private static long toLong(SharedPreferences prefs, String key, long def) {
		try { return toLong(decryptAscii(prefs.getString(key, null))); } catch(Exception e) { return def; }
	}

	
	/**
	 * Returns an empty array: each byte holds its own index in the high nibble and no flags in the low nibble.
	 */
	private static byte[] create() {
		// Each byte's high nibble holds its own position and its low nibble holds four data bits,
		// so byte 3 starts as 0x30. The position tag is what lets shuffle() scatter the bytes and
		// sort() put them back. Code that changes these arrays must only touch the low nibble.
		byte a[] = new byte[16];
		for(int i = 0; i < a.length; ++i) {
			a[i] = (byte) (i << 4);
		}
		return a;
	}
	
	/**
	 * Inverse of fromLong(). All 16 bytes are read, and the low nibble of byte i becomes bits
	 * 4i..4i+3.
	 */
	private static long toLong(byte[] in) {
		long out = 0;
		for(int i = 0; i < 16; ++i) {
			out |= (in[i] & 0x0fL) << (i * 4);
		}
		return out;
	}

	/**
	 * Splits the 64-bit value into 16 nibbles. Nibble i is ORed into the low nibble of byte i, on
	 * top of that byte's position tag.
	 */
	private static byte[] fromLong(long in) {
		byte[] out = create();
		for(int i = 0; i < 16; ++i) {
			out[i] |= ((0x0fL << (i * 4)) & in) >> (i * 4);
		}
		return out;
	}

	/**
	 * Reads only bytes 0..7, and the low nibble of byte i becomes bits 4i..4i+3. Example:
	 * 0x12345678 comes from bytes 0x08, 0x17, 0x26, 0x35, 0x44, 0x53, 0x62, 0x71.
	 */
	private static int toInt(byte[] in) {
		int out = 0;
		for(int i = 0; i < 8; ++i) {
			out |= (in[i] & 0x0f) << (i * 4);
		}
		return out;
	}

	/**
	 * Writes the 32-bit value into the low nibbles of bytes 0..7, while bytes 8..15 keep only
	 * their position tag. The unsigned shift stops the top nibble of a negative value from
	 * spreading into the tag bits.
	 */
	private static byte[] fromInt(int in) {
		byte[] out = create();
		for(int i = 0; i < 8; ++i) {
			out[i] |= ((0x0f << (i * 4)) & in) >>> (i * 4);
		}
		return out;
	}

	/**
	 * Id n maps to byte n / 4 and bit n % 4 of that byte's low nibble, so id 9 sets 0x02 in byte 2
	 * and ids 0..63 fit. Out-of-range ids and null arrays are ignored. The array is changed in
	 * place and also returned.
	 */
	private byte[] select(int id, byte[] a) {
		if(a != null && id >= 0 && id < 16 * 4) {
			a[id / 4] = (byte) ((1 << id % 4) | a[id / 4]);
		}
		return a;
	}

	/**
	 * Uses the same id mapping as select(), but clears the bit.
	 */
	private byte[] deselect(int id, byte[] a) {
		if(a != null && id >= 0 && id < 16 * 4) {
			a[id / 4] = (byte) (~(1 << id % 4) & a[id / 4]);
		}
		return a;
	}
	
	/**
	 * Sets all four flag bits of every byte and leaves the position tags untouched.
	 */
	private byte[] selectAll(byte[] a) {
		if(a != null) {
			for(int i = 0; i < a.length; ++i) {
				a[i] |= 0x0f;
			}
		}
		return a;
	}
	
	/**
	 * Clears only the flag bits, so the array remains a valid input for encrypt() and sort().
	 */
	private byte[] deselectAll(byte[] a) {
		if(a != null) {
			for(int i = 0; i < a.length; ++i) {
				a[i] &= ~0x0f;
			}
		}
		return a;
	}

	/**
	 * Uses the same id / 4, id % 4 mapping as select(). Ids outside 0..63 and null arrays read as
	 * not selected.
	 */
	private boolean isSelected(int id, byte[] a) {
		if(a != null && id >= 0 && id < 16 * 4) {
			return ((1 << id % 4) & a[id / 4]) != 0;
		}
		return false;
	}

	
	private static int random() {
		// Math.random() is below 1, so the floor already lies in 0..15. The clamp only guarantees
		// an index inside the 16-byte array.
		return Math.max(0, Math.min((int) Math.floor(Math.random() * 16), 15));
	}
	
	/**
	 * Undoes shuffle() by moving the byte whose high nibble is i into slot i. It throws when any
	 * position 0..15 is missing or appears twice. This is how unreadable or corrupted data is
	 * detected, and callers turn the exception into defaults or a failed load.
	 */
	private static byte[] sort(byte[] in) throws IllegalArgumentException {
		// Allocate output data
		byte out[] = in.clone();
		
		// Order each element
		for(int i = 0; i < 16; ++i) {
			// Search and count the equals
			int count = 0;
			for(int t = 0; t < 16; ++t) {
				if(((out[t] & 0xf0) >> 4) == i) {
					// Swap elements
					if(i != t) {
						byte temp = out[i];
						out[i] = out[t];
						out[t] = temp;
					}
					count++;
				}
			}
			
			// Validate
			if(count != 1) {
				throw new IllegalArgumentException();
			}
		}
		
		return out;
	}

	/**
	 * Makes 256 random swaps of the 16 bytes. Any permutation is acceptable because sort()
	 * restores the order from the position tags. As a result the same value is stored as different
	 * bytes on each save.
	 */
	private static byte[] shuffle(byte[] in) {
		byte out[] = in.clone();
		for(int i = 0; i < 256; ++i) {
			int a = random();
			int b = random();
			byte temp = out[a];
			out[a] = out[b];
			out[b] = temp;
		}
		return out;
	}
	
	/** Generates a 128 bit AES key. */
	private static byte[] generateKey() {
		byte[] a = new byte[16];
		for(int i = 0; i < a.length; ++i) {
			a[i] = (byte) (((i << 4) ^ (35 << i) ^ (i * 7)));
		}
		return a;
	}

	/** Generates a 128 bit AES initialization vector. */
	private static byte[] generateIV() {
		byte[] a = new byte[16];
		for(int i = 0; i < a.length; ++i) {
			a[i] = (byte) (((i << 2) ^ (9 << i) ^ (i * 31)));
		}
		return a;
	}
	
	/**
	 * NoPadding needs a length that is a multiple of 16. Every caller passes exactly 16 bytes, so
	 * the result is one 16-byte block. findKey() depends on this fixed size to skip entries.
	 */
	private static byte[] encryptAES(byte[] in, byte[] key, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
		// Create the AES key
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		
		// Create the AES initialization vector
		IvParameterSpec iv16 = new IvParameterSpec(iv);
		
		// Configure AES
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv16);
		
		// Encrypt
		return cipher.doFinal(in);
	}

	/**
	 * Uses the same key, IV and mode as encryptAES(). The input must be a whole number of 16-byte
	 * blocks.
	 */
	private static byte[] decryptAES(byte[] in, byte[] key, byte[] iv) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException {
		// Create the AES key
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		
		// Create the AES initialization vector
		IvParameterSpec iv16 = new IvParameterSpec(iv);
		
		// Configure AES
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, iv16);
		
		// Decrypt
		return cipher.doFinal(in);
	}

	/**
	 * Only the first 16 bytes of the input and key are read, and the output is always 16 bytes,
	 * the same size the AES path yields.
	 */
	private static byte[] encryptXOR(byte[] in, byte[] key) {
		byte out[] = new byte[16];
		for(int i = 0; i < out.length; ++i) {
			out[i] = (byte) (in[i] ^ key[i]);
		}
		return out;
	}

	private static byte[] decryptXOR(byte[] in, byte[] key) {
		byte out[] = new byte[16];
		for(int i = 0; i < out.length; ++i) {
			out[i] = (byte) (in[i] ^ key[i]);
		}
		return out;
	}
	
	/**
	 * Shuffles before encrypting, so equal inputs give different output on each call. The input
	 * must be a 16-byte array tagged by create().
	 */
	private static byte[] encrypt(byte[] in) throws IllegalArgumentException {
		final byte[] key = generateKey();
		final byte[] iv = generateIV();
		byte[] out;
		
		// Shuffle
		out = shuffle(in);
		
		// Encrypt
		try {
			out = encryptAES(out, key, iv);
		} catch(Exception e) {
			out = encryptXOR(out, key);
		}
		
		return out;
	}

	/**
	 * Reverses encrypt(). sort() both reorders the decrypted bytes and checks their position tags,
	 * throwing IllegalArgumentException unless each of 0..15 appears exactly once.
	 */
	private static byte[] decrypt(byte[] in) throws IllegalArgumentException {
		final byte[] key = generateKey();
		final byte[] iv = generateIV();
		byte[] out;
		
		// Decrypt
		try {
			out = decryptAES(in, key, iv);
		} catch(Exception e) {
			out = decryptXOR(in, key);
		}
		
		// Sort
		return sort(out);
	}
	

	/**
	 * Encodes as Base64 without line breaks, so the result is a single token that fits a
	 * SharedPreferences string and can be joined with "|".
	 */
	private static String encryptAscii(byte[] data) throws IllegalArgumentException {
		return Base64.encodeToString(encrypt(data), Base64.NO_WRAP);
	}

	/**
	 * Throws on a null or malformed string as well as on bad position tags. The preference readers
	 * rely on this to fall back to their default.
	 */
	private static byte[] decryptAscii(String data) throws IllegalArgumentException {
		return decrypt(Base64.decode(data, Base64.NO_WRAP));
	}
	

	/**
	 * Each element is encrypted separately into one 16-byte block. The Base64 pieces are then
	 * joined with "|", a character Base64 never produces.
	 */
	private static String encryptAscii(int[] data) throws IllegalArgumentException {
		StringBuilder a = new StringBuilder();
		for(int i = 0; i < data.length; ++i) {
			if(i > 0) a.append("|");
			a.append(encryptAscii(fromInt(data[i])));
		}
		return a.toString();
	}
	
	/**
	 * Fills data in place and never throws. Elements beyond the stored piece count get def. Any
	 * failure, including a null text for a missing key, resets every element to def.
	 */
	private static int[] decryptAscii(int[] data, String text, int def) {
		// Parse data
		try {
			String[] strings = text.split("\\|");
			for(int i = 0; i < data.length; ++i) {
				if(i < strings.length) {
					data[i] = toInt(decryptAscii(strings[i]));
				} else {
					data[i] = def;
				}
			}
		} catch(Exception e) {
			for(int i = 0; i < data.length; ++i) {
				data[i] = def;
			}
		}
		
		return data;
	}
	

	/**
	 * Reads the first 8 characters of a key as hex digits to form a 32-bit tag, and any other
	 * character counts as 0. A key starting "6a2c40f1" gives the tag 0x6a2c40f1. Two keys sharing
	 * those 8 characters would collide in the binary format.
	 */
	private static int tagFromKey(String key) {
		int tag = 0;
		for(int i = 0; i < 8; ++i) {
			int c = key.charAt(i);
			if(c >= '0' && c <= '9') {
				c -= '0';
			} else if(c >= 'A' && c <= 'F') {
				c -= 'A';
				c += 10;
			} else if(c >= 'a' && c <= 'f') {
				c -= 'a';
				c += 10;
			} else {
				c = 0;
			}
			tag = (tag << 4) | c;
		}
		return tag;
	}
	
	/**
	 * Every entry is laid out as a 4-byte tag, a 2-byte type, a 2-byte count, then the encrypted
	 * 16-byte block or blocks. Scalars carry one block but write a count of 0, and getInt() and
	 * getLong() require that 0.
	 */
	private static void putInt(ByteBuffer buffer, String key, int value) {
		buffer.putInt(tagFromKey(key));
		buffer.putShort((BINARY_TYPE_INT));
		buffer.putShort(((short) (0)));
		buffer.put(encrypt(fromInt(value)));
	}

	private static void putLong(ByteBuffer buffer, String key, long value) {
		buffer.putInt(tagFromKey(key));
		buffer.putShort((BINARY_TYPE_LONG));
		buffer.putShort(((short) (0)));
		buffer.put(encrypt(fromLong(value)));
	}

	/**
	 * The count is the array length. getByteArray() accepts only 16, which is the length of every
	 * array built by create().
	 */
	private static void putByteArray(ByteBuffer buffer, String key, byte[] value) {
		buffer.putInt(tagFromKey(key));
		buffer.putShort(BINARY_TYPE_BYTE);
		buffer.putShort(((short) (value.length)));
		buffer.put(encrypt(value));
	}
	
	/**
	 * Writes one 16-byte block per element, so an array of n ints takes 8 + 16 * n bytes.
	 */
	private static void putIntArray(ByteBuffer buffer, String key, int[] value) {
		buffer.putInt(tagFromKey(key));
		buffer.putShort(BINARY_TYPE_INT);
		buffer.putShort(((short) (value.length)));
		for(int i = 0; i < value.length; ++i) {
			buffer.put(encrypt(fromInt(value[i])));
		}
	}
	
	/**
	 * Each call rescans from the entry count just after the signature, so the position left by
	 * earlier reads does not matter. On a match the buffer is left right after the tag, where the
	 * getters read the type and count.
	 */
	private static boolean findKey(ByteBuffer buffer, String key) {
		// Skip header
		buffer.position(FILE_SIGNATURE.length);
		
		// Scan keys
		final short keys = buffer.getShort();
		for(short k = 0; k < keys; ++k) {
			// Check key
			if(buffer.getInt() == tagFromKey(key)) {
				return true;
			}

			// Move to next key: every encrypted block is 16 bytes long
			final int type = buffer.getShort();
			final int len = buffer.getShort();
			if(type == BINARY_TYPE_BYTE) {
				buffer.position(buffer.position() + 16);
			} else if(type == BINARY_TYPE_INT) {
				buffer.position(buffer.position() + UlMath.max(len, 1) * 16);
			} else if(type == BINARY_TYPE_LONG) {
				buffer.position(buffer.position() + UlMath.max(len, 1) * 16);
			} else {
				throw new IllegalArgumentException();
			}
		}
		return false;
	}

	/**
	 * Throws if the tag is found with another type or a nonzero count. def is returned only when
	 * the tag is absent.
	 */
	private static int getInt(ByteBuffer buffer, String key, int def) {
		byte[] a = new byte[16];
		if(findKey(buffer, key)) {
			// Check metadata
			final int type = buffer.getShort();
			final int len = buffer.getShort();
			if(type != BINARY_TYPE_INT || len != 0) {
				throw new IllegalArgumentException();
			} else {
				// Return value
				buffer.get(a);
				return toInt(decrypt(a));
			}
		}
		
		// The requested key was not found
		return def;
	}

	/**
	 * Follows the same rules as getInt(), but for LONG entries.
	 */
	private static long getLong(ByteBuffer buffer, String key, long def) {
		byte[] a = new byte[16];
		if(findKey(buffer, key)) {
			// Check metadata
			final int type = buffer.getShort();
			final int len = buffer.getShort();
			if(type != BINARY_TYPE_LONG || len != 0) {
				throw new IllegalArgumentException();
			} else {
				// Return value
				buffer.get(a);
				return toLong(decrypt(a));
			}
		}
		
		// The requested key was not found
		return def;
	}

	/**
	 * Accepts only a single 16-byte array. The result comes from decrypt(), so it is already
	 * sorted by position tag.
	 */
	private static byte[] getByteArray(ByteBuffer buffer, String key, byte[] def) {
		byte[] a = new byte[16];
		if(findKey(buffer, key)) {
			// Check metadata
			final int type = buffer.getShort();
			final int len = buffer.getShort();
			if(type != BINARY_TYPE_BYTE || len != 16) {
				throw new IllegalArgumentException();
			} else {
				// Return value
				buffer.get(a);
				return decrypt(a);
			}
		}
		
		// The requested key was not found
		return def;
	}
	
	/**
	 * Fills def in place and returns it. A stored count of 1..def.length is accepted, and elements
	 * past that count keep their values from def. A count of 0 or one larger than def throws.
	 */
	private static int[] getIntArray(ByteBuffer buffer, String key, int[] def) {
		byte[] a = new byte[16];
		if(findKey(buffer, key)) {
			// Check metadata
			final int type = buffer.getShort();
			final int len = buffer.getShort();
			if(type != BINARY_TYPE_INT || len == 0 || len > def.length) {
				throw new IllegalArgumentException();
			} else {
				// Return value
				for(int i = 0; i < len; ++i) {
					buffer.get(a);
					def[i] = (int) toInt(decrypt(a));
				}
			}
		}
		
		// The requested key(s) was not found
		return def;
	}
	

	/**
	 * Return the file name to use for the specified user.
	 * @param userName the network login id of the player
	 * @return the file name
	 */
	public static String getFileNameForUser(String userName) {
		// The result is the default name, a dot, then the user name.
		return getDefaultFileName() + "." + userName;
	}
	
	
	/**
	 * Return the progressive number stored on the Cloud file on phone storage.
	 * @param activity the current activity
	 * @param fileName the phone storage file name to read
	 * @return the progressive number
	 * @precondition fileName != null
	 */
	public static long readProgressive(Activity activity, String fileName) {
		// Open the phone storage file
		SharedPreferences phoneStorage = activity.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		// Return the progressive number
		return toLong(phoneStorage, Cloud.KEY_PROGRESSIVE, 0);
	}
	
	/**
	 * Return the progressive number stored on the snapshot.
	 * @param activity the current activity
	 * @param cloudStorage the cloud storage snapshot to read
	 * @return the progressive number
	 * @precondition cloudStorage != null
	 */
	public static long readProgressive(Activity activity, UlSnapshot cloudStorage) {
		// Open input stream
		final byte[] data = cloudStorage.getData();
		final ByteBuffer buffer = ByteBuffer.wrap(data);
		
		// Read signature
		if(data.length < FILE_SIGNATURE.length) {
			// Data that is too short or unsigned returns 0 instead of throwing. Malformed entries
			// can still throw from getLong().
			return 0;
		}
		for(int i = 0; i < FILE_SIGNATURE.length; i++) {
			if(data[i] != FILE_SIGNATURE[i]) {
				return 0;
			}
		}	
				
		// Read data
		return getLong(buffer, KEY_PROGRESSIVE, 0);
	}
	
	/**
	 * Returns the file name of the general user.
	 * @return the file name
	 */
	public static String getDefaultFileName() {
		return FILE_NAME;
	}
	
}
