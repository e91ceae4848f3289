package lorlara.tresos.rte2.model.datatypes;

/**
 * ApplicationRecordElement is an element of an
 * {@link ApplicationRecordDataType}.
 *
 * It holds all information needed to create an ApplicationDataType for a
 * record element inside of an ApplicationRecordDataType
 */
public class ApplicationRecordElement
    extends AbstractApplicationRecordSubElement
{
    /**
     * {@link AbstractApplicationDataType} for record data elements
     */
    private final RecordApplicationDataType m_dataType;

    /**
     * constructor
     * 
     * @param name
     *        record element name
     * @param dataType
     *        application datatype
     * @param optional
     *        whether datatype is optional
     */
    public ApplicationRecordElement(
        String name,
        RecordApplicationDataType dataType,
        boolean optional)
    {
        // Name and optional flag are kept by the base class.
        super(name, optional);

        // set parameters
        m_dataType = dataType;
    }

    @Override
    public RecordApplicationDataType getDataType()
    {
        // Returns the nested record type, narrowed from the base type.
        return m_dataType;
    }
}
