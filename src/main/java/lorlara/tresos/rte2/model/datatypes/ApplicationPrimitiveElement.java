package lorlara.tresos.rte2.model.datatypes;

/**
 * ApplicationPrimitiveElement is an element of an
 * {@link ApplicationRecordDataType}.
 *
 * It holds all information needed to create an Application Data Type for a
 * primitive data element inside of an {@link ApplicationRecordDataType}
 */
public class ApplicationPrimitiveElement
    extends AbstractApplicationRecordSubElement
{
    /**
     * {@link AbstractApplicationDataType} for primitive data elements
     */
    private final PrimitiveApplicationDataType m_dataType;

    /**
     * Simple property setter
     * 
     * @param name
     *        the name of the ApplicationPrimitiveElement
     * @param dataType
     *        the data type for the ApplicationPrimitiveElement
     * @param optional
     *        flag indicating whether the ApplicationPrimitiveElement is
     *        optional
     */
    public ApplicationPrimitiveElement(
        final String name,
        final PrimitiveApplicationDataType dataType,
        final boolean optional)
    {
        // Name and optional flag are kept by the base class; dataType is stored as given,
        // including null.
        super(name, optional);

        // set parameters
        m_dataType = dataType;
    }

    @Override
    public PrimitiveApplicationDataType getDataType()
    {
        // The narrowed return type avoids casts for primitive elements.
        return m_dataType;
    }
}
