package lorlara.tresos.rte2.preprocessor;

import lorlara.tresos.lib2.api.internal.Assert;

/**
 * A generated C name, possibly shortened (e.g. to an MD5 name), together with the original name it
 * stands for; the original name goes into a comment next to the variable.
 */
public class ShortenedName
{
    private final String m_shortenedName;
    private final String m_originalName;

    public ShortenedName(String shortenedName, String originalName)
    {
        // Only the shortened name is required, since toString returns it; the original name may be
        // null.
        Assert.assertNotNull("shortenedName", shortenedName);
        m_shortenedName = shortenedName;
        m_originalName = originalName;
    }

    /**
     * The name used in the generated code.
     */
    public String getShortenedName()
    {
        return m_shortenedName;
    }

    /**
     * The unshortened name, prefix included.
     */
    public String getOriginalName()
    {
        return m_originalName;
    }

    @Override
    public String toString()
    {
        // Concatenating this object writes the generated name, not the original one.
        return m_shortenedName;
    }
}
