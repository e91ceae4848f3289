/*
 * Models one mode disabling dependency, which links a set of mode declaration instances to the
 * providing mode group. Its identity is a number drawn from the intermediate model at
 * construction. That number is split into a segment index and a single-bit mask, so that
 * subclasses can address one bit in an array of words when they generate enable, disable and
 * is-set calls. Each added mode declaration is told about this dependency, so the link is kept in
 * both directions. The static condition builder merges the is-set calls of several dependencies
 * into one guard expression.
 */
package lorlara.tresos.rte2.model.api.mode;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.rte2.cobjects.values.ICBoolean;
import lorlara.tresos.rte2.cobjects.values.ICPrimitive;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.helpers.methods.ModelHelpers;
import lorlara.tresos.rte2.jaxb.AbstractUUID;
import lorlara.tresos.rte2.model.ICallingContext;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.swcbswinstance.Partition;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractModeDisablingDependency extends lorlara.tresos.rte2.jaxb.AbstractUUID
{

    
    /**
     * Distinct per instance because it comes from the model's counter at construction; it is also
     * the text that toString returns.
     */
    private final long m_id;

    
    /**
     * Insertion-ordered set, so a duplicate in the constructor argument is stored once and
     * iteration follows the given order.
     */
    private final Set<ModeDeclarationInstance> m_modeDeclarations = new LinkedHashSet<ModeDeclarationInstance>();

    
    private final Partition m_partition;

    
    private final AbstractPModeDeclarationGroupInstance m_pmdgi;

    
    public AbstractModeDisablingDependency(final Partition mddPartition,
            final AbstractPModeDeclarationGroupInstance provideMdgi,
            final Set<ModeDeclarationInstance> modeDeclarations)
    {
        m_partition = mddPartition;
        m_pmdgi = provideMdgi;
        m_id = IntermediateModel.getInstance().getNextModeDisablingDependencyId();
        modeDeclarations.forEach(mode -> addModeDeclaration(mode));
    }

    
    public AbstractPModeDeclarationGroupInstance getPModeDeclarationGroupInstance()
    {
        return m_pmdgi;
    }

    
    /**
     * Index of the word that holds this dependency's bit; if getMaxBitsInteger returned 32, id 70
     * would give segment 2.
     */
    protected CPrimitiveValue getSegmentIndex()
    {
        return CPrimitiveValue.signedValue(getId()
                / ModelHelpers.getMaxBitsInteger());
    }

    
    /**
     * Mask selecting the bit within that word; with 32 bits per word, id 70 gives 1 << 6, emitted
     * as the hex value 0x40.
     */
    protected CPrimitiveValue getOffset()
    {
        return CPrimitiveValue.unsignedHexValue(1L << ((int)(getId() % ModelHelpers
                .getMaxBitsInteger())));
    }

    
    protected ModeDisablingDependencyType getModeDisablingDependencyType()
    {
        return IntermediateModel.getInstance().getModeDisablingDependencyType();
    }

    
    public long getId()
    {
        return m_id;
    }

    
    public Set<ModeDeclarationInstance> getModeDeclarations()
    {
        return Collections.unmodifiableSet(m_modeDeclarations);
    }

    
    /**
     * A null declaration fails the assertion before anything is stored or linked back.
     */
    private final void addModeDeclaration(final ModeDeclarationInstance modeDeclaration)
    {
        Assert.assertNotNull("ModeDeclarationInstance", modeDeclaration);
        m_modeDeclarations.add(modeDeclaration);
        modeDeclaration.addModeDisablingDependency(this);
    }

    
    public Partition getPartition()
    {
        return m_partition;
    }

    
    public final Partition getModeProviderPartition()
    {
        return m_pmdgi.getPartition();
    }

    
    public abstract ICValue generateEnableModeDisablingDepCall(final ICallingContext context,
            final ICValue modeToRelease);

    public abstract ICValue generateDisableModeDisablingDepCall(final ICallingContext context,
            final ICValue blockMode);

    public abstract ICPrimitive generateIsModeDisablingDepSetCall(final ICallingContext context);

    public abstract void addIsSetModeDisablingDependency(final Partition partition);

    
    
    /**
     * Returns the negation of the OR over every dependency's is-set call, for example !(a || b)
     * for two, so the condition holds only when none is set; an empty set yields null rather than
     * a constant.
     */
    public static ICBoolean generateModeDisablingDependCondition(final ICallingContext context,
            final Set<AbstractModeDisablingDependency> mdds)
    {
        ICBoolean mddCondition = null;
        if (mdds.size() > 0)
        {
            for (AbstractModeDisablingDependency mdd : mdds)
            {
                final ICBoolean isModDisDepSet = mdd.generateIsModeDisablingDepSetCall(context);
                mddCondition = (mddCondition == null) ? isModDisDepSet : mddCondition
                        .logicalOr(isModDisDepSet);
            }
            mddCondition = mddCondition.logicalNot();
        }

        return mddCondition;
    }

    
    @Override
    public String toString()
    {
        return Long.toString(getId());
    }
}
// EOF
