/*
 * Keeps the game's saved progress and its fixed balance tables in one place. An instance owns a
 * local Settings object and a Cloud mirror of the player data. load and save either pass the
 * request to the Listener or read and write both stores themselves. The purchase and upgrade
 * methods read the coin balance, check the cost, unlock, deduct, optionally equip and then save.
 * They are synchronized, so each read, check and write of coins runs under the instance lock. The
 * static part maps attribute, location, equipment and locale codes to costs, names, icons and game
 * formulas, and selected actions are logged to FirebaseAnalytics.
 */
package it.pelnonex.boaris.flying;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import it.pelnonex.boaris.flying.game.Achievement;
import it.pelnonex.boaris.flying.game.Equipment;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.pelnonex.boaris.flying.game.PowerUp;
import it.pelnonex.boaris.flying.game.Vehicle;
import it.calleto.application.UlActivity;
import it.calleto.graphics.UlColor;
import it.calleto.math.UlMath;

import java.util.Locale;

public class Globals
{
	// saveProgress
	public static final int SAVE_PROGRESS_FAILED		=-1;
  public static final int SAVE_PROGRESS_NONE          =0;
	public static final int SAVE_PROGRESS_LOADING_CURRENT   =1;
	public static final int SAVE_PROGRESS_SAVING_CHANGES    =2;
	// listener per il salvataggio e il caricamento dei dati in background
	public interface Listener
	{
		void onLoadRequest();
		void onSaveRequest();
	}
	private int g_SaveProgress=SAVE_PROGRESS_NONE;
	private Listener g_Listener=null;
	private Settings g_LocalSettings=null;
	private Cloud g_CloudMirror=null;
	private FirebaseAnalytics g_FirebaseAnalytics=null;
	/**
	 * activity is passed as the Context for FirebaseAnalytics.getInstance; both stores start in
	 * memory and stay unfilled until load runs.
	 */
	public Globals(UlActivity activity,Listener listener)
	{
		g_Listener=listener;
		g_LocalSettings=new Settings();
		g_CloudMirror=new Cloud();
		g_FirebaseAnalytics=FirebaseAnalytics.getInstance(activity);
	}
	// requesting loading/saving of pre-settings and cloud-data
	public synchronized void load(UlActivity activity)
	{
		// With a listener the stores are not touched here, so filling them is left to the
		// listener's onLoadRequest.
		if (g_Listener!=null)
			g_Listener.onLoadRequest();
		else
		{
			g_LocalSettings.load(activity);
			// Cloud data is read from Cloud.getDefaultFileName(), the same file save writes to.
			g_CloudMirror.load(activity,Cloud.getDefaultFileName());
		}
	}
	public synchronized void save(UlActivity activity)
	{
		if (g_Listener!=null)
			g_Listener.onSaveRequest();
		else
		{
			g_LocalSettings.save(activity);
			g_CloudMirror.save(activity,Cloud.getDefaultFileName());
		}
	}
	public synchronized void clear()
	{
		// Empties only the cloud mirror; local settings stay as they are, and isReady turns false
		// afterwards.
		g_CloudMirror.clear();
	}
	public synchronized boolean isReady()
	{
		// Ready means the cloud mirror holds data, for example after a load has filled it.
		return !g_CloudMirror.isEmpty();
	}
	public synchronized int getSaveProgress()
	{
		return g_SaveProgress;
	}
	public synchronized void setSaveProgress(int saveProgress)
	{
		g_SaveProgress=saveProgress;
	}
	// analitycs
	public void logPhaseChanged(String phaseMessage)
	{
		// a bundle carries the event parameters
		Bundle bundle=new Bundle();
		bundle.putString("phase_name",phaseMessage);
		// Log an even of state change
		g_FirebaseAnalytics.logEvent("phase_changed",bundle);
	}
	// basic initializers and basic getters
	public synchronized int getPowerUpId()
	{
		return g_CloudMirror.getPowerUpId();
	}
	public synchronized int getVehicleId()
	{
		return g_CloudMirror.getVehicleId();
	}
	public synchronized int getLocationId()
	{
		return g_CloudMirror.getLocationId();
	}
	// transactions for coins (add/subtraction)
	public synchronized int addCoins(int moneyAdded)
	{
		// No bounds are applied, so a negative moneyAdded subtracts: 500 coins with -200 leaves
		// and returns 300.
		g_CloudMirror.setCoins(g_CloudMirror.getCoins()+moneyAdded);
		return g_CloudMirror.getCoins();
	}
	/**
	 * Returns the equipped power-up id after the call, which stays the previous one if the
	 * purchase or equip did not happen.
	 */
	public synchronized int buyPowerUp(UlActivity activity,int id,boolean equip)
	{
		// balance current coins
		int currentCoins=g_CloudMirror.getCoins();
		// buy the effectively purchasable power-up
		if ((!g_CloudMirror.isPowerUpUnlocked(id))&&(PowerUp.getCost(id)<=currentCoins))
		{
			g_CloudMirror.unlockPowerUp(id);
			g_CloudMirror.setCoins(currentCoins-PowerUp.getCost(id));
		}
		// must equip? and already bought?
		// then: equip the power-up
		if (equip)
			if (g_CloudMirror.isPowerUpUnlocked(id))
				g_CloudMirror.setPowerUpId(id);
		// saving global data immediately
		save(activity);
		// returns the current (maybe not transinctioned)PowerUpId on Cloud
		return getPowerUpId();
	}
	/**
	 * Same flow as buyPowerUp, but the caller supplies the cost, so the price check trusts the
	 * given value.
	 */
	public synchronized int buyVehicle(UlActivity activity,int id,int cost,boolean equip)
	{
		// balance current coins
		int currentCoins=g_CloudMirror.getCoins();
		// buy the effectively purchasable vehicle
		if ((!g_CloudMirror.isVehicleUnlocked(id))&&(cost<=currentCoins))
		{
			g_CloudMirror.unlockVehicle(id);
			g_CloudMirror.setCoins(currentCoins-cost);
		}
		// must equip? and already bought?
		// then: equip the vehicle
		if (equip)
			if (g_CloudMirror.isVehicleUnlocked(id))
				g_CloudMirror.setVehicleId(id);
		// saving global data immediately
		save(activity);
		// returns the current (maybe not transinctioned) VehicleId on Cloud
		return getVehicleId();
	}
	/**
	 * Nothing happens and nothing is saved when type or id match no Equipment.
	 */
	public synchronized void buyEquipment(UlActivity activity,int type,int id,boolean equip)
	{
		// balance current coins
		int currentCoins=g_CloudMirror.getCoins();
		// retrieve equipement by code
		Equipment equipment=getEquipment(type,id);
		if (equipment!=null)
		{
			// buy the effectively purchasable equipment
			if ((!g_CloudMirror.isEquipmentUnlocked(type,id))&&(equipment.getCost()<=currentCoins))
			{
				g_CloudMirror.unlockEquipment(type,id);
				g_CloudMirror.setCoins(currentCoins-equipment.getCost());
				// analitycs
				Bundle bundle=new Bundle();
				bundle.putString("equipment_name",equipment.getName());
				bundle.putInt("equipment_type",type);
				g_FirebaseAnalytics.logEvent("buy_equipment",bundle);
			}
			// must equip? and already bought?
			// then: equip the equipment
			if (equip)
				if (g_CloudMirror.isEquipmentUnlocked(type,id))
					g_CloudMirror.setEquipmentId(type,id);
			// saving global data immediately
			save(activity);
		}
	}
	/**
	 * getEquipment returns null for an unknown type or id, so both must be valid here. Neither
	 * overload checks whether the item is already unlocked.
	 */
	public synchronized boolean isEquipmentBuyable(UlActivity activity,int type,int id)
	{
		return getEquipment(type,id).getCost()<=g_CloudMirror.getCoins();
	}
	public synchronized boolean isEquipmentBuyable(UlActivity activity,Equipment equipment)
	{
		if (equipment!=null)
			return equipment.getCost()<=g_CloudMirror.getCoins();
		return false;
	}
	public synchronized boolean isAttributeUpgradable(UlActivity activity,int attrib)
	{
		// At the maximum level this returns false before any cost is computed.
		if (g_CloudMirror.getAttributeLevel(attrib)<getAttributeMaxLevel())
			return getAttributeUpgradeCost(attrib)<=g_CloudMirror.getCoins();
		return false;
	}
	/**
	 * Cost of the next level alone: lastLevel=L and currentLevel=L+1 make the loop add only i=L+1.
	 * Level 3 gives 1000*4=4000, and level 20 gives 0 because the loop stops at 20.
	 */
	public synchronized int getAttributeUpgradeCost(int attrib)
	{
		int curentNextLevel=g_CloudMirror.getAttributeLevel(attrib)+1;
		return getAttributeUpgradeCost(curentNextLevel-1,curentNextLevel,0,getAttributeMaxLevel());
	}
	/**
	 * Returns the attribute level after the call, unchanged when it is already at maximum or coins
	 * are short; save runs in both cases.
	 */
	public synchronized int upgradeAttribute(UlActivity activity,int attrib)
	{
		// balance current coins
		int currentCoins=g_CloudMirror.getCoins();
		int currentLevel=g_CloudMirror.getAttributeLevel(attrib);
		// try to upgrade the attribute
		if (currentLevel<getAttributeMaxLevel())
		{
			int upgradeCost=getAttributeUpgradeCost(attrib);
			if (upgradeCost<=currentCoins)
			{
				// Levels are raised one at a time, so each call charges only for the next level.
				g_CloudMirror.increaseAttributeLevel(attrib);
				g_CloudMirror.setCoins(currentCoins-upgradeCost);
				// analitycs
				Bundle bundle=new Bundle();
				bundle.putString("attribute_name",getAttributeFriendlyName(attrib));
				// Read after increaseAttributeLevel, so the event carries the level just reached.
				bundle.putInt("new_level",g_CloudMirror.getAttributeLevel(attrib));
				g_FirebaseAnalytics.logEvent("upgrade_attribute",bundle);
			}
		}
		// saving global data immediately
		save(activity);
		// returns the current (maybe not updated) AttributeLevel on Cloud
		return g_CloudMirror.getAttributeLevel(attrib);
	}
	public synchronized boolean existsUnlockableLocation()
	{
		for (int i=0;i<getLocationsCount();i++)
			if (g_CloudMirror.isLocationUnlockable(i))
				return true;
		return false;
	}
	/**
	 * Gives the lowest unlockable location index, or -1 when there is none.
	 */
	public synchronized int getNextUnlockableLocationId()
	{
		if (existsUnlockableLocation())
			for (int i=0;i<getLocationsCount();i++)
				if (g_CloudMirror.isLocationUnlockable(i))
					return i;
		return -1;
	}
	public synchronized void unlockNextUnlockableLocation()
	{
		// Unlocks only the first unlockable location and returns right away. Unlike the buy
		// methods, it does not call save.
		for (int i=0;i<getLocationsCount();i++)
			if (g_CloudMirror.isLocationUnlockable(i))
			{
				g_CloudMirror.unlockLocation(i);
				// analitycs
				Bundle bundle=new Bundle();
				bundle.putString("location_name",getLocationName(i));
				g_FirebaseAnalytics.logEvent("unlock_location",bundle);
				return;
			}
	}
	/**
	 * Both getters return the live objects, so changes made through them bypass this class's lock.
	 */
	public Settings getLocalSettings()
	{
		return g_LocalSettings;
	}
	public Cloud getCloudMirror()
	{
		return g_CloudMirror;
	}
	// constant facility data
	// attributes
	public static final int ATTRIBUTES_COUNT=8;
	public static final int ATTRIBUTE_UNDEFINED=-1;
	public static final int ATTRIBUTE_FART=0;
	public static final int ATTRIBUTE_STAMINA=1;
	public static final int ATTRIBUTE_ENDURANCE=2;
	public static final int ATTRIBUTE_ARMOR=3;
	public static final int ATTRIBUTE_AGILITY=4;
	public static final int ATTRIBUTE_DUMMY5=5;
	public static final int ATTRIBUTE_DUMMY6=6;
	public static final int ATTRIBUTE_DUMMY7=7;
	public static final int ATTRIBUTE_MIN_LEVEL=0;
	public static final int ATTRIBUTE_MAX_LEVEL=20;
	private static final String[] ATTRIBUTES_NAMES=
	{
		"fart","stamina","endurance","armor","agility","dummy5","dummy6","dummy7"
	};
	private static final String[] ATTRIBUTES_FRIENDLY_NAMES_EN={
		"SUPER BREEZE","HEALTH POINTS","ENDURANCE","ARMOR","AGILITY","DUMMY5","DUMMY6","DUMMY7"
	};
	private static final String[] ATTRIBUTES_FRIENDLY_NAMES_IT={
		"SUPER VENTICELLO","PUNTI VITA","RESISTENZA","ARMATURA","DESTREZZA","DUMMY5","DUMMY6","DUMMY7"
	};
	/**
	 * Two entries per attribute, indexed attrib*2+type by getAttributeDescription. The first pair
	 * surrounds the fart recharge value.
	 */
	private static final String[] ATTRIBUTES_DESCRIPTION_EN={
		"SUPER BREEZE RECHARGE\nIN "," SECONDS",
		"DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY",
		"DUMMY","DUMMY","DUMMY","DUMMY"
	};
	private static final String[] ATTRIBUTES_DESCRIPTION_IT={
		"SUPER VENTICELLO RICARICA\nIN "," SECONDI",
		"DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY","DUMMY",
		"DUMMY","DUMMY","DUMMY","DUMMY"
	};
	public static int getAttributesCount()
	{
		return ATTRIBUTES_COUNT;
	}
	public static int getAttributeMinLevel()
	{
		return ATTRIBUTE_MIN_LEVEL;
	}
	public static int getAttributeMaxLevel()
	{
		return ATTRIBUTE_MAX_LEVEL;
	}
	/**
	 * Sums 1000*i for each level i with lastLevel < i <= currentLevel, limited to
	 * minLevel..maxLevel. Going from 2 to 4 costs 3000+4000=7000.
	 */
	public static int getAttributeUpgradeCost(int lastLevel,int currentLevel,int minLevel,int maxLevel)
	{
		int upgradeCost=0;
		for (int i=minLevel;i<=maxLevel;i++)
			if ((i>lastLevel)&&(i<=currentLevel))
			{
				int sumCost=1000*i;
				upgradeCost+=sumCost;
			}
		return upgradeCost;
	}
	/**
	 * Here the range is lastLevel <= i < currentLevel, and i stops below maxLevel. With costGrowth
	 * 0.5 the multiplier goes 1, 1.5, 2.25, so levels 0 to 3 cost 1000+1500+2200=4700.
	 */
	public static int getAttributeUpgradeCost(int lastLevel,int currentLevel,int minLevel,int maxLevel,float costGrowth)
	{
		// the per-level cost multiplier grows geometrically by costGrowth
		float costMultiplier=1.0f;
		int upgradeCost=0;
		for (int i=minLevel;i<maxLevel;i++)
		{
			if ((i>=lastLevel)&&(i<currentLevel))
			{
				float sumCost=1000.0f*costMultiplier;
				// Above 10000 the step cost is floored to a multiple of 1000, otherwise to a
				// multiple of 100. 12345 becomes 12000, and 2250 becomes 2200.
				int minRounded=sumCost>(1000.0f*10.0f)?1000:100;
				int effectiveSumCost=minRounded*((int)(sumCost/(float)minRounded));
				upgradeCost+=effectiveSumCost;
			}
			// Grows on every iteration, also outside the charged range, so the multiplier depends
			// on the absolute level.
			costMultiplier+=costMultiplier*costGrowth;
		}
		return upgradeCost;
	}
	public static String getAttributeFriendlyName(int attrib,Locale locale)
	{
		// ATTRIBUTE_UNDEFINED passes this test but fails the later attrib>=ATTRIBUTE_FART check,
		// so it yields null.
		if ((attrib>=ATTRIBUTE_UNDEFINED)&&(attrib<ATTRIBUTES_COUNT))
		{
			// set default language array
			String[] languageArray=ATTRIBUTES_FRIENDLY_NAMES_EN;
			// if locale is not null, get the corresponding language string
			if (locale!=null)
			{
				// swith the locale
				if (locale.equals(Locale.ENGLISH))
					languageArray=ATTRIBUTES_FRIENDLY_NAMES_EN;
				else if (locale.equals(Locale.ITALIAN))
					languageArray=ATTRIBUTES_FRIENDLY_NAMES_IT;
			}
			if ((attrib>=ATTRIBUTE_FART)&&(attrib<languageArray.length))
				return languageArray[attrib];
		}
		return null;
	}
	public static String getAttributeFriendlyName(int attrib)
	{
		return getAttributeFriendlyName(attrib,null);
	}
	public static String getAttributeDescription(int attrib,int type,Locale locale)
	{
		// Unlike the friendly-name lookup, only codes 0..7 are accepted here.
		if ((attrib>=0)&&(attrib<ATTRIBUTES_COUNT))
		{
			// set default language array
			String[] languageArray=ATTRIBUTES_DESCRIPTION_EN;
			// if locale is not null, get the corresponding language string
			if (locale!=null)
			{
				// swith the locale
				if (locale.equals(Locale.ENGLISH))
					languageArray=ATTRIBUTES_DESCRIPTION_EN;
				else if (locale.equals(Locale.ITALIAN))
					languageArray=ATTRIBUTES_DESCRIPTION_IT;
			}
			// For the fart attribute, type 0 picks the text before the recharge value and type 1
			// the text after it. Attribute 1 with type 0 maps to index 2.
			type=attrib*2+type;
			if ((type>=ATTRIBUTE_FART)&&(type<languageArray.length))
				return languageArray[type];
		}
		return null;
	}
	public static String getAttributeDescription(int attrib,int type)
	{
		return getAttributeDescription(attrib,type,null);
	}
	public static String getAttributeIconName(int attrib)
	{
		if ((attrib>=0)&&(attrib<ATTRIBUTES_COUNT))
			return "ui_icon_attr_"+ATTRIBUTES_NAMES[attrib];
		return null;
	}
	// functions for in-game attributes processing
	// attributes' Bonus
	public static int getBonusFromAttributeLevel(int attributeCode,int attributeLevel)
	{
		// Linear bonus per level, for example stamina level 3 gives 15 and endurance level 3 gives
		// 1500. Fart and the dummy codes yield 0.
		switch (attributeCode)
		{
			case ATTRIBUTE_FART:
				break;
			case ATTRIBUTE_STAMINA:
				return attributeLevel*5;
			case ATTRIBUTE_ENDURANCE:
				return attributeLevel*500;
			case ATTRIBUTE_ARMOR:
				return attributeLevel*4;
			case ATTRIBUTE_AGILITY:
				return attributeLevel*10;
		}
		return 0;
	}
	// mathematical functions on fart
	public static float fartFromFartLevel(int fartLevel)
	{
		return fartLevel;
	}
	public static float fartRechargeDefaultTime()
	{
		return 20.0f;
	}
	/**
	 * Gives a negative amount proportional to fart, for example fart 4 gives -2.0.
	 */
	public static float fartRechargeTimeFromFart(float fart)
	{
		return -0.5f*fart;
	}
	// mathematical functions on stamina
	public static float staminaFromStaminaLevel(int staminaLevel)
	{
		return staminaLevel;
	}
	public static float healthPointsFromStamina(float stamina)
	{
		return 2.5f*stamina;
	}
	// mathematical functions on endurance
	public static float enduranceFromEnduranceLevel(int enduranceLevel)
	{
		return enduranceLevel;
	}
	public static float flyingTimeFromEndurance(float endurance)
	{
		return 0.5f*endurance;
	}
	// mathematical functions on armor
	public static float armorFromArmorLevel(int armorLevel)
	{
		return armorLevel;
	}
	public static float damageAbsorptionFromArmor(float armor)
	{
		// 0.025 per armor point, kept within 0..1: armor 8 absorbs 0.2 (mitigation 0.8), and armor
		// 40 or more absorbs all damage.
		return UlMath.clamp(0.025f*armor,0.0f,1.0f);
	}
	public static float damageMitigationFromArmor(float armor)
	{
		return 1.0f-damageAbsorptionFromArmor(armor);
	}
	// mathematical functions on agility
	public static float agilityFromAgilityLevel(int agilityLevel)
	{
		return agilityLevel;
	}
	public static float velocityFromAgility(float agility)
	{
		// Level 1 is the baseline 1.0 and each point adds 2%: agility 11 gives 1.2, and agility 0
		// gives 0.98.
		return 1.0f+(agility-agilityFromAgilityLevel(ATTRIBUTE_MIN_LEVEL+1))*0.02f;
	}
	// balloons
	public static final int POOL_SIZE_BALLOONS_STARS=3;
	public static final int POOL_SIZE_BALLOONS_HEARTS=10;
	public static final int POOL_SIZE_BALLOONS_BOMBS=10;
	public static final int POOL_SIZE_BALLOONS_POINTS=20;
	/**
	 * Total pool of 3+10+10+20=43 balloons.
	 */
	public static final int POOL_SIZE_BALLOONS=POOL_SIZE_BALLOONS_STARS
	+POOL_SIZE_BALLOONS_HEARTS
	+POOL_SIZE_BALLOONS_BOMBS
	+POOL_SIZE_BALLOONS_POINTS;
	// others
	public static final int POOL_SIZE_NPCS=16;
	public static final int POOL_SIZE_SPECIAL_EFFECTS=16;
	// rendering
	public static final float ViewportMaxHeight=4.8f;
	public static final float ViewportDefaultHeight=4.8f;
	public static final float GroundAltitude=-8.0f;
	public static final float SkyAltitude=8.0f;
	/**
	 * Equals SkyAltitude minus GroundAltitude, 8 - (-8).
	 */
	public static final float DifferenceInHeight=16.0f;
	public static final float CameraDefaultX=0.0f;
	public static final float CameraDefaultY=-4.8f;
	public static final float WindowAnimationMultiplier=1.25f;
	public static final long WindowAnimationDuration=400L;
	public static final float PopupAnimationMultiplier=1.25f;
	public static final long PopupAnimationDuration=100L;
	public static final float SpawnDistance=10.6f;
	public static final long INTRO_LENGTH=2000L;
	public static final long StartDelay=2000L;
	public static final long EndDelay=StartDelay;
	// level runtime
	public static final int EQUIPMENT_TYPE_UNDEFINED=0;
	public static final int EQUIPMENT_TYPE_POWERUP=1;
	public static final int EQUIPMENT_TYPE_VEHICLE=2;
	// giant colors
	public static final UlColor COLOR_TITLE=new UlColor(0.721f,0.996f,1.0f);
	public static final UlColor COLOR_WHITE=new UlColor(1.0f,1.0f,1.0f);
	public static final UlColor COLOR_BLACK=new UlColor(0.0f,0.0f,0.0f);
	public static final UlColor COLOR_RED=new UlColor(1.0f,0.0f,0.0f);
	public static final UlColor COLOR_DARK_RED=new UlColor(0.24f,0.0f,0.0f);
	public static final UlColor COLOR_TITLE_BRUSH_1=new UlColor(0.69f,0.69f,0.97f);
	public static final UlColor COLOR_TITLE_BRUSH_2=new UlColor(1.00f,1.00f,1.00f);
	public static final UlColor COLOR_TEXT_PEN=new UlColor(0.00f,0.427f,0.91f);
	public static final UlColor COLOR_VALUE_BRUSH_1=new UlColor(0.86f,0.94f,0.95f);
	public static final UlColor COLOR_VALUE_BRUSH_2=new UlColor(0.84f,0.094f,0.95f);
	// game's locations
	private static final int LOCATIONS_COUNT=12;
	// supported locales (languages)
	private static final Locale[] SUPPORTED_LOCALES={Locale.ENGLISH,Locale.ITALIAN};
	// consistent locations order
	private static final String[] LOCATIONS_NAMES={
		"countryside","city","desert","sea",
		"grandcanyon","greatwall","northpole","space",
		"sweetworld","shadyworld",
		"backintime","sky",
	};
	// consistent locations order in friendly names
	private static final String[] LOCATIONS_FRIENDLY_NAMES={
		"COUNTRY SIDE","THE CITY","DESERT","OVER THE SEA",
		"GRAND CANYON","THE GREAT WALL","NORTH POLE","DEEP SPACE",
		"SWEET WORLD","INTO THE DARKNESS",
		"BACK IN TIME","HIGH IN THE SKY",
	};
	public static String getLocationName(int locationCode)
	{
		// Only upper bounds are checked, so callers must pass a non-negative code. Code 1 gives
		// "city"; the lookups below give "loc_city" and "loc_city_ico".
		if ((locationCode<getLocationsCount())&&(locationCode<LOCATIONS_NAMES.length))
			return LOCATIONS_NAMES[locationCode];
		return null;
	}
	public static String getLocationFriendlyName(int locationCode)
	{
		if ((locationCode<getLocationsCount())&&(locationCode<LOCATIONS_FRIENDLY_NAMES.length))
			return LOCATIONS_FRIENDLY_NAMES[locationCode];
		return null;
	}
	public static String getLocationScriptName(int locationCode)
	{
		if ((locationCode<getLocationsCount())&&(locationCode<LOCATIONS_NAMES.length))
			return "loc_"+LOCATIONS_NAMES[locationCode];
		return null;
	}
	public static String getLocationIconName(int locationCode)
	{
		if ((locationCode<getLocationsCount())&&(locationCode<LOCATIONS_NAMES.length))
			return "loc_"+LOCATIONS_NAMES[locationCode]+"_ico";
		return null;
	}
	// non-consistent collectables
	private static final int COLLECTABLES_COUNT=12;
	// cloud storages
	public static final int CLOUD_STORAGE_UNDEFINED=0;
	public static final int CLOUD_STORAGE_PHONE=1;
	public static final int CLOUD_STROAGE_DRIVE=2;
	// public access to balance
	public static int getCollectablesCount()
	{
		return 0;
	}
	public static int getLocationsCount()
	{
		return LOCATIONS_COUNT;
	}
	// consistent versions arrays
	private static final Equipment[] POWERUPS=PowerUp.createAll();
	private static final Equipment[] VEHICLES=Vehicle.createAll();
	private static final Achievement[] ACHIEVEMENTS=Achievement.createAll();
	private static final InAppProduct[] INAPP_PRODUCTS=InAppProduct.createAll();
	// public access to versions arrays
	public static int getPowerUpsCount()
	{
		return getEquipmentsCount(EQUIPMENT_TYPE_POWERUP);
	}
	public static Equipment getPowerUp(int powerUpCode)
	{
		return getEquipment(EQUIPMENT_TYPE_POWERUP,powerUpCode);
	}
	public static int getVehiclesCount()
	{
		return getEquipmentsCount(EQUIPMENT_TYPE_VEHICLE);
	}
	public static Equipment getVehicle(int vehicleCode)
	{
		return getEquipment(EQUIPMENT_TYPE_VEHICLE,vehicleCode);
	}
	public static int getAchievementsCount()
	{
		return ACHIEVEMENTS.length;
	}
	public static Achievement getAchievement(int achievementCode)
	{
		if ((achievementCode>=0)&&(achievementCode<ACHIEVEMENTS.length))
			return ACHIEVEMENTS[achievementCode];
		return null;
	}
	/**
	 * Counts achievements that are completed but not yet rewarded, i.e. rewards still to be
	 * claimed.
	 */
	public synchronized int getAchievementRewardablesCount()
	{
		Cloud globalData=getCloudMirror();
		int achievementRewardableCount=0;
		for (int i=0;i<ACHIEVEMENTS.length;i++)
			if ((globalData.isAchievementCompleted(i))
			&&(!globalData.isAchievementRewarded(i)))
				achievementRewardableCount++;
		return achievementRewardableCount;
	}
	/**
	 * Returns true only on the transition to completed; an achievement already completed gives
	 * false even though it is still accomplished.
	 */
	public synchronized boolean evaluateAchievement(int achievementCode)
	{
		Cloud globalData=getCloudMirror();
		if (!globalData.isAchievementCompleted(achievementCode))
			if (globalData.isAchievementAccomplished(achievementCode))
			{
				globalData.completeAchievement(achievementCode);
				return true;
			}
		return false;
	}
	/**
	 * Returns true for any completed achievement, but coins and lifetime earnings are added only
	 * the first time, because rewardAchievement marks it as rewarded.
	 */
	public synchronized boolean rewardAchievement(int achievementCode)
	{
		Cloud globalData=getCloudMirror();
		Achievement achievement=getAchievement(achievementCode);
		if (achievement!=null)
		{
			if (globalData.isAchievementCompleted(achievementCode))
			{
				if (!globalData.isAchievementRewarded(achievementCode))
				{
					globalData.addCoins(achievement.getReward());
					globalData.getLifetimeStatistics().addCoinsEarned(achievement.getReward());
					globalData.rewardAchievement(achievementCode);
				}
				return true;
			}
		}
		return false;
	}
	public static int getInAppProductsCount()
	{
		return INAPP_PRODUCTS.length;
	}
	public static InAppProduct getInAppProduct(int inAppProductCode)
	{
		if ((inAppProductCode>=0)&&(inAppProductCode<INAPP_PRODUCTS.length))
			return INAPP_PRODUCTS[inAppProductCode];
		return null;
	}
	public static int getEquipmentsCount(int equipmentType)
	{
		switch (equipmentType)
		{
			case EQUIPMENT_TYPE_POWERUP:
				return POWERUPS.length;
			case EQUIPMENT_TYPE_VEHICLE:
				return VEHICLES.length;
		}
		return 0;
	}
	public static Equipment getEquipment(int equipmentType,int equipmentCode)
	{
		switch (equipmentType)
		{
			case EQUIPMENT_TYPE_POWERUP:
				if ((equipmentCode>=0)&&(equipmentCode<POWERUPS.length))
					return POWERUPS[equipmentCode];
				break;
			case EQUIPMENT_TYPE_VEHICLE:
				if ((equipmentCode>=0)&&(equipmentCode<VEHICLES.length))
					return VEHICLES[equipmentCode];
				break;
		}
		return null;
	}
	// public info
	public static String getVersionName(Context context)
	{
		// Result is "V" plus the package versionName, or "V-.-.-" when the package lookup fails.
		StringBuilder versionName=new StringBuilder();
		versionName.append('V');
		try
		{
			PackageInfo thisPackage;
			thisPackage=context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionName.append(thisPackage.versionName);
		}
		catch (PackageManager.NameNotFoundException exception)
		{
			versionName.append("-.-.-");
		}
		return versionName.toString();
	}
	// supported locales processing functions
	public static int getSupportedLocalesCount()
	{
		return SUPPORTED_LOCALES.length;
	}
	public static Locale getSupportedLocale(int localeCode)
	{
		if ((localeCode>=0)&&(localeCode<SUPPORTED_LOCALES.length))
			return SUPPORTED_LOCALES[localeCode];
		return null;
	}
	/**
	 * Cycles through the supported list, English to Italian and back to English. A null or
	 * unsupported locale matches nothing, so getDefaultLocale is returned.
	 */
	public static Locale getNextLocale(Locale currentLocale)
	{
		for (int i=0;i<SUPPORTED_LOCALES.length;i++)
			if (SUPPORTED_LOCALES[i].equals(currentLocale))
				return SUPPORTED_LOCALES[(i+1)%SUPPORTED_LOCALES.length];
		return getDefaultLocale();
	}
	/**
	 * Matches by language only, so a device set to it_IT gets Locale.ITALIAN, and any unsupported
	 * language falls back to English.
	 */
	public static Locale getDefaultLocale()
	{
		Locale locale=Locale.getDefault();
		String lang=locale.getLanguage();
		for (Locale localeFound:SUPPORTED_LOCALES)
			if (localeFound.getLanguage().equals(lang))
				return localeFound;
		return SUPPORTED_LOCALES[0];
	}
	/**
	 * Returns null when the language code is not supported, unlike getDefaultLocale, which always
	 * returns a locale.
	 */
	public static Locale getLocaleForLanguage(String lang)
	{
		for (Locale locale:SUPPORTED_LOCALES)
			if (locale.getLanguage().equals(lang))
				return locale;
		return null;
	}
	public static String getIconNameForLocale(Locale locale)
	{
		// locale must be non-null. English gives "ui_icon_en".
		return "ui_icon_"+locale.getLanguage();
	}
}
