package app.utils;

/**
 * A three-part version number, such as 4.2.1 of a MongoDB tool.
 */
public class Version implements Comparable<Version>
{
	public final Integer first;
	public final Integer second;
	public final Integer third;
	/**
	 * The third part under the name the tool panels use.
	 */
	public final Integer patch;

	public Version(Integer first, Integer second, Integer third)
	{
		this.first = first;
		this.second = second;
		this.third = third;
		this.patch = third;
	}

	/**
	 * Negative, zero or positive as this version is lower than, equal to or higher than the other.
	 */
	public int compareVersion(Version other)
	{
		int c = Integer.compare(first, other.first);
		if (c == 0)
			c = Integer.compare(second, other.second);
		if (c == 0)
			c = Integer.compare(third, other.third);
		return c;
	}

	@Override
	public int compareTo(Version other)
	{
		return compareVersion(other);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Version && compareVersion((Version) o) == 0;
	}

	@Override
	public int hashCode()
	{
		return (first * 31 + second) * 31 + third;
	}

	@Override
	public String toString()
	{
		return first + "." + second + "." + third;
	}
}
