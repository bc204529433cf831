/*
 * Pairs a name with an int value, both fixed at construction.
 */
package it.calleto.graphics;

public class UlEnumConstant
{
	private final String mName;
	private final int mValue;

	public UlEnumConstant(String name, int value)
	{
		mName = name;
		mValue = value;
	}

	public String getName()
	{
		return mName;
	}

	public int getValue()
	{
		return mValue;
	}
}
