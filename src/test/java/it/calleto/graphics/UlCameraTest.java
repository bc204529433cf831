/*
 * Checks UlCamera's view-projection matrix and its inverse against matrices built by hand with
 * UlMath.
 */
package it.calleto.graphics;

import static org.junit.Assert.assertArrayEquals;

import it.calleto.base.UlObject;
import it.calleto.math.UlMath;
import it.calleto.math.UlMatrix4x4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UlCameraTest {
	@Test
	public void viewProjectionIsProjectionTimesInverseWorldTransform() {
		UlMath math = new UlMath();
		UlObject parent = new UlCamera();
		parent.setTransform(new UlMatrix4x4().setTranslate(1, 0, 0));
		// The world transform composes the parent and child translations: (1, 0, 0) plus (2, -3,
		// 0) gives (3, -3, 0), so the view is translate(-3, 3, 0).
		UlCamera camera = new UlCamera(parent);
		camera.setTransform(new UlMatrix4x4().setTranslate(2, -3, 0));
		// Expected to equal setOrtho(-4, 4, -2, 2, 0, 1), a box centred on the origin.
		camera.setOrtho(8, 4, 0, 1);

		UlMatrix4x4 expected = math.multiply(new UlMatrix4x4(), new UlMatrix4x4().setOrtho(-4, 4, -2, 2, 0, 1), new UlMatrix4x4().setTranslate(-3, 3, 0));
		assertArrayEquals(expected.toArray(), camera.getViewProjectionMatrix(new UlMatrix4x4()).toArray(), 1e-6f);

		UlMatrix4x4 inverse = math.invert(new UlMatrix4x4(), expected);
		// A looser tolerance than above, since inverting adds rounding.
		assertArrayEquals(inverse.toArray(), camera.getInverseViewProjectionMatrix(new UlMatrix4x4()).toArray(), 1e-5f);
	}
}
