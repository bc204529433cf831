/*
 * Robolectric tests for asset loaders: shader material defaults, every location's script and
 * textures, and the WAVE reader on two hand-built byte streams.
 */
package it.pelnonex.boaris.flying;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import it.pelnonex.boaris.flying.game.Location;
import it.calleto.graphics.UlMaterial;
import it.calleto.graphics.UlPropertiesCollection;
import it.calleto.graphics.UlShader;
import it.calleto.sound.UlSound;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
		// Setting the enum by name moves the index from 0 to 1, seen through the collection
		// fetched before the change.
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
		// Each id from 0 to getLocationsCount()-1 loads into a fresh Location, and the location
		// name is the failure message.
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

	@Test
	public void aWaveWithAnInfoListBeforeItsSamplesLoadsThem()
	{
		// 60 bytes: RIFF size 52 is 60 minus the 8-byte header; fmt is mono 16-bit PCM at 22050
		// Hz, byte rate 22050*1*2=44100.
		ByteBuffer wave=ByteBuffer.allocate(60).order(ByteOrder.LITTLE_ENDIAN);
		wave.put("RIFF".getBytes()).putInt(52).put("WAVEfmt ".getBytes()).putInt(16);
		wave.putShort((short)1).putShort((short)1).putInt(22050).putInt(44100).putShort((short)2).putShort((short)16);
		// A LIST chunk whose 4-byte body is INFO sits before data and must be skipped.
		wave.put("LIST".getBytes()).putInt(4).put("INFO".getBytes());
		wave.put("data".getBytes()).putInt(4).put(new byte[]{1,2,3,4});
		UlSound sound=new UlSound(new ByteArrayInputStream(wave.array()));
		assertEquals(4,sound.getSize());
		assertArrayEquals(new byte[]{1,2,3,4},sound.asByteArray());
	}

	@Test
	public void aWaveCutShortOfItsSamplesIsRefused()
	{
		// 48 bytes: stereo 8-bit PCM at 44100 Hz, byte rate 44100*2*1=88200.
		ByteBuffer wave=ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
		wave.put("RIFF".getBytes()).putInt(44).put("WAVEfmt ".getBytes()).putInt(16);
		wave.putShort((short)1).putShort((short)2).putInt(44100).putInt(88200).putShort((short)2).putShort((short)8);
		// data declares 8 bytes but the stream ends after 4, which must throw.
		wave.put("data".getBytes()).putInt(8).put(new byte[]{1,2,3,4});
		assertThrows(IllegalArgumentException.class,()->new UlSound(new ByteArrayInputStream(wave.array())));
	}
}
