/*
 * Base popup: a transparent full-screen root with a textured frame holding a title, a picture, a
 * message, a confirm button and a close button. build sets materials, alignments and tags. update
 * resizes the frame and repositions every child each frame from one size value that grows during
 * the show animation. Fields are protected so other classes can reuse the controls and read the
 * current size. The confirm button gets only its tag here; its look is not set in this class.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.controls.Button;
import it.pelnonex.boaris.flying.controls.Label;
import it.pelnonex.boaris.flying.controls.LabelButton;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.application.controls.UlPanel;
import it.calleto.application.controls.UlPictureBox;
import it.calleto.graphics.UlColor;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlRect;
import it.calleto.graphics.UlShader;
import it.calleto.graphics.UlTexture;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class PopupDialog extends Dialog
{
	public static final int ACTION_CANCEL = 1;
	public static final int ACTION_OK = 2;
	
	protected UlPanel mPanelRoot = null;
	protected UlPanel mPanelFrame = null;

	protected Label mLabelTitle = null;
	protected UlPictureBox mPictureBox = null;
	protected Label mLabelMessage = null;
	protected LabelButton mButtonConfirm = null;
	protected Button mButtonClose = null;

	/**
	 * Width-to-height ratio of the frame texture, used for the frame width and the close button's
	 * x position.
	 */
	protected float mPanelFrameAspect = 1.0f;
	protected float mButtonConfirmAspect = 1.0f;
	/**
	 * Frame height computed by the latest update.
	 */
	protected float mSize = 0.0f;
	
	public PopupDialog(
		ActionListener listener)
	{
		super(listener);
		
		// A short 100 ms animation drives the frame growth in update.
		setAnimationDuration(100L);
		
		mPanelRoot = new UlPanel();
		mPanelFrame = new UlPanel();
		mButtonClose = new Button();
		mButtonConfirm = new LabelButton();
		
		mLabelTitle = new Label();
		mLabelMessage = new Label();
		mPictureBox = new UlPictureBox();
		
		mButtonClose.addEventsListener(this);
		mButtonConfirm.addEventsListener(this);

		mPanelFrame.addChild(mPictureBox);
		mPanelFrame.addChild(mLabelTitle);
		mPanelFrame.addChild(mLabelMessage);
		mPanelFrame.addChild(mButtonConfirm);
		mPanelFrame.addChild(mButtonClose);
		mPanelFrame.addChild(mButtonConfirm);
		mPanelRoot.addChild(mPanelFrame);
	}
	
	public PopupDialog()
	{
		this(null);
	}

	@Override
	public UlControl getRootControl()
	{
		return mPanelRoot;
	}
	
	public UlControl getFrameControl()
	{
		return mPanelFrame;
	}
	
	@Override
	public void build(
		UlActivity activity,
		UlResourceX[] resources)
	{
		UlRect viewport = activity.getViewport();
		
		UlShader shaderFlat = UlResourceX.findShader("shader_flat", resources);
		UlMaterial matRoot = shaderFlat.createMaterial();
		// Grey with zero alpha, so the root adds no visible tint over the screen.
		matRoot.setColorValue("Color", 0.5f, 0.5f, 0.5f, 0.0f);

		mPanelRoot.setSize(viewport.getWidth(), viewport.getHeight());
		mPanelRoot.setMaterial(matRoot);		
		
		UlTexture textureFrame = UlResourceX.findTexture("ui_panel_4", resources);
		UlShader shaderBlitex = UlResourceX.findShader("shader_blitex", resources);
		UlMaterial matFrame = shaderBlitex.createMaterial();
		matFrame.setTextureValue("ColorMap", textureFrame);

		// For example, an aspect of 1.5 makes the frame 1.5 times as wide as it is tall.
		mPanelFrameAspect = textureFrame.getAspectRatio();
		mPanelFrame.setMaterial(matFrame);

		mLabelTitle.build(2, new UlColor(1.0f, 1.0f, 1.0f), resources);
		mLabelTitle.setAlignment(0, -1);
		
		mLabelMessage.build(2, new UlColor(1.0f, 1.0f, 1.0f), resources);
		mLabelMessage.setAlignment(0, 1);
		mLabelMessage.setTextLineJustification(2);
		mLabelMessage.setTextMultiLine(true);
		
		mButtonClose.build(null, "ui_button_close", "ui_button_round", resources);
		mButtonClose.setTag(ACTION_CANCEL);
		mButtonClose.setAlignment(-1, -1);
		
		mButtonConfirm.setTag(ACTION_OK);
	}

	@Override
	public void update(
		UlActivity activity,
		UlResourceX[] resources,
		long elapsedMillis)
	{
		super.update(activity, resources, elapsedMillis);
		
		// Progress is clamped to [0, 1] and scaled by 0.8, so the interpolation parameter runs
		// from 0 to 0.8. The result blends between 0 and 0.25 and is added to the base height of
		// 1.25.
		float frameSize =
			1.25f + UlMath.slerp(0.0f, 0.25f,
			UlMath.clamp(getAnimationProgress(), 0.0f, 1.0f) * 0.8f);
		
		mSize = frameSize;
		mPanelFrame.setSize(mPanelFrameAspect * frameSize, frameSize);
		
		// Every position and size below is a multiple of frameSize, so the children grow with the
		// frame. The close button's x also uses the aspect so it follows the wider frame edge.
		mButtonClose.setPosition(frameSize * 0.53f * mPanelFrameAspect, frameSize * 0.55f);
		mButtonClose.setSize(frameSize * 0.16f, frameSize * 0.16f);
		mButtonClose.setImageSize(frameSize * 0.08f, frameSize * 0.08f);

		mButtonConfirm.setPosition(0.0f, -frameSize * 0.55f);
		
		mLabelTitle.setHeight(frameSize * 0.16f);
		mLabelTitle.setPosition(0.0f, frameSize * 0.44f);
		
		mPictureBox.setSize(frameSize * 0.44f, frameSize * 0.44f);
		
		mLabelMessage.setHeight(frameSize * 0.2f);
		mLabelMessage.setPosition(0.0f, -frameSize * 0.4f);
	}
	
	@Override
	public void onClick(
		UlActivity activity, UlControl control)
	{
		// Works the same way as the other dialogs: only tagged controls, cancel and confirm, fire
		// an action.
		Object object = control.getTag();
		
		if (object != null)
		{
			int action = ((Integer)object).intValue();
			fireAction(activity, action);
		}
	}
}
