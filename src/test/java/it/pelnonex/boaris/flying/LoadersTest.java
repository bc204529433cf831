package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import it.pelnonex.boaris.flying.game.Location;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlPropertiesCollection;
import it.calleto.graphics.UlShader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers="land")
public class LoadersTest
{
	@Test
	public void shaderMaterialPropertiesReachTheMaterialWithTheirDefaults()
	{
		UlShader shader=new UlShader(RuntimeEnvironment.getApplication(),"shader_brush");
		UlMaterial material=shader.createMaterial();
		UlPropertiesCollection properties=material.getCollection(shader);
		assertEquals(0,properties.get("FillMode").getEnumValue());
		material.setEnumValue("FillMode","Gradient");
		assertEquals(1,properties.get("FillMode").getEnumValue());
		assertEquals(0.0f,properties.get("PenColor").getColorValue().toArray()[0],0.0f);
		assertEquals(1.0f,properties.get("Alpha").getFloatValue(0),0.0f);
		assertEquals(9,properties.getCount());
	}

	@Test
	public void everyLocationScriptLoadsItsStarsAndTextures()
	{
		GameHost host=new GameHost();
		host.shown("mDialogHome");
		for (int id=0;id<Globals.getLocationsCount();id++)
		{
			Location location=new Location(null,GameHost.field(host.main(),"mCamera"));
			location.load(host.activity,GameHost.field(host.main(),"mGlobals"),id);
			String name=Globals.getLocationName(id);
			assertEquals(name,3,((List<?>)GameHost.field(location,"mStars")).size());
			assertTrue(name,location.getResourceX().containsResource("loc_"+name+"_sky"));
			assertTrue(name,location.getResourceX().containsResource("loc_"+name+"_hills"));
			assertTrue(name,((List<?>)GameHost.field(location,"mParallaxes")).size()>=3);
		}
	}
}
