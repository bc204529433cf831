/*
 * Slides an EquipmentPanel in from the right edge of the screen as the dialog's only root control.
 * The panel's purchase and equip events are forwarded to the dialog's ActionListener, with the
 * chosen Equipment as the parameter. The panel is created in the constructor, then sized and
 * anchored in build. Each frame, update repositions it from the base class's animation progress.
 */
package it.pelnonex.boaris.flying.dialog;

import it.pelnonex.boaris.flying.Globals;
import it.pelnonex.boaris.flying.controls.EquipmentPanel;
import it.pelnonex.boaris.flying.game.Equipment;
import it.calleto.application.UlActivity;
import it.calleto.application.controls.UlControl;
import it.calleto.graphics.UlRect;
import it.calleto.math.UlMath;
import it.calleto.resource.UlResourceX;

public class EquipmentDialog extends Dialog
{
	/**
	 * Action codes passed to fireAction together with the Equipment involved.
	 */
	public static final int ACTION_PURCHASE = 3;
	public static final int ACTION_EQUIP = 4;
	
	private Globals mGlobals;
	private EquipmentPanel mPanelEquipment;
	private EquipmentPanel.EquipmentEventsListener mEquipmentEventsListener;
	
	
	public EquipmentDialog(int equipmentType, Globals globals, ActionListener actionListener)
	{
		super(actionListener);
		// Measured in the units of the timestamps given to update.
		setAnimationDuration(400);
		mGlobals = globals;
		mPanelEquipment = new EquipmentPanel(mGlobals, equipmentType);
		mEquipmentEventsListener = new EquipmentPanel.EquipmentEventsListener()
		{
			@Override
			public void onPurchase(UlActivity activity, EquipmentPanel equipmentPanel, Equipment equipment)
			{
				fireAction(activity, ACTION_PURCHASE, equipment);
			}
			
			@Override
			public void onEquip(UlActivity activity, EquipmentPanel equipmentPanel, Equipment equipment)
			{
				fireAction(activity, ACTION_EQUIP, equipment);
			}
		};
		mPanelEquipment.setEquipmentEventsListener(mEquipmentEventsListener);
	}
	
	@Override
	public UlControl getRootControl()
	{
		return mPanelEquipment;
	}
	
	@Override
	public void build(UlActivity activity, UlResourceX[] resources)
	{
		UlRect viewport;
		
		
		super.build(activity, resources);
		viewport = activity.getViewport();
		mPanelEquipment.build(activity, resources);
		// The panel is square, 80% of the viewport height on each side, and placed at the
		// viewport's bottom-right corner.
		mPanelEquipment.setSize(viewport.getHeight() * 0.8f, viewport.getHeight() * 0.8f);
		mPanelEquipment.setAlignment(-1, 1);
		mPanelEquipment.setPosition(viewport.getRight(), viewport.getBottom());
	}
	
	@Override
	public void update(UlActivity activity, UlResourceX[] resources, long timestamp)
	{
		UlRect viewport;
		float deltaX;
		
		
		super.update(activity, resources, timestamp);
		viewport = activity.getViewport();
		// Progress is scaled by 1.25, so the slide finishes at progress 0.8. For example, progress
		// 0.4 gives 0.5, which shifts the panel right by half its width; at 0 it is shifted by its
		// full width.
		deltaX = (1.0f - UlMath.clamp(getAnimationProgress() * 1.25f, 0.0f, 1.0f))	* mPanelEquipment.getWidth();
		mPanelEquipment.setPosition(viewport.getRight() + deltaX, viewport.getBottom());
	}
	
	@Override
	public void refresh(UlActivity activity, UlResourceX[] resources)
	{
		super.refresh(activity, resources);
		mPanelEquipment.refresh(activity, resources);
	}
	
	public void setEquipmentId(UlActivity activity, int id)
	{
		// Delegates to the panel, which keeps the equipment state that the getters below read
		// back.
		mPanelEquipment.setEquipmentId(activity, id);
	}
	
	public int getEquipmentType()
	{
		return mPanelEquipment.getEquipmentType();
	}
	
	public int getEquipmentId()
	{
		return mPanelEquipment.getEquipmentId();
	}
}
