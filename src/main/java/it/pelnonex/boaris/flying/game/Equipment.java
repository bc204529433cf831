/*
 * Base for equipable items. Subclasses supply per-attribute level bonuses, names, descriptions,
 * costs, ids and miniature texture names. This class converts levels to attribute values through
 * Globals and orders items by quality, then cost, then id. Locale-free getters pass a null locale
 * to the abstract versions.
 */
package it.pelnonex.boaris.flying.game;

import it.pelnonex.boaris.flying.Globals;
import it.calleto.application.UlActivity;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;
import it.calleto.resource.UlTextureResource;

import java.util.Locale;

public abstract class Equipment extends Item implements Comparable<Equipment>
{
	public String getName()
	{
		return getName(null);
	}
	
	abstract public String getName(Locale locale);

	@Override
	public String getDesc()
	{
		return getDesc(null);
	}
	
	abstract public String getDesc(Locale locale);
	
	public String getDescEx()
	{
		return getDescEx(null);
	}	
	
	abstract public String getDescEx(Locale locale);
	
	public float getFartBonus()
	{
		return Globals.fartFromFartLevel(getFartLevelBonus());
	}
	
	/**
	 * Attribute ids used by these getters: 0 fart, 1 stamina, 2 endurance, 3 armor, 4 agility.
	 */
	public int getFartLevelBonus()
	{
		return getAttributeLevelBonus(0); 
	}
	
	public float getStaminaBonus()
	{
		return Globals.staminaFromStaminaLevel(getStaminaLevelBonus());
	}
	
	public int getStaminaLevelBonus()
	{
		return getAttributeLevelBonus(1); 
	}
	
	public float getArmorBonus()
	{
		return Globals.armorFromArmorLevel(getArmorLevelBonus());
	}
	
	public int getArmorLevelBonus()
	{
		return getAttributeLevelBonus(3); 
	}
	
	public float getAgilityBonus()
	{
		return Globals.agilityFromAgilityLevel(getAgilityLevelBonus());
	}
	
	public int getAgilityLevelBonus()
	{
		return getAttributeLevelBonus(4); 
	}
	
	public float getEnduranceBonus()
	{
		return Globals.enduranceFromEnduranceLevel(getEnduranceLevelBonus());
	}
	
	public int getEnduranceLevelBonus()
	{
		return getAttributeLevelBonus(2); 
	}
	
	abstract public int getPack();
	
	abstract public int getCost();
	
	abstract public int getStarsToUnlock();
	
	abstract public String getMiniatureName();
	
	public UlTexture getMiniature(UlActivity activity, UlResourceX[] resources)
	{
		return UlResourceX.findTexture(getMiniatureName(), resources);
	}
	
	abstract public int getId();
	
	abstract public int getAttributeLevelBonus(int attributeId);
	
	public int getQuality()
	{
		int q = 0;
		for (int i=0; i<8; i++)
			q += getAttributeLevelBonus(i);
		return q;
	}
	
	@Override
	public int compareTo(Equipment another)
	{
		if 		(getQuality() < another.getQuality())
			return -1;
		else if (getQuality() > another.getQuality())
			return 1;
		else
		{
			if 		(getCost() < another.getCost())
				return -1;
			else if (getCost() > another.getCost())
				return 1;
			else
				return getId() - another.getId();
		}
	}
	
	public static UlResourceX createMiniaturesResourceX(Equipment[] equipments)
	{
		UlResourceX result = new UlResourceX();
		for (Equipment e : equipments)
			result.addResource(new UlTextureResource(e.getMiniatureName()));
		return result;
	}
}
