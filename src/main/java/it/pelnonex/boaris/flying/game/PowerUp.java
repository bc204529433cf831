/*
 * Describes each wearable power-up through parallel per-id tables (names, descriptions, miniature
 * names, attribute bonus rows, cost, stars to unlock, pack) and a factory that maps ids 0 to 21 to
 * their subclasses. Static lookups take an id and return null or 0 when the id falls outside a
 * table, and the instance getters feed getId() into them. An instance may hold a model: build
 * gives it a textured material, attach parents it to an item's graphics object, setLight writes
 * that material's Modulation vector, and render draws it. createAll builds one instance per id by
 * calling create until it returns null.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.game.powerups.Angry;
import it.pelnonex.boaris.flying.game.powerups.BaseballCap;
import it.pelnonex.boaris.flying.game.powerups.BoarGlar;
import it.pelnonex.boaris.flying.game.powerups.Boarinstein;
import it.pelnonex.boaris.flying.game.powerups.ChinaHat;
import it.pelnonex.boaris.flying.game.powerups.Empty;
import it.pelnonex.boaris.flying.game.powerups.Goggles;
import it.pelnonex.boaris.flying.game.powerups.Helmet;
import it.pelnonex.boaris.flying.game.powerups.HispterGangster;
import it.pelnonex.boaris.flying.game.powerups.Hooligan;
import it.pelnonex.boaris.flying.game.powerups.IndianChief;
import it.pelnonex.boaris.flying.game.powerups.MarshallHat;
import it.pelnonex.boaris.flying.game.powerups.Pirate;
import it.pelnonex.boaris.flying.game.powerups.Punk;
import it.pelnonex.boaris.flying.game.powerups.Rayboar;
import it.pelnonex.boaris.flying.game.powerups.SecretAgent;
import it.pelnonex.boaris.flying.game.powerups.ShipHelmet;
import it.pelnonex.boaris.flying.game.powerups.TeddyBoar;
import it.pelnonex.boaris.flying.game.powerups.TopGun;
import it.pelnonex.boaris.flying.game.powerups.Unicorn;
import it.pelnonex.boaris.flying.game.powerups.Viking;
import it.pelnonex.boaris.flying.game.powerups.WinterEars;
import it.calleto.application.UlActivity;
import it.calleto.base.UlContext;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlModel;
import it.calleto.math.UlMath;
import it.calleto.math.UlVector3;
import it.calleto.resource.UlResourceX;

import java.util.ArrayList;
import java.util.Locale;

public abstract class PowerUp extends Equipment 
{
	/**
	 * Id 0 is the empty slot: its bonus row is all zeros, and its cost, pack and star count are 0.
	 */
	public static final int POWERUP_EMPTY_ID  = 0;
	
	/**
	 * Ids must stay contiguous and equal to each table's row index. createAll stops at the first
	 * id that create does not recognise, and every lookup indexes the tables by id directly.
	 */
	public static final int POWERUP_BASEBALL_CAP_ID  = 1;
	public static final int POWERUP_GOGGLES_ID       = 2;
	public static final int POWERUP_HELMET_ID        = 3;
	public static final int POWERUP_WINTER_EARS_ID   = 4;
	public static final int POWERUP_MARSHALL_HAT_ID  = 5;
	public static final int POWERUP_INDIAN_CHIEF_ID  = 6;
	public static final int POWERUP_PUNK_ID          = 7;
	public static final int POWERUP_ANGRY_ID         = 8;
	public static final int POWERUP_SHIP_HELMET_ID   = 9;
	public static final int POWERUP_VIKING_ID        = 10;
	public static final int POWERUP_BOARGLAR_ID      = 11;
	public static final int POWERUP_BOARINSTEIN_ID   = 12;
	public static final int POWERUP_HIPSTERGANGSTER_ID = 13;
	public static final int POWERUP_HOOLIGAN_ID      = 14;
	public static final int POWERUP_PIRATE_ID        = 15;
	public static final int POWERUP_RAYBOAR_ID       = 16;
	public static final int POWERUP_SECRETAGENT_ID   = 17;
	public static final int POWERUP_TEDDYBOAR_ID     = 18;
	public static final int POWERUP_TOPGUN_ID        = 19;
	public static final int POWERUP_UNICORN_ID       = 20;
	public static final int POWERUP_CHINA_HAT_ID     = 21;
	
	// eight attribute levels per power-up, one row per power-up id
	private static final int[] POWERUP_BONUS_LEVEL = {
		0,0,0,0,0,0,0,0,
		0,4,6,0,0,0,0,0,
		0,2,0,4,0,0,0,0,
		0,0,0,8,0,0,0,0,
		0,10,10,10,0,0,0,0,
		0,7,7,7,0,0,0,0,
		0,12,8,4,0,0,0,0,
		0,14,16,10,0,0,0,0,
		0,12,20,10,0,0,0,0,
		0,6,7,18,0,0,0,0,
		0,5,5,10,0,0,0,0,
		0,10,14,4,0,0,0,0,
		0,13,13,13,0,0,0,0,
		0,5,5,4,0,0,0,0,
		0,5,5,3,0,0,0,0,
		0,7,7,4,0,0,0,0,
		0,6,4,6,0,0,0,0,
		0,16,16,12,0,0,0,0,
		0,16,8,8,0,0,0,0,
		0,10,15,20,0,0,0,0,
		0,13,13,8,0,0,0,0,
		0,5,11,10,0,0,0,0
	};
	
	/**
	 * Pack number per id. Only ids 4 and 12 are non-zero (1 and 2), and those two ids also have
	 * zero cost and zero stars.
	 */
	private static final int[] POWERUP_PACK = {
		0,0,0,0,1,0,0,0,0,0,0,0,
		2,0,0,0,0,0,0,0,0,0
	};
	
	/**
	 * Price per id, read by getCost. An out-of-range id also yields 0, so a returned 0 alone does
	 * not show whether the id was valid.
	 */
	private static final int[] POWERUP_COST = { 
		0, 15000, 6000, 10000, 0, 50000, 60000, 148000, 162000, 96000, 44000, 78000, 0, 25000, 21000, 37000, 31000, 176000, 104000, 187000, 116000, 69000
	};
	
	/**
	 * Stars needed to unlock each id. Ids 0 to 4 and id 12 need none.
	 */
	private static final int[] POWERUP_STARS_TO_UNLOCK = {
		0,0,0,0,0,10,12,28,30,21,9,18,0,3,2,7,6,31,22,33,24,15
	};
	
	/**
	 * Display names indexed by id. getName also falls back to this table for any locale whose
	 * table lacks the id.
	 */
	private static final String[] POWERUP_NAME_EN = {
		"BOARIS",
		"BASEBALL CAP",
		"GOGGLES",
		"HELMET",
		"WINTER EARS",
		"THE MARSHAL",
		"SITTING BOAR",
		"PUNK",
		"ANGRY BOAR",
		"SPACE SUIT",
		"VIKING",
		"BOARGLAR",
		"BOARISTEIN",
		"GANGSTER",
		"HOOLIGAN",
		"PIRATE",
		"RAYBOAR",
		"SECRET AGENT",
		"TEDDYBOAR",
		"TOP GUN",
		"UNICORN",
		"CHINA HAT"
	};
	/**
	 * Being empty, this table covers no id, so Italian lookups in getName fall through to the
	 * English names.
	 */
	private static final String[] POWERUP_NAME_IT = {
	};
	private static final String[] POWERUP_DESC_EN = {
		"BASIC BOAR OUTFIT", 
		"BOARING BASEBALL TRAININGLEADS", 
		"BOARIS LOOKS BETTER", 
		"STAY SAFE", 
		"USE IN COLD WEATHER", 
		"YOU ARE UNDER ARREST", 
		"BOARIS SIT IF IT FIT", 
		"BOARIS LOVE PUNK-CAKE", 
		"BOARIS IS VERY ANGRY", 
		"BOARIS FLYES TOO HIGH", 
		"SON OF ODIN", 
		"BOARGLAR",
		"IT'S PRONOUNCED \"BOARINSTEEN\"", 
		"SMOOTH CRIMINAL", 
		"DON'T IMITATE!", 
		"KING OF THE PIRATES", 
		"VERY STYLISH", 
		"BOARIS, LICENCE TO POP", 
		"AAAW, WHAT A CUTE!", 
		"TAKE MY BREATH AWAY", 
		"I KNEW THEY EXIST...", 
		"FIST OF FURY"
	};
	/**
	 * Empty as well, so Italian lookups in getDesc return the English description.
	 */
	private static final String[] POWERUP_DESC_IT = {
	};
	/**
	 * Both extended-description tables are empty, so getDescEx returns null for every id and
	 * locale.
	 */
	private static final String[] POWERUP_DESC_EX_EN = {
	};
	private static final String[] POWERUP_DESC_EX_IT = {
	};
	/**
	 * Resource names of the miniature images, one per id in id order; the trailing numbers mark
	 * ids.
	 */
	private static final String [] POWERUP_MINIATURE_NAME = {
		"powerup_min_empty",
		"powerup_min_baseball_cap",	// 1
		"powerup_min_goggles",
		"powerup_min_helmet",
		"powerup_min_winter_ears",	
		"powerup_min_marshall_hat",
		"powerup_min_indian_chief",	// 6
		"powerup_min_punk",
		"powerup_min_angry",
		"powerup_min_ship_helmet",
		"powerup_min_viking",
		"powerup_min_boarglar",			// 11
		"powerup_min_boarinstein",
		"powerup_min_hipstergangster",
		"powerup_min_hooligan",
		"powerup_min_pirate",
		"powerup_min_rayboar",			// 16
		"powerup_min_secretagent",
		"powerup_min_teddyboar",
		"powerup_min_topgun",
		"powerup_min_unicorn",
		"powerup_min_china_hat"	    // 21	
	}; 
	
	/**
	 * Both may be null. build, render and attach then skip all model work, while getResourceX
	 * returns whatever was passed in.
	 */
	protected UlResourceX mResourceX = null;
	protected UlModel     mModel     = null;

	public PowerUp(UlResourceX resourceX, UlModel model) {
		super();
		mResourceX = resourceX;
		mModel = model;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resource_x) {
		super.build(activity, resource_x);
		if(mModel != null)
		{
			// A new material made from the shader_blitex shader samples the texture named powerup
			// through ColorMap. setLight later writes into whatever material the model holds,
			// which is this one once build has run.
			final UlMaterial material = UlResourceX.findShader("shader_blitex", resource_x).createMaterial();
		    material.setTextureValue("ColorMap", UlResourceX.findTexture("powerup", resource_x));
		    mModel.setMaterial(material);
		}
	}
	
	@Override
	public void render(UlActivity activity, UlResourceX[] resource_x) {
		super.render(activity, resource_x);
		if(mModel != null)
		{
			// The model is drawn explicitly after the base class render.
			activity.getRenderer().drawModel(mModel);
		}
	}
	
	@Override
	public void attach(Item item) {
		if(mModel != null)
		{
	    // Parents the model to the object the item returns for UlContext.GRAPHICS; the base class
	    // attach is not called.
	    mModel.setParent(item.get(UlContext.GRAPHICS));
		}
	}
	
	@Override
	public UlResourceX getResourceX() {
		return mResourceX;
	}
	
	@Override
	public void setLight(UlVector3 light) {
		// Writes the light vector into the Modulation parameter of the model's current material,
		// so it needs a model whose material has been set, as build does.
		mModel.getMaterial().setVector3Value("Modulation", light);
	}

	@Override
	public String getName(Locale locale) {
		// This getter and those below forward getId() to the static lookup of the same name, so an
		// instance's data comes from the tables row for its id.
		return getName(getId(), locale);
	}
	
	@Override
	public String getDesc(Locale locale) {
		return getDesc(getId(), locale);
	}
	
	@Override
	public String getDescEx(Locale locale) {
		return getDescEx(getId(), locale);
	}
	
	@Override
	public String getMiniatureName() {
		return getMiniatureName(getId());
	}
	
	@Override
	public int getAttributeLevelBonus(int index) {
		return getAttributeLevelBonus(getId(), index);
	}
	
	@Override
	public int getStarsToUnlock() {
		return getStarsToUnlock(getId());
	}
	
	@Override
	public int getCost() {
		return getCost(getId());
	}
	
	@Override
	public int getPack() {
		return getPack(getId());
	}
	
	public static PowerUp create(int id)
	{
		PowerUp powerUp = null;
		// Any id without a case, whether negative or above 21, leaves powerUp null and returns
		// null; createAll depends on that to stop.
		switch(id)
		{
		case POWERUP_EMPTY_ID:
			powerUp = new Empty();
			break;

		case POWERUP_BASEBALL_CAP_ID:
			powerUp = new BaseballCap();
			break;
	
		case POWERUP_GOGGLES_ID:
			powerUp = new Goggles();
			break;
	
		case POWERUP_HELMET_ID:
			powerUp = new Helmet();
			break;
	
		case POWERUP_WINTER_EARS_ID:
			powerUp = new WinterEars();
			break;
	
		case POWERUP_MARSHALL_HAT_ID:
			powerUp = new MarshallHat();
			break;
	
		case POWERUP_INDIAN_CHIEF_ID:
			powerUp = new IndianChief();
			break;
	
		case POWERUP_PUNK_ID:
			powerUp = new Punk();
			break;
	
		case POWERUP_ANGRY_ID:
			powerUp = new Angry();
			break;
	
		case POWERUP_SHIP_HELMET_ID:
			powerUp = new ShipHelmet();
			break;
	
		case POWERUP_VIKING_ID:
			powerUp = new Viking();
			break;
	
		case POWERUP_BOARGLAR_ID:
			powerUp = new BoarGlar();
			break;
			
		case POWERUP_BOARINSTEIN_ID:
			powerUp = new Boarinstein();
			break;
	
		case POWERUP_HIPSTERGANGSTER_ID:
			powerUp = new HispterGangster();
			break;
	
		case POWERUP_HOOLIGAN_ID:
			powerUp = new Hooligan();
			break;
	
		case POWERUP_PIRATE_ID:
			powerUp = new Pirate();
			break;
	
		case POWERUP_RAYBOAR_ID:
			powerUp = new Rayboar();
			break;
	
		case POWERUP_SECRETAGENT_ID:
			powerUp = new SecretAgent();
			break;
	
		case POWERUP_TEDDYBOAR_ID:
			powerUp = new TeddyBoar();
			break;
	
		case POWERUP_TOPGUN_ID:
			powerUp = new TopGun();
			break;
	
		case POWERUP_UNICORN_ID:
			powerUp = new Unicorn();
			break;
	
		case POWERUP_CHINA_HAT_ID:
			powerUp = new ChinaHat();
			break;
		}
		return powerUp;
	}
	
	public static PowerUp[] createAll()
	{
		final ArrayList<PowerUp> array = new ArrayList<PowerUp>();
		// Trace: ids 0 to 21 each produce an instance, and id 22 returns null and ends the loop,
		// giving an array of 22 in id order.
		int  index = 0;
		while(true) {
			final PowerUp powerUp = create(index++);
			if(powerUp != null) { array.add(powerUp); }
			if(powerUp == null) { break;              }
		}
		return array.toArray(new PowerUp[array.size()]);
	}
	
	public static String getName(int id, Locale locale) {
		// Picks the Italian table only for a locale equal to Locale.ITALIAN. If the chosen table
		// has no entry for the id, the English table is used, and null means the id is outside
		// that too.
		String[] values = POWERUP_NAME_EN;
		if(locale != null && locale.equals(Locale.ITALIAN)) {
			values = POWERUP_NAME_IT;
		}
		if(values != null && id >= 0 && id < values.length) {
			return values[id];
		}
		if(id >= 0 && id <POWERUP_NAME_EN.length) {
			return POWERUP_NAME_EN[id];
		}
		return null;
	}
	
	public static String getDesc(int id, Locale locale) {
		String[] values = POWERUP_DESC_EN;
		if(locale != null && locale.equals(Locale.ITALIAN)) {
			values = POWERUP_DESC_IT;
		}
		if(values != null && id >= 0 && id < values.length) {
			return values[id];
		}	
		if(id >= 0 && id < POWERUP_DESC_EN.length) {
			return POWERUP_DESC_EN[id];
		}
		return null;
	}

	public static String getDescEx(int id, Locale locale) {
		String[] values = POWERUP_DESC_EX_EN;
		if(locale != null && locale.equals(Locale.ITALIAN)) {
			values = POWERUP_DESC_EX_IT;
		}
		if(values != null && id >= 0 && id < values.length) {
			return values[id];
		}
		
		if(id >= 0 && id < POWERUP_DESC_EX_EN.length) {
			return POWERUP_DESC_EX_EN[id];
		}
		return null;
	}
	
	/**
	 * Get miniature name of powerup.
	 * 
	 * @param id power-up id
	 * @return power-up miniature name
	 */
	public static String getMiniatureName(int id) {
		if(id >= 0 && id <POWERUP_MINIATURE_NAME.length) {
			return POWERUP_MINIATURE_NAME[id];
		}
		return null;
	}
	
	/**
	 * Gets the power-up attribute bonus/malus level at index.
	 * 
	 * @param id    Power-up id.
	 * @param index Attribute index.
	 * @return Power-up bonus/malus level.
	 */
	public static int getAttributeLevelBonus(int id, int index) {
		// eight attribute levels per power-up row
		index += id * 8;
		// The row starts at id * 8, so id 4 with index 1 reads flat index 33, value 10. Only the
		// whole flat table's bounds are checked, and anything past them returns 0.
		if(index >= 0 && index < POWERUP_BONUS_LEVEL.length) {
			// The raw level is clamped to the global min and max, then shifted so the minimum
			// level maps to 0.
			return UlMath.clamp(POWERUP_BONUS_LEVEL[index], 
					    Globals.getAttributeMinLevel(), 
					    Globals.getAttributeMaxLevel())
					    - Globals.getAttributeMinLevel();
		}
		return 0;
	}
	
	public static int getStarsToUnlock(int id) {
		if(id >= 0 && id <POWERUP_STARS_TO_UNLOCK.length) { return POWERUP_STARS_TO_UNLOCK[id]; }
		return 0;
	}
	
	public static int getCost(int id) {
		if(id >= 0 && id < POWERUP_COST.length) { return POWERUP_COST[id]; }
		return 0;
	}
	
	public static int getPack(int id) {
		if(id >= 0 && id < POWERUP_PACK.length) { return POWERUP_PACK[id]; }
		return 0;
	}
	
	@Override
	public boolean manualRendering() {
		// Returns true for every power-up; render draws the model itself.
		return true;
	}

}
