/*
 * Holds the current-mode variable of a provided mode group in the provider's partition,
 * initialised to the group's mode transition define. The shortened name becomes the variable name,
 * while the original name is kept as the variable's comment. The group's settings decide whether
 * the buffer is RTE or SchM, whether startup initialisation is skipped, and whether an init
 * variable exists at all.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.AbstractBuffer;
import lorlara.tresos.rte2.model.RteInitializationStrategy;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.preprocessor.ShortenedName;

public class ModeBuffer extends AbstractBuffer
{

    private final AbstractPModeDeclarationGroupInstance m_PModeDeclarationGroupInstance;

    public ModeBuffer(final AbstractPModeDeclarationGroupInstance pmdgi, final ShortenedName name)
    {
        // The public constructor derives the type and initial value from the group; the protected
        // one lets subclasses supply both.
        this(pmdgi.getDatatype(), pmdgi, name, pmdgi.getInternalModeDeclarationDefineSet()
                .getModeTransitionDefine());
    }

    protected ModeBuffer(final AbstractImplementationDataType type,
            final AbstractPModeDeclarationGroupInstance pmdgi, final ShortenedName name,
            final ICValue initValue)
    {
        super(name.getShortenedName(), type, null, pmdgi.getPartition());
        setInitValue(initValue);
        m_PModeDeclarationGroupInstance = pmdgi;
        getVariable().setComment(name.getOriginalName());
    }

    public AbstractPModeDeclarationGroupInstance getPModeDeclarationGroupInstance()
    {
        return m_PModeDeclarationGroupInstance;
    }

    public CPrimitiveVariable getCurrentMode()
    {
        return (CPrimitiveVariable)getVariable();
    }

    /**
     * {@inheritDoc}
     * <p>
     * {@link ModeBuffer} returns always {@code false}.
     */
    @Override
    protected boolean isVariableDataPrototype()
    {
        return false;
    }

    @Override
    public BufferType getBufferType()
    {
        // Only RTE provider groups give RTE; every other provider kind, including the basic
        // software one, gives SCHM.
        return m_PModeDeclarationGroupInstance instanceof RtePModeDeclarationGroupInstance
                ? BufferType.RTE
                : BufferType.SCHM;
    }

    @Override
    protected RteInitializationStrategy getDefaultRteInitializationStrategy()
    {       
        // When the init runnable can initialise the buffer in batch, no RTE initialisation
        // strategy is applied.
        if(m_PModeDeclarationGroupInstance.isInitRunnableBatchInitializable())
        {
            return RteInitializationStrategy.RTE_INITIALIZATION_STRATEGY_NONE;
        }
        return super.getDefaultRteInitializationStrategy();
    }


    @Override
    public CVariable getInitVariable()
    {
        // Returns the inherited init variable only for an enhanced mode API, a requested
        // intra-partition enhanced API, a connection that is not purely intra-partition, or a mode
        // switch event in this partition; otherwise it returns null.
        CVariable initVar = null;
        if(m_PModeDeclarationGroupInstance.isEnhancedModeApi() 
                || m_PModeDeclarationGroupInstance.isIntraPartitionEnhancedModeAPIRequested()
                || ! m_PModeDeclarationGroupInstance.isConnectedIntraPartition()                 
                || m_PModeDeclarationGroupInstance.isModeSwitchEventDefined(getPartition()))
        {        	
            initVar = super.getInitVariable();
        }
        return initVar;
    }
}
