/*
 * A panel showing one equipment entry of a single type at a time, from a list sorted when the
 * panel is constructed. Prev and next step only among entries whose pack is unlocked in the cloud
 * mirror. They just set mNext, and the per-frame update applies it whenever it differs from
 * mSelected. Applying an entry reads coins, stars, unlocks and the equipped id from the cloud
 * mirror. Those values decide whether the equip button, the buy button, the equipped label or the
 * locked-stars message is shown. Expected order: construct, then build (loads materials and
 * selects nothing), then refresh or setEquipmentId to show an entry, with onLayoutChanged sizing
 * the children. Buy and equip clicks only go out to the listener. Cloud state is read again only
 * when update runs with an item, not on every frame.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Cloud;
import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.Strings;
import it.pelnonex.boaris.flying.game.Equipment;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.resource.UlResourceX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class EquipmentPanel extends UlPanel {

	/*-----------------------------------------------------------------------------------*/
	/* TYPEDEF */

	public static interface EquipmentEventsListener {
		/**
		 * Receives the entry on screen when its buy button is pressed. The panel changes no cloud
		 * state itself.
		 */
		public void onPurchase(UlActivity activity, EquipmentPanel sender, Equipment equipment);
		public void onEquip(UlActivity activity, EquipmentPanel sender, Equipment equipment);
	}

	/**
	 * Pairs an equipment with its miniature material and sorts by the equipment's own ordering.
	 */
	private static class EquipmentItem implements Comparable<EquipmentItem> {

		public EquipmentItem(Equipment equipment) {
			mEquipment = equipment;
			// A plain material stands in until build gives it the miniature texture.
			mMiniatureMaterial = new UlMaterial();
		}

		public void build(UlActivity activity, UlResourceX[] resources) {
			final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
			final UlTexture texture = UlResourceX.findTexture(mEquipment.getMiniatureName(), resources);
			final UlMaterial material = shader.createMaterial();
			material.setTextureValue("ColorMap", texture);
			mMiniatureMaterial = material;
		}

		public Equipment getEquipment() {
			return mEquipment;
		}

		public UlMaterial getMiniatureMaterial() {
			return mMiniatureMaterial;
		}

		@Override
		public int compareTo(EquipmentItem another) {
			return getEquipment().compareTo(another.getEquipment());
		}

		private Equipment mEquipment = null;
		private UlMaterial mMiniatureMaterial = null;
	}

	/*-----------------------------------------------------------------------------------*/
	/* ATTRIBUTI PRIVATI */

	private EquipmentEventsListener mEquipmentEventsListener = null;
	/**
	 * Selects the equipment list in the constructor, and the picture scale and visible attribute
	 * rows in onLayoutChanged.
	 */
	private int mEquipmentType = 0;
	/**
	 * mSelected is the entry on screen and mNext the one requested. updateIfNeeded applies mNext
	 * when the two differ.
	 */
	private EquipmentItem mSelected = null, mNext = null;
	private Globals mGlobals = null;

	/**
	 * A single listener serves all four buttons, and only onClick acts. It tells the senders apart
	 * by reference.
	 */
	private UlControl.EventsListener mEventsListener = new UlControl.EventsListener() {
		@Override
		public void onUpdate(UlActivity activity, UlControl sender) {}

		@Override
		public void onPaint(UlActivity activity, UlControl sender) {}

		@Override
		public void onTouchDown(UlActivity activity, UlControl sender, UlTouchEvent e) {}

		@Override
		public void onTouchMove(UlActivity activity, UlControl sender, UlTouchEvent e) {}

		@Override
		public void onTouchUp(UlActivity activity, UlControl sender, UlTouchEvent e) {}

		@Override
		public void onValueChanged(UlControl sender) {}

		@Override
		public void onChildsBeginPaint(UlActivity activity, UlControl control) {}

		@Override
		public void onChildsEndPaint(UlActivity activity, UlControl control) {}

		@Override
		public void onClick(UlActivity activity, UlControl sender) {
			final Button buttonNext = mButtonNext;
			final Button buttonPrev = mButtonPrev;
			final LabelButton buttonEquip = mButtonEquip;
			final LabelButton buttonPurchase = mButtonPurchase;
			if(sender == buttonNext) { next(); }
			if(sender == buttonPrev) { prev(); }
			if(sender == buttonEquip) { fireOnEquip(activity); }
			if(sender == buttonPurchase) { fireOnPurchase(activity); }
		}
	};

	// Controlli
	private Button mButtonNext = null, mButtonPrev = null;
	private UlPictureBox mPictureBoxBoaris = null, mPictureBoxMiniature = null;
	private ArrayList<EquipmentItem> mItems = null;
	private UlPanel mAttributesPanel = null;
	private AttributePanel[] mAttributePanels = null;
	private LabelButton mButtonEquip = null, mButtonPurchase = null;
	private Label mLabelCost = null, mLabelName = null, mLabelIsEquipped = null;
	private UlPictureBox mPictureBoxBalloonIcon = null, mPictureBoxStar = null;
	private Label mLabelStars = null, mLabelLocked = null;

	/*-----------------------------------------------------------------------------------*/
	/* METODI DI UlControl */

	@Override
	protected void onLayoutChanged() {
		super.onLayoutChanged();

		final float w = mSize.getWidth();
		final float h = mSize.getHeight();
		{
			// Type 1 pictures are 0.4 of the panel width, type 2 are 0.48, and any other type is
			// the full width. With w = 100, a type 1 picture is 40 × 40.
			final float scaleF = mEquipmentType == 1 ? 0.4f : mEquipmentType == 2 ? 0.48f : 1.0f;
			final float sizeF = w * scaleF;
			final float xF = -w * 0.25f;
			final float yF = h * 0.204f;
			mPictureBoxBoaris.setSize(sizeF, sizeF);
			mPictureBoxBoaris.setPosition(xF, yF);
			mPictureBoxMiniature.setSize(sizeF, sizeF);
			mPictureBoxMiniature.setPosition(xF, yF);
		}
		// Both navigation buttons use the same image. Prev gets a negative width and the opposite
		// alignment to next.
		mButtonPrev.setSize(-w * 0.2f, w * 0.2f);
		mButtonPrev.setPosition(w * -0.48f, h * -0.128f);
		mButtonNext.setSize(w * 0.2f, w * 0.2f);
		mButtonNext.setPosition(w * 0.48f, h * -0.128f);
		{
			final float purchFH = h * 0.24f;
			final float purchFT = h * 0.072f;
			final float purchFL = h * 0.1f;
			final float purchH = h * 0.12f;
			// The buy button is three times as wide as it is tall. With h = 100 it is 24 high and
			// 72 wide, centred at y = -30. The equip button, equipped label and locked label share
			// that spot, and update makes at most one of the first two buttons visible.
			mButtonPurchase.setSize(purchFH * 3.0f, purchFH);
			mButtonPurchase.setPosition(0.0f, -h * 0.42f + purchH);
			mButtonPurchase.setTextHeight(purchFT);
			mButtonPurchase.setLabelHeight(purchFL);
			mButtonPurchase.setImageSize(purchFT, purchFT);
			mButtonPurchase.defaultLayout();
			mButtonEquip.setSize(purchFH * 3.0f, purchFH);
			mButtonEquip.setPosition(0.0f, -h * 0.42f + purchH);
			mButtonEquip.setTextHeight(h * 0.128f);
			mLabelIsEquipped.setPosition(0.0f, -h * 0.42f + purchH);
			mLabelIsEquipped.setHeight(h * 0.128f);
			mLabelStars.setHeight(h * 0.112f);
			mPictureBoxStar.setSize(purchFL, purchFL);
			mPictureBoxStar.setPosition(-w * 0.42f, h * 0.42f - h * 0.064f);
			mLabelStars.setPosition(
					-w * 0.42f + h * 0.02f + purchFL,
					h * 0.42f - h * 0.064f + h * -0.01f);
			// The locked message is first measured on one line. If it is wider than 0.912 w, its
			// width is fixed there and its height is left to adjust.
			mLabelLocked.setAutoWidth(true);
			mLabelLocked.setHeight(h * 0.082f);
			if(mLabelLocked.getWidth() > w * 0.912f) {
				mLabelLocked.setAutoHeight(true);
				mLabelLocked.setWidth(w * 0.912f);
			}
			mLabelLocked.setPosition(0.0f, -h * 0.42f + purchH);
		}
		mLabelName.setHeight(h * 0.128f);
		mLabelName.setPosition(0.0f, -h * 0.136f);
		mAttributesPanel.setSize(w * 0.5f, h * 1.0f);
		mAttributesPanel.setPosition(w * 0.25f, h * 0.14f);
		{
			final float fw = w * 0.44f;
			final float fh = fw * 0.25f;
			float y = h * 0.16f;
			// All eight rows are checked. Type 1 shows attributes 1, 2 and 3, type 2 shows only 4,
			// and every other type shows none.
			for(AttributePanel panel : mAttributePanels) {
				final int attribute = panel.getAttribute();
				switch(mEquipmentType) {
				case 1:
					panel.setVisible(attribute == 1 || attribute == 2 || attribute == 3);
					break;
				case 2:
					panel.setVisible(attribute == 4);
					break;
				default:
					panel.setVisible(false);
					break;
				}
				if(panel.isVisible()) {
					panel.setSize(fw, fh);
					panel.setPosition(0.0f, y);
					// Visible rows stack downward. With w = 100 each is 11 high and the next
					// starts 12.32 lower.
					y -= fh * 1.12f;
				}
			}
		}

		// Overrides the -0.25 w picture position set above when an entry is shown.
		updateLayout(mSelected);
	}

	@Override
	public void update(UlActivity activity, long time, long elapsed) {
		super.update(activity, time, elapsed);
		// Applies any prev/next or id request made since the last frame.
		updateIfNeeded(activity);
	}

	/*-----------------------------------------------------------------------------------*/
	/* METODI PUBBLICI */

	public void build(UlActivity activity, UlResourceX[] resources) {
		// Layout
		{
			final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
			final UlMaterial material = shader.createMaterial();
			material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_panel_4", resources));
			setMaterial(material);
		}
		mButtonPrev.build(null, null, "ui_button_navigate", resources);
		mButtonPrev.setAlignment(1, 0);
		mButtonNext.build(null, null, "ui_button_navigate", resources);
		mButtonNext.setAlignment(-1, 0);
		mButtonEquip.build(null, null, "ui_button_4", resources);
		mButtonEquip.setAlignment(0, 0);
		mButtonEquip.setTextPosition(0.0f, 0.0f);
		mButtonEquip.setTextAlignment(0, 0);
		{
			final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
			final UlMaterial material = shader.createMaterial();
			material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_icon_balloon", resources));
			mButtonPurchase.build(null, null, "ui_button_4", resources);
			mButtonPurchase.setAlignment(0, 0);
			mButtonPurchase.setImageMaterial(material);
			mButtonPurchase.enableLabelThousandsSeparation(true);
		}
		mLabelName.build(2, Globals.COLOR_TITLE_BRUSH_1, Globals.COLOR_TITLE_BRUSH_2, Globals.COLOR_TEXT_PEN, resources);
		mLabelName.setAlignment(0, 0);
		mLabelIsEquipped.build(
				3,
				Globals.COLOR_WHITE,
				Globals.COLOR_WHITE,
				Globals.COLOR_TEXT_PEN,
				resources);
		mLabelIsEquipped.setAlignment(0, 0);
		{
			final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
			final UlMaterial material = shader.createMaterial();
			material.setTextureValue("ColorMap", UlResourceX.findTexture("boaris_standing", resources));
			mPictureBoxBoaris.setMaterial(material);
			mPictureBoxBoaris.setAlignment(0, 0);
			mPictureBoxMiniature.setAlignment(0, 0);
		}
		{
			final UlShader shader = UlResourceX.findShader("shader_blitex", resources);
			final UlMaterial material = shader.createMaterial();
			material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_icon_star", resources));
			mPictureBoxStar.setMaterial(material);
			mPictureBoxStar.setAlignment(1, 0);
		}
		mLabelStars.build(2, Globals.COLOR_TITLE, Globals.COLOR_TEXT_PEN, resources);
		mLabelStars.setAlignment(1, 0);
		mLabelLocked.build(3, Globals.COLOR_WHITE, Globals.COLOR_TEXT_PEN, resources);
		mLabelLocked.setAlignment(0, 0);
		mLabelLocked.setTextLineJustification(2);
		mLabelLocked.setTextMultiLine(true);
		mLabelLocked.setMultilineScale(true);
		mLabelLocked.setTextLineSpacing(0.88f);

		// Attributi
		for(AttributePanel panel : mAttributePanels) {
			panel.build(activity, resources);
		}

		// Equipaggiamento
		for(EquipmentItem item : mItems) {
			// Each miniature gets its texture here. The update call after this loop starts the
			// panel with no entry shown.
			item.build(activity, resources);
		}

		// Aggiornamento
		update(activity, null);
	}

	public void refresh(UlActivity activity, UlResourceX[] resources) {
		final Locale locale = activity.getLocale();

		for(AttributePanel panel : mAttributePanels) {
			panel.refresh(activity, resources);
		}
		mButtonEquip.setText(Strings.translate(locale, "EQUIP"));
		mButtonPurchase.setText(Strings.translate(locale, "BUY"));
		mLabelIsEquipped.setText(Strings.translate(locale, "EQUIPPED"));

		// Shows the requested entry at once, and with it fresh texts and cloud values, instead of
		// waiting for the next frame.
		update(activity, mNext);
	}

	public void setEquipmentEventsListener(EquipmentEventsListener listener) {
		mEquipmentEventsListener = listener;
	}

	public int getEquipmentType() {
		return mEquipmentType;
	}
	
	/**
	 * Returns the entry currently on screen.
	 */
	public synchronized Equipment getEquipment() {
		return mSelected.getEquipment();
	}

	public synchronized int getEquipmentId() {
		return getEquipment().getId();
	}

	public void setEquipmentId(UlActivity activity, int id) {
		// An id not in the list gives null, which hides the entry controls.
		mNext = itemFromId(id); update(activity, mNext);
	}

	/*-----------------------------------------------------------------------------------*/
	/* METODI PRIVATI */

	// Recupero equipaggiamenti

	private int indexFromId(int id) {
		// A linear search by id. Positions follow the sorted order, not id order, and -1 means not
		// found.
		for(int i = 0; i < mItems.size(); ++i) {
			if(mItems.get(i).getEquipment().getId() == id) {
				return i;
			}
		}
		return -1;
	}

	private int idFromIndex(int index) {
		if(index >= 0 && index < mItems.size()) {
			return mItems.get(index).getEquipment().getId();
		} else {
			return -1;
		}
	}

	private EquipmentItem itemFromId(int id) {
		final int index = indexFromId(id);
		if(index >= 0 && index < mItems.size()) {
			return mItems.get(index);
		} else {
			return null;
		}
	}

	private EquipmentItem itemFromIndex(int index) {
		if(index >= 0 && index < mItems.size()) {
			return mItems.get(index);
		} else {
			return null;
		}
	}

	private Equipment equipmentFromId(int id) {
		EquipmentItem item = itemFromId(id);
		if(item != null) {
			return item.getEquipment();
		} else {
			return null;
		}
	}

	private int indexFromEquipment(Equipment equipment) {
		if(equipment != null) {
			return indexFromId(equipment.getId());
		} else {
			return -1;
		}
	}

	private int indexFromItem(EquipmentItem item) {
		if(item != null) {
			return indexFromEquipment(item.getEquipment());
		} else {
			return -1;
		}
	}

	/**
	 * Available means the equipment's pack is unlocked. The per-equipment unlock is checked later,
	 * in update.
	 */
	private boolean isAvailable(int index) {
		final EquipmentItem item = itemFromIndex(index);
		if(item != null) {
			final Equipment equipment = item.getEquipment();
			return equipment != null && mGlobals.getCloudMirror().isPackUnlocked(equipment.getPack());
		} else {
			return false;
		}
	}

	/**
	 * Scans forward to the first available index and stays at i if there is none. With entries
	 * 0–4, i = 1 and 2 locked, it returns 3. From i = -1 (nothing selected) it finds the first
	 * available entry.
	 */
	private int next(int i) {
		int j = i;
		do {
			++j;
		} while(j < mItems.size() && !isAvailable(j));
		return j < mItems.size() ? j : i;
	}

	/**
	 * Mirror of next(int). From -1 it returns -1, which maps to no item.
	 */
	private int prev(int i) {
		int j = i;
		do {
			--j;
		} while(j >= 0 && !isAvailable(j));
		return j >= 0 ? j : i;
	}

	private synchronized void next() {
		// These share the panel's lock with updateIfNeeded, so the mNext request and its
		// application do not interleave.
		mNext = itemFromIndex(next(indexFromItem(mSelected)));
	}

	private synchronized void prev() {
		mNext = itemFromIndex(prev(indexFromItem(mSelected)));
	}

	private synchronized void updateIfNeeded(UlActivity activity) {
		if(mNext != mSelected) { update(activity, mNext); }
	}

	private void update(UlActivity activity, EquipmentItem selected) {
		final Cloud cloud = mGlobals.getCloudMirror();
		final Locale locale = activity.getLocale();

		// The entry is stored even when null, so the next updateIfNeeded sees mNext and mSelected
		// as equal.
		mSelected = selected;
		if(mSelected != null) {
			final Equipment equipment = mSelected.getEquipment();
			// An entry counts as equipped when its id matches the cloud's equipped id for this
			// type.
			final boolean equipped = equipment.getId() == cloud.getEquipmentId(mEquipmentType);
			final int cost = equipment.getCost();
			final int coins = cloud.getCoins();
			final int starsCurrent = cloud.getStars();
			final int starsUnlock = equipment.getStarsToUnlock();
			final boolean unlocked = cloud.isEquipmentUnlocked(mEquipmentType, equipment.getId());
			// With 7 stars and 10 needed, the locked message and "7/10" appear instead of the buy
			// button if the entry is not yet unlocked. The message asks for 3 more stars.
			final boolean notEnoughStars = (starsUnlock - starsCurrent) > 0;
			final boolean notEnoughCoins = cost > coins;
			final boolean mustPurchase = equipment.getQuality() > 0;
			final boolean cant_obtain_purchase = !unlocked && notEnoughStars;
			mAttributesPanel.setVisible(mustPurchase);
			// Equip shows for unlocked entries that are not equipped. Buy shows for locked entries
			// with enough stars.
			mButtonEquip.setVisible(!equipped && unlocked);
			mButtonPurchase.setVisible(!unlocked && !cant_obtain_purchase);
			mLabelIsEquipped.setVisible(equipped);
			mPictureBoxBoaris.setVisible(mEquipmentType == 1);
			mPictureBoxMiniature.setVisible(true);
			mPictureBoxMiniature.setMaterial(mSelected.getMiniatureMaterial());
			mLabelName.setText(equipment.getName(locale));
			mButtonPurchase.setLabel(cost);
			// Too few coins only recolours the price, and the buy button stays visible.
			mButtonPurchase.setLabelColor(
					notEnoughCoins ? Globals.COLOR_RED : Globals.COLOR_WHITE,
					notEnoughCoins ? Globals.COLOR_DARK_RED : Globals.COLOR_TEXT_PEN);
			for(AttributePanel panel : mAttributePanels) {
				final int attribute = panel.getAttribute();
				final int level = equipment.getAttributeLevelBonus(attribute);
				panel.setLevel(activity, level);
			}
			mLabelLocked.setVisible(cant_obtain_purchase);
			mLabelStars.setVisible(cant_obtain_purchase);
			mPictureBoxStar.setVisible(cant_obtain_purchase);
			mLabelStars.setText(cloud.getStars());
			mLabelStars.appendText('/');
			mLabelStars.appendText(equipment.getStarsToUnlock());
			// Exactly one missing star uses the singular message. Otherwise the count is placed
			// between the two translated parts. The text is rebuilt even while hidden.
			if(starsUnlock - starsCurrent == 1) {
				mLabelLocked.setText(Strings.translate(locale, "COLLECT ONE MORE STAR\nTO UNLOCK THIS EQUIPMENT"));
			} else {
				mLabelLocked.setText(Strings.translate(locale, "COLLECT "));
				mLabelLocked.appendText(starsUnlock - starsCurrent);
				mLabelLocked.appendText(Strings.translate(locale, " MORE STARS\nTO UNLOCK THIS EQUIPMENT"));
			}
			updateLayout(mSelected);
		} else {
			// With no entry selected, nothing is shown for buying, equipping or unlock progress.
			mButtonEquip.setVisible(false);
			mButtonPurchase.setVisible(false);
			mPictureBoxBoaris.setVisible(false);
			mPictureBoxMiniature.setVisible(false);
			mAttributesPanel.setVisible(false);
			mLabelLocked.setVisible(false);
			mLabelStars.setVisible(false);
			mPictureBoxStar.setVisible(false);
		}
	}

	private void updateLayout(EquipmentItem item) {
		// Entries with quality above 0 also show the attribute panel, so their pictures move left
		// to 0.2 w of the width. The others stay centred.
		if(item != null) {
			final Equipment equipment = item.getEquipment();
			final float w = mSize.getWidth();
			final float h = mSize.getHeight();
			final boolean alignLeft = equipment.getQuality() > 0;
			{
				mButtonPurchase.defaultLayout();
				mPictureBoxBoaris.setPosition(alignLeft ? -w * 0.2f : 0.0f, h * 0.204f);
				mPictureBoxMiniature.setPosition(alignLeft ? -w * 0.2f : 0.0f, h * 0.204f);
			}
		}
	}

	private synchronized void fireOnPurchase(UlActivity activity) {
		// Nothing is sent without a listener or without an entry on screen.
		if(mEquipmentEventsListener != null && mSelected != null) {
			final Equipment equipment = mSelected.getEquipment();
			mEquipmentEventsListener.onPurchase(activity, this, equipment);
		}
	}

	private synchronized void fireOnEquip(UlActivity activity) {
		if(mEquipmentEventsListener != null && mSelected != null) {
			final Equipment equipment = mSelected.getEquipment();
			mEquipmentEventsListener.onEquip(activity, this, equipment);
		}
	}

	/*-----------------------------------------------------------------------------------*/

	public EquipmentPanel(Globals globals, int equipmentType) {
		// Valori di default
		mGlobals = globals;
		mEquipmentType = equipmentType;

		// Controlli
		mButtonNext = new Button();
		mButtonPrev = new Button();
		mAttributesPanel = new UlPanel();
		mPictureBoxBoaris = new UlPictureBox();
		mPictureBoxMiniature = new UlPictureBox();
		mButtonEquip = new LabelButton();
		mButtonPurchase = new LabelButton();
		mLabelName = new Label();
		mLabelCost = new Label();
		mLabelIsEquipped = new Label();
		mPictureBoxBalloonIcon = new UlPictureBox();
		mPictureBoxStar = new UlPictureBox();
		mLabelStars = new Label();
		mLabelLocked = new Label();

		// Equipaggiamento
		mItems = new ArrayList<EquipmentItem>();
		// Items are loaded in the order Globals gives them, then sorted, and prev/next follow the
		// sorted order.
		for(int j = 0; j < Globals.getEquipmentsCount(equipmentType); ++j) {
			mItems.add(new EquipmentItem(Globals.getEquipment(equipmentType, j)));
		}
		Collections.sort(mItems);

		// Attributi
		mAttributePanels = new AttributePanel[8];
		// All eight attribute rows exist for every type. onLayoutChanged decides which ones are
		// visible.
		for(int i = 0; i < 8; ++i) {
			mAttributesPanel.addChild(mAttributePanels[i] = new AttributePanel(i));
		}

		// Inserimento controlli e impostazione eventuale eventi
		addChild(mPictureBoxBoaris);
		addChild(mPictureBoxMiniature);
		addChild(mPictureBoxBalloonIcon);
		addChild(mLabelName);
		addChild(mLabelCost);
		addChild(mLabelIsEquipped);
		addChild(mAttributesPanel);
		addChild(mButtonNext);
		addChild(mButtonPrev);
		addChild(mButtonPurchase);
		addChild(mButtonEquip);
		addChild(mPictureBoxStar);
		addChild(mLabelStars);
		addChild(mLabelLocked);
		// Only these four buttons report clicks to the shared listener.
		mButtonEquip.addEventsListener(mEventsListener);
		mButtonPurchase.addEventsListener(mEventsListener);
		mButtonNext.addEventsListener(mEventsListener);
		mButtonPrev.addEventsListener(mEventsListener);
	}

	/*-----------------------------------------------------------------------------------*/

}
