/*
 * Models one parameter-access API function of a software component instance: it binds to a local
 * parameter data instance and produces C mappings for access to that parameter. Whether the
 * function is internal decides the rest. An internal function gets a calprm entry in the component
 * data structure, holding a function pointer that the mapping calls. Otherwise the mapping calls
 * the target function, or, when the function is elided, reads the parameter buffer variable
 * directly. allocateSectionEntry must run before allocateSectionEntryInit, because the init step
 * looks up the entry that the first step stored.
 */
package lorlara.tresos.rte2.model.api.cdata;

import lorlara.tresos.lib2.api.internal.Assert;
import lorlara.tresos.rte2.cobjects.Arguments;
import lorlara.tresos.rte2.cobjects.CFunctionPointer;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.ICAddress;
import lorlara.tresos.rte2.cobjects.values.ICValue;
import lorlara.tresos.rte2.model.api.AbstractExplicitAPIFunction;
import lorlara.tresos.rte2.model.cds.ComponentDataStructure;
import lorlara.tresos.rte2.model.cds.ComponentDataStructureInstance;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.LocalParameterDataInstance;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;

@SuppressWarnings("checkstyle:DesignForExtension")
public class CDataAPIFunction
extends AbstractExplicitAPIFunction {

    /**
     * The parameter instance this function reads. It is fixed at construction and is never null,
     * which the constructor asserts.
     */
    @XmlElement(name = "parameterDataInstanceRef")
    @XmlIDREF
    private final LocalParameterDataInstance m_prmDataInstance;


    public CDataAPIFunction(AtomicSoftwareComponentInstance swci, String name, LocalParameterDataInstance prmDataInstance) {
        super(swci, name);
        Assert.assertNotNull("prmDataInstance", prmDataInstance);
        m_prmDataInstance = prmDataInstance;
        // Registers the back-reference, so that the parameter instance can find its API function.
        m_prmDataInstance.setCDataAPIFunction(this);
    }

    /**
     * @return true if the underlying parameter data instance is shared.
     */
    public boolean isShared() {
        return getPrmDataInstance().isShared();
    }

    public LocalParameterDataInstance getPrmDataInstance() {
        return m_prmDataInstance;
    }

    @Override
    public void allocateOsObjects() {
        // no OS objects required
    }

    @Override
    public String getAPIName() {
        return "CData";
    }

    @Override
    public boolean isInternal() {
        // A shared parameter instance is never internal, even when the inherited check says it is.
        return super.isInternal() && !isShared();
    }
    
    @Override
    public Arguments getInternalArguments() {
        return new Arguments();
    }
    
    @Override
    protected boolean isElided() {
        // Elision only applies to non-internal functions, because internal ones must go through
        // the section-entry function pointer.
        if (isFunctionElisionActive() && !isInternal()) {
            return true;
        }
        return false;
    }
    
    @Override
    protected String getInternalFunctionName() {
        // Internal names use the instance name and non-internal names use the component type name.
        // For example, instance "SwcA" and parameter "P1" give "Rte_CData_SwcA_P1".
        if (isInternal()) {
            return "Rte_" + getAPIName() + "_" + getSwciName() + "_" + getPrmDataInstance().getName();            
        }
        return "Rte_" + getAPIName() + "_" + getComponentTypeName() + "_" + getPrmDataInstance().getName();
    }
    
    @Override
    protected String getTraceHookPrefix() {
        return "Rte_" + getAPIName() + "Hook_" + getComponentTypeName() + "_" + getPrmDataInstance().getName();
    }


    @Override
    protected AbstractImplementationDataType getReturnType(boolean isPtr2ArrayType) {
        return getPrmDataInstance().getReturnType(isPtr2ArrayType);
    }

    @Override
    protected ICValue getMapping(boolean usePtr2ArrayType, Arguments macroArguments, CFunctionPrototype<ICValue> targetFunction) {
        // A pointer-to-array mapping is only produced for multiply instantiated components whose
        // parameter type is an array. Otherwise null is returned.
        if (usePtr2ArrayType && !(isSupportsMultipleInstantiation() && m_prmDataInstance.getImplementationDataType().isArrayType())) {
            return null;
        }
        if (isInternal()) {
            // Looks up the function-pointer element that allocateSectionEntry created under the
            // section entry name in the instance handle, and calls it with the macro's C
            // variables.
            ICValue mapping = ((CFunctionPointer)getInstanceHandle(macroArguments).getElement(getSectionEntryName())).call(macroArguments.getCVariables());
            if (usePtr2ArrayType && m_prmDataInstance.getImplementationDataType().isArrayType()) {
                // The call yields an address. For pointer-to-array access it is recast to a
                // pointer to the parameter's array type.
                mapping = ((ICAddress)mapping).castTo(new PointerImplementationDataType(m_prmDataInstance.getImplementationDataType(), true));
            }
            return mapping;
        }
        return targetFunction.call(macroArguments.getCVariables());
    }
    
    private ICValue getCommonAPIImplementation(boolean usePtr2ArrayType) {
        return getPrmDataInstance().getActualParameterBufferVariable(usePtr2ArrayType, true);
    }

    @Override
    protected ICValue getElidedMapping(boolean usePtr2ArrayType, Arguments macroArguments) {
        // Because && binds tighter, this returns null when the function is not elided, or when
        // pointer-to-array access is requested for a non-array type.
        if (!isElided() || usePtr2ArrayType && !m_prmDataInstance.getImplementationDataType().isArrayType()) {
            return null;
        }
        return getCommonAPIImplementation(usePtr2ArrayType);
    }

    @Override
    public void allocateSectionEntry() {
        if (isInternal()) {
            ComponentDataStructure cds = getAtomicSoftwareComponentInstance().getComponentDataStructure();
            Assert.assertNotNull("cds", cds);
            // m_cdsEntry is kept for allocateSectionEntryInit, which reads its name.
            m_cdsEntry = cds.addCalprmSectionEntry(this, getSectionEntryName());
        }
    }
    
    @Override
    public void allocateSectionEntryInit() {
        if (isInternal()) {
            ComponentDataStructureInstance instance = getAtomicSoftwareComponentInstance().getComponentDataStructureInstance();
            // This relies on m_cdsEntry having been set by allocateSectionEntry for the same
            // internal function.
            CVariable cdsInstanceEntry = instance.getElement(m_cdsEntry.getName());
            // Initialises the instance's entry with the address of a function pointer typed after
            // the internal function prototype. This address is what getMapping later calls.
            cdsInstanceEntry.setInitValue(new CFunctionPointer(getInternalFunctionPrototype().getPointerDataType()).getAddress(true));
        }
    }

    private String getSectionEntryName() {
        // For example, parameter "P1" gives "CData_P1". The same name is used to create,
        // initialise and look up the entry.
        return getAPIName() + "_" + getPrmDataInstance().getName();
    }
   
    @Override
    protected void generateCFunctionImplementation() {
        // The generated body returns the parameter buffer variable, without pointer-to-array
        // access.
        function.setReturn(getCommonAPIImplementation(false));
    }

    @Override
    public int getDetServiceId() {
        return 0x1F;
    }
}
