/*
 * A store tile button for an optional in-app product. It shows a background, a product image, an
 * optional icon, a bold text line and a numeric label. build creates all materials and fonts, with
 * a fallback image when there is no product. refresh puts the price in the text and the coin count
 * in the label, and setTime reuses the text for a countdown. onPaint draws the parts without
 * calling the base class, and onLayoutChanged places them as fractions of the control height.
 */
package it.pelnonex.boaris.flying.controls;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.game.InAppProduct;
import it.calleto.application.UlActivity;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRenderer;
import it.calleto.resource.UlResourceX;

import java.util.Locale;

public class StoreButton extends LabelButton
{

	/**
	 * May be null. In that case build shows the free item image and refresh leaves the text and
	 * label untouched.
	 */
	private InAppProduct mInAppProduct;

	/**
	 * Off by default; onPaint draws the icon quad only when it is set.
	 */
	private boolean mIconVisible;
	/**
	 * Off by default; when set, update passes the text material to updateMaterial each frame.
	 */
	private boolean mTextEnabled;

	public StoreButton(InAppProduct product)
	{
		mInAppProduct = null;

		mIconVisible = false;
		mTextEnabled = false;

		mInAppProduct = product;
	}

	public InAppProduct getProduct()
	{
		return mInAppProduct;
	}

	/**
	 * time is in milliseconds. Above one minute it shows hours and minutes: 3,723,000 ms gives
	 * hours 1 and minutes 62 − 60 = 2, written as "1 H 02 MINs", and 1,800,000 ms gives "30 MINs"
	 * with no hour part. At or below one minute it shows whole seconds, so 5,000 ms gives
	 * "05SECS".
	 */
	public void setTime(long time)
	{
		// Cleared first because every step below appends.
		clearText();

		if (time > 60 * 1000)
		{
			long hours = time / (60 * 60 * 1000);
			long minutes = time / (60 * 1000) - 60 * hours;

			if (hours > 0)
			{
				appendText((int) hours);
				appendText(" H ");
			}

			if (minutes < 10)
				appendText('0');

			appendText((int) minutes);
			appendText(" MINs");
		}
		else
		{
			long seconds = time / 1000;

			if (seconds < 10)
				appendText('0');

			appendText((int) seconds);
			appendText("SECS");
		}
	}

	public void setIconVisible(boolean visible)
	{
		mIconVisible = visible;
	}

	public void setTextEnabled(boolean enable)
	{
		mTextEnabled = enable;
	}

	public void build(UlActivity activity, UlResourceX[] resources)
	{
		UlMaterial material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_store_tab", resources));
		setMaterial(material);

		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		material.setTextureValue("ColorMap", UlResourceX.findTexture("ui_store_video", resources));
		setIconMaterial(material);

		material = UlResourceX.findShader("shader_blitex", resources).createMaterial();
		// A null product falls back to the ui_store_item_free texture instead of a coin icon.
		material.setTextureValue(
				"ColorMap",
				UlResourceX.findTexture((mInAppProduct != null) ? mInAppProduct.getCoinsIcon() : "ui_store_item_free", resources)
		);
		setImageMaterial(material);

		material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		material.setTextureValue("Map", UlResourceX.findTexture("font_gly_regular", resources));
		material.setColorValue("BrushColor", Globals.COLOR_WHITE);
		material.setColorValue("PenColor", Globals.COLOR_TEXT_PEN);
		material.setEnumValue("FillMode", "Solid");
		setLabelMaterial(material);
		// Digit grouping on the label applies to the coin count that refresh sets.
		enableLabelThousandsSeparation(true);
		setLabelAlignment(0, 0);
		setLabelFont(UlResourceX.findFontMetrics("font_met", resources));

		material = UlResourceX.findShader("shader_brush", resources).createMaterial();
		material.setTextureValue("Map", UlResourceX.findTexture("font_gly_bold", resources));
		material.setColorValue("BrushColor", Globals.COLOR_TITLE);
		material.setColorValue("PenColor", Globals.COLOR_TEXT_PEN);
		material.setEnumValue("FillMode", "Solid");
		setTextMaterial(material);
		setTextAlignment(0, 0);
		setFont(UlResourceX.findFontMetrics("font_met", resources));
	}

	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		Locale locale = activity.getLocale();

		if (mInAppProduct != null)
		{
			setText(mInAppProduct.getISOPrice(locale));
			// Price goes in the bold text line and the coin count in the grouped label, matching
			// the materials set in build.
			setLabel(mInAppProduct.getCoins());
		}
	}

	@Override
	public void update(UlActivity activity, long current, long elapsed)
	{
		super.update(activity, current, elapsed);

		if (mTextEnabled)
		{
			UlMaterial material = mText.getMaterial();
			updateMaterial(material, 1f, 0f);
		}
	}

	@Override
	protected void onPaint(UlActivity activity)
	{
		// Draw order is base, image, optional icon, then text and label on top.
		UlRenderer renderer = activity.getRenderer();

		renderer.drawQuad(mBase);
		renderer.drawQuad(mImage);

		if (mIconVisible)
			renderer.drawQuad(mIcon);

		renderer.drawText(mText);
		renderer.drawText(mLabel);
	}

	@Override
	protected void onLayoutChanged()
	{
		super.onLayoutChanged();

		final float width = getWidth();
		final float height = getHeight();

		// With height 100 and width 300: the icon is a 12.08 square at x = −150 + 20 = −130, y =
		// −31.6; the text is 19.2 high at y = −32.4; the image is 100 by 100; and the label is
		// 31.6 high at y = +32.4.
		float icon_size = height * 0.1208f;
		float icon_x = -width * 0.5f + height * 0.20f;
		float icon_y = -height * 0.316f;
		float icon_width = icon_size;
		float icon_height = icon_size;
		float text_height = height * 0.192f;
		float text_x = 0.0f;
		float text_y = -height * 0.324f;
		float image_size = height * 1.0f;
		float image_width = image_size;
		float image_height = image_size;
		float label_height = height * 0.316f;
		float label_x = 0.0f;
		float label_y = height * 0.324f;

		setIconSize(icon_width, icon_height);
		setIconPosition(icon_x, icon_y);
		setTextHeight(text_height);
		setTextPosition(text_x, text_y);
		setImageSize(image_width, image_height);
		setLabelHeight(label_height);
		setLabelPosition(label_x, label_y);
	}

}
