package lorlara.tresos.rte2.model.datatypes;

/**
 * ApplicationArrayElement is an element of an
 * {@link ApplicationRecordDataType}
 * 
 * It holds all information needed to create an ApplicationDataType for an
 * Array-Data-Element inside of an {@link ApplicationRecordDataType}
 */
public class ApplicationArrayElement
    extends AbstractApplicationRecordSubElement
{

    /***************************************************************************
     * Fields
     **************************************************************************/
    /**
     * {@link AbstractApplicationDataType} for array data elements
     */
    private final ArrayApplicationDataType m_dataType;

    /***************************************************************************
     * Constructors
     **************************************************************************/
    /**
     * Simple property setter
     * 
     * @param name
     *        the name of the ApplicationArrayElement
     * @param dataType
     *        the data type for the ApplicationArrayElement
     * @param optional
     *        flag indicating if the record element is optional
     */
    public ApplicationArrayElement(String name,
        ArrayApplicationDataType dataType,
        boolean optional)
    {
        // Name and optional flag are kept by the base class; only the array type is held here.
        super(name, optional);

        // set parameters
        m_dataType = dataType;
    }

    @Override
    public ArrayApplicationDataType getDataType()
    {
        // The narrowed return type lets callers use the array type without a cast.
        return m_dataType;
    }
}
