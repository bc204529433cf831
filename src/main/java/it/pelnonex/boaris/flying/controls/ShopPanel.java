/*
 * Lays out one in-app product as a shop tile: a backplate material on the panel, a picture box
 * showing the product's coin icon, two labels and a price button. The constructor creates and
 * attaches the children. build loads the materials and the button texture's aspect ratio, and
 * refresh fills in the locale-formatted coin count and price. onLayoutChanged sizes the children
 * mostly as fractions of the panel height. Every event from the inner button is re-fired as the
 * panel's own event, so listeners attach to the panel.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.application.controls.UlTouchEvent;
import it.calleto.graphics.UlMaterial;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class ShopPanel extends UlPanel
{

	private UlPictureBox mPictureBoxBackground;
	private UlPictureBox mPictureBoxCoins;
	private Label mLabelDescription;
	private Label mLabelValue;
	private Button mButton;
	/**
	 * Width-to-height ratio of the button texture. It is 1 until build reads it, so a layout done
	 * before build gives a square button.
	 */
	private float mButtonRatio;

	/**
	 * Product shown by this tile, supplied at construction; build and refresh both dereference it.
	 */
	private InAppProduct mProduct;

	public ShopPanel(InAppProduct product)
	{
		mPictureBoxBackground = null;
		mPictureBoxCoins = null;
		mLabelDescription = null;
		mLabelValue = null;
		mButton = null;
		mButtonRatio = 1f;
		mProduct = null;

		mProduct = product;

		mPictureBoxBackground = new UlPictureBox();
		mPictureBoxCoins = new UlPictureBox();
		mLabelDescription = new Label();
		mLabelValue = new Label();

		mButton = new Button();
		mButton.addEventsListener(mButtonEventsListener);

		addChild(mPictureBoxBackground);
		addChild(mLabelDescription);
		addChild(mLabelValue);
		addChild(mButton);
	}

	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();

		final float width = mSize.getWidth();
		final float height = mSize.getHeight();

		// The coin picture box is the only child sized from the panel width as well as its height;
		// every other size scales with height alone.
		final float coins_width = width * 0.64f;
		final float coins_height = height * 0.64f;

		final float description_x = 0.0f;
		final float description_y = height * 0.40f;
		final float description_height = height * 0.32f;

		final float value_x = 0.0f;
		final float value_y = -height * 0.40f;
		final float value_height = height * 0.24f;

		// The button width follows the texture's aspect. For height 200 and ratio 2.5 the button
		// is 200 × 2.5 × 0.36 = 180 wide and 72 high, with text 72 × 0.48 = 34.56 high.
		final float button_width = height * mButtonRatio * 0.36f;
		final float button_height = height * 0.36f;
		final float button_x = 0.0f;
		final float button_text_height = button_height * 0.48f;

		mPictureBoxBackground.setSize(coins_width, coins_height);
		mLabelDescription.setAlignment(0, 0);
		mLabelDescription.setPosition(description_x, description_y);
		mLabelDescription.setAutoWidth(true);
		mLabelDescription.setHeight(description_height);
		mLabelDescription.setAlignment(0, 0);
		mLabelDescription.setPosition(description_x, -height * 0.36f);
		mLabelDescription.setAutoWidth(true);
		mLabelDescription.setHeight(description_height);
		mLabelValue.setHeight(value_height);
		mLabelValue.setAlignment(0, 1);
		mLabelValue.setPosition(value_x, value_y);
		mButton.setSize(button_width, button_height);
		mButton.setAlignment(0, -1);
		mButton.setPosition(button_x, -height * 0.4f);
		mButton.setTextHeight(button_text_height);
	}

	public void build(UlActivity activity, UlResourceX[] resources)
	{
		UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("store_backplate", resources));
		setMaterial(material);

		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		// The coin artwork comes from the product, so each tile shows its own product's icon.
		material.setTextureValue("ColorMap", UlResourceX.findTexture(mProduct.getCoinsIcon(), resources));
		mPictureBoxBackground.setMaterial(material);

		mLabelDescription.build(2, Globals.COLOR_TITLE, resources);
		mLabelValue.build(2, Globals.COLOR_WHITE, resources);
		mButton.build(null, null, "ui_button_1", resources);

		// Read after the button is built. onLayoutChanged only uses it on its next run, so a
		// layout that happened earlier keeps the old ratio.
		mButtonRatio = UlResourceX.findTexture("ui_button_1", resources).getAspectRatio();
	}

	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		Locale locale = activity.getLocale();

		// %,d groups digits with the locale's separator; for example, 12500 becomes 12,500 in an
		// English locale.
		mLabelValue.setText(String.format(locale, "%,d", mProduct.getCoins()));

		// The button shows the product's price, formatted for the same locale as the coin count.
		mButton.setText(mProduct.getISOPrice(locale));
	}

	/**
	 * Re-fires each button event through the panel's own fire methods. A touch or click on the
	 * button therefore reaches the panel's listeners as the panel's event, and the button's
	 * control argument is not passed on.
	 */
	private UlControl.EventsListener mButtonEventsListener = new UlControl.EventsListener()
	{
		@Override
		public void onTouchDown(UlActivity activity, UlControl control, UlTouchEvent event)
		{
			fireOnTouchDown(activity, event);
		}

		@Override
		public void onTouchMove(UlActivity activity, UlControl control, UlTouchEvent event)
		{
			fireOnTouchMove(activity, event);
		}

		@Override
		public void onTouchUp(UlActivity activity, UlControl control, UlTouchEvent event)
		{
			fireOnTouchUp(activity, event);
		}

		@Override
		public void onClick(UlActivity activity, UlControl control)
		{
			fireOnClick(activity);
		}

		@Override
		public void onUpdate(UlActivity activity, UlControl control)
		{
			fireOnUpdate(activity);
		}

		@Override
		public void onPaint(UlActivity activity, UlControl control)
		{
			fireOnPaint(activity);
		}

		@Override
		public void onChildsBeginPaint(UlActivity activity, UlControl control)
		{
			fireOnChildsBeginPaint(activity);
		}

		@Override
		public void onChildsEndPaint(UlActivity activity, UlControl control)
		{
			fireOnChildsEndPaint(activity);
		}

		@Override
		public void onValueChanged(UlControl control)
		{
			fireOnValueChanged();
		}
	};

	public InAppProduct getAppProduct()
	{
		return mProduct;
	}

}
