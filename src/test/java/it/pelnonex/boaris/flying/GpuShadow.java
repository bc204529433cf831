package it.pelnonex.boaris.flying;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * The phone's GPU driver as far as the engine asks it: Robolectric's GLES20 answers location 0 for every
 * attribute, where a driver answers -1 for those that the program's shaders do not declare.
 */
@Implements(GLES20.class)
public class GpuShadow extends ShadowGLES20
{
	/**
	 * Keyed by GL shader name; a second glShaderSource for the same shader replaces its text.
	 */
	private static final Map<Integer,String> sSources=new HashMap<>();
	private static final Map<Integer,List<Integer>> sAttached=new HashMap<>();

	@Implementation
	protected static void glShaderSource(int shader,String source)
	{
		sSources.put(shader,source);
	}

	@Implementation
	protected static void glAttachShader(int program,int shader)
	{
		sAttached.computeIfAbsent(program,p->new ArrayList<>()).add(shader);
	}

	@Implementation
	protected static int glGetAttribLocation(int program,String name)
	{
		// Only the form "attribute <type> <name>;" counts; a hit always answers 0, never a real
		// slot number.
		Pattern declaration=Pattern.compile("attribute\\s+\\w+\\s+"+name+"\\s*;");
		List<Integer> shaders=sAttached.getOrDefault(program,new ArrayList<>());
		for (int shader:shaders)
			if (declaration.matcher(sSources.getOrDefault(shader,"")).find())
				return 0;
		// Also -1 for a program with nothing attached, or a shader whose source was never set.
		return -1;
	}
}
