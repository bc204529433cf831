/*
 * Works the upgrade dialogs from Home with a chosen coin balance: buying and equipping a power-up,
 * refusing one the coins can't cover, browsing gliders, and buying fart attribute levels.
 * openUpgrades must run first, since it sets mCloud. shows() holds back the cloud checks until the
 * loaded power-up matches and the equipment change is over.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import it.pelnonex.boaris.flying.controls.EquipmentPanel;
import it.pelnonex.boaris.flying.dialog.Dialog;
import it.calleto.application.controls.UlControl;
import it.pelnonex.boaris.flying.game.Equipment;
import it.pelnonex.boaris.flying.game.PowerUp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class UpgradesTest
{
	@Rule
	public final GameHost mHost=new GameHost();
	private Cloud mCloud;

	/** Boots with the given coins and opens the upgrades on the given tab. */
	private void openUpgrades(int coins,String tab)
	{
		mHost.shown("mDialogHome");
		mCloud=((Globals)GameHost.field(mHost.main(),"mGlobals")).getCloudMirror();
		mCloud.setCoins(coins);
		mHost.click("mDialogHome","mButtonEquipment");
		mHost.click("mDialogUpgrade",tab);
	}

	/** The power-up that the game has loaded and shows, once the equipment change (phase 51) is over. */
	private boolean shows(int id)
	{
		PowerUp powerUp=GameHost.field(mHost.main(),"mPowerUp");
		// The power-up is null until one is loaded, and phase 51 means the change is still under
		// way, so both the id and the phase must agree.
		return powerUp!=null&&powerUp.getId()==id&&(int)GameHost.field(mHost.main(),"mPhase")!=51;
	}

	@Test
	public void buyingAPowerUpSpendsUnlocksAndEquipsItElseNotEnough()
	{
		openUpgrades(20000,"mButtonTabPowerUp");
		EquipmentPanel panel=GameHost.field(mHost.shown("mDialogPowerUp"),"mPanelEquipment");
		mHost.click(GameHost.<UlControl>field(panel,"mButtonNext"));
		mHost.frame();
		// The item after the first is the one bought; it is read before buying so that the balance
		// can be checked as 20000 minus its cost.
		Equipment bought=panel.getEquipment();
		mHost.click(GameHost.<UlControl>field(panel,"mButtonPurchase"));
		mHost.click("mDialogEquipmentPurchase","mButtonPurchase");
		mHost.until(()->shows(bought.getId()),10000);
		assertEquals(20000-bought.getCost(),mCloud.getCoins());
		assertTrue(mCloud.isPowerUpUnlocked(bought.getId()));
		assertEquals(bought.getId(),mCloud.getEquipmentId(Globals.EQUIPMENT_TYPE_POWERUP));

		mHost.shown("mDialogPowerUp");
		mHost.click(GameHost.<UlControl>field(panel,"mButtonNext"));
		mHost.frame();
		// One coin short of the next item's cost must open Not Enough and leave both the balance
		// and the item's lock as they were.
		mCloud.setCoins(panel.getEquipment().getCost()-1);
		mHost.click(GameHost.<UlControl>field(panel,"mButtonPurchase"));
		mHost.shown("mDialogNotEnough");
		assertEquals(panel.getEquipment().getCost()-1,mCloud.getCoins());
		assertTrue(!mCloud.isPowerUpUnlocked(panel.getEquipment().getId()));
		mHost.back();

		mHost.shown("mDialogPowerUp");
		// Steps back until id 0 but at most getPowerUpsCount() times, which bounds the loop if id
		// 0 never comes up.
		for (int i=0;i<Globals.getPowerUpsCount()&&panel.getEquipment().getId()!=0;i++)
		{
			mHost.click(GameHost.<UlControl>field(panel,"mButtonPrev"));
			mHost.frame();
		}
		// Power-up 0 is equipped without any purchase, and the cloud's equipped power-up must go
		// back to 0.
		mHost.click(GameHost.<UlControl>field(panel,"mButtonEquip"));
		mHost.until(()->shows(0),10000);
		assertEquals(0,mCloud.getEquipmentId(Globals.EQUIPMENT_TYPE_POWERUP));
	}

	@Test
	public void glidersBrowseBothWays()
	{
		// With 0 coins, so browsing must not depend on owning anything; Next then Prev has to come
		// back to the first glider.
		openUpgrades(0,"mButtonTabVehicle");
		EquipmentPanel panel=GameHost.field(mHost.shown("mDialogVehicle"),"mPanelEquipment");
		int first=panel.getEquipment().getId();
		mHost.click(GameHost.<UlControl>field(panel,"mButtonNext"));
		mHost.frame();
		assertTrue(panel.getEquipment().getId()!=first);
		mHost.click(GameHost.<UlControl>field(panel,"mButtonPrev"));
		mHost.frame();
		assertEquals(first,panel.getEquipment().getId());
	}

	@Test
	public void superBreezeUpgradeCostsAThousandTimesTheNextLevel()
	{
		openUpgrades(3500,"mButtonTabFart");
		Dialog fart=mHost.shown("mDialogFart");
		for (int level=1;level<=2;level++)
		{
			mHost.click(GameHost.<UlControl>field(GameHost.field(fart,"mPanelUpgrade"),"mButtonUpgrade"));
			mHost.click("mDialogAttributeUpgrade","mButtonUpgrade");
			mHost.shown("mDialogFart");
			assertEquals(level,mCloud.getAttributeLevel(Globals.ATTRIBUTE_FART));
		}
		// 3500 less two levels leaves 500, so levels 1 and 2 cost 3000 together; the third press
		// must then show Not Enough with the level still 2.
		assertEquals(500,mCloud.getCoins());
		mHost.click(GameHost.<UlControl>field(GameHost.field(fart,"mPanelUpgrade"),"mButtonUpgrade"));
		mHost.shown("mDialogNotEnough");
		assertEquals(2,mCloud.getAttributeLevel(Globals.ATTRIBUTE_FART));
	}
}
