package lorlara.tresos.rte2.ecuc;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.model.api.exclusivearea.ExclusiveArea;
import lorlara.tresos.rte2.model.swcbswinstance.bsw.BswModuleInstance;
import lorlara.tresos.rte2.model.swcbswinstance.components.AtomicSoftwareComponentInstance;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;

import eb.tresos.swcutils.helpers.GeneralHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Only the implementation mechanism is bound for XML output; the OS resource or spinlock reference
 * is not serialized.
 */
@XmlAccessorType( XmlAccessType.NONE )
public class ExclusiveAreaImplContainer
{
    @XmlElement(name="exclusiveAreaImplMechanism")
    public final EcuCDataModelAccessor.EaImplMechanism eaImplMechanism;
    /**
     * Holds the OS resource reference for OS_RESOURCE or the spinlock reference for OS_SPINLOCK;
     * stays null for any other mechanism or when nothing was configured.
     */
    public final DCtxt osResourceSpinlockRef;

    private ExclusiveAreaImplContainer(EcuCDataModelAccessor.EaImplMechanism eaImplMechanism, DCtxt osResourceSpinlockRef)
    {
        this.eaImplMechanism = eaImplMechanism;
        this.osResourceSpinlockRef= osResourceSpinlockRef;
    }

    /**
     * Creates a container with the information about the exclusive area about the given swcInstance.
     * @param ecucAccessor ECU Configuration Accessor for access to Ecu Config
     * @param ea Exclusive Area for which the container should be created
     * @param swci Software Component Instance containing the exclusive area
     * @param status Problems found during the analysis are added to this status
     * @return Container for the information about the exclusive area implementation
     */
    public static ExclusiveAreaImplContainer newInstance(EcuCDataModelAccessor ecucAccessor, ExclusiveArea ea, AtomicSoftwareComponentInstance swci, APIOperationStatus status)
    {
        // The XPath prefix is left with an open predicate; the private overload closes it with the
        // quoted exclusive area path. SWC instances have no spinlock parameter, so null disables
        // the OS_SPINLOCK branch.
        return newInstance(ea,
                Collections.unmodifiableList(ecucAccessor.rte.getSoftwareComponentInstances(swci.getSoftwareComponentInstanceRef())),
                "RteExclusiveAreaImplementation/*[RteExclusiveAreaRef", "RteExclusiveAreaOsResourceRef", null,
                status);
    }

    /**
     * Creates a container with the information about the exclusive area about the given BSW module instance.
     * @param ecucAccessor ECU Configuration Accessor for access to Ecu Config
     * @param ea Exclusive Area for which the container should be created
     * @param bswmi BSW Module Instance containing the exclusive area
     * @param status Problems found during the analysis are added to this status
     * @return Container for the information about the exclusive area implementation
     */
    public static ExclusiveAreaImplContainer newInstance(EcuCDataModelAccessor ecucAccessor, ExclusiveArea ea, BswModuleInstance bswmi, APIOperationStatus status)
    {
        // A missing BSW module instance yields an empty collection, so the result then carries the
        // mechanism parsed from an empty string and a null reference.
        return newInstance(ea,
                GeneralHelpers.nullSafeSingleton(ecucAccessor.schM.getBswModuleInstance(bswmi.getImplementationRef())),
                "RteBswExclusiveAreaImpl/*[RteBswExclusiveAreaRef", "RteBswExclusiveAreaOsResourceRef",
                "RteBswExclusiveAreaOsSpinlockRef",
                status);
    }

    /**
     * Takes the first instance context that configures this exclusive area and stops there; every
     * instance checked before it that lacks a configuration adds an UNCONFIGURED_EXCLUSIVE_AREA
     * status.
     */
    private static ExclusiveAreaImplContainer newInstance(ExclusiveArea ea, Collection<DCtxt> swcBswInstanceDCtxts,
            String exclusiveAreaImplsXPath, String osResourceRefParam, String osSpinlockRefParam, APIOperationStatus status)
    {
        String eaASPath = DataModelAccess.getASPath(ea.getExclusiveArea());

        // Stays empty when no instance configures the area, and is then passed to
        // EaImplMechanism.parse as is.
        String configuredEAImplMechanism = "";
        DCtxt osResourceSpinlockRef = null;

        iterateContexts: for (DCtxt swcBswInst : swcBswInstanceDCtxts)
        {
            // For a path "/A/B", the XPath becomes the prefix followed by "='" + the prefixed path
            // + "']", closing the predicate opened by the caller.
            List<DCtxt> exclusiveAreaImpls = swcBswInst.xpath.getAll(exclusiveAreaImplsXPath + "='" + EcuCDataModelAccessor.addASPathPrefix(eaASPath) + "']");
            if (exclusiveAreaImpls.size() > 0)
            {
                // Only the first matching implementation is used; any further duplicates for the
                // same exclusive area are ignored.
                DCtxt exclusiveAreaImpl = exclusiveAreaImpls.iterator().next();

                configuredEAImplMechanism = exclusiveAreaImpl.get("RteExclusiveAreaImplMechanism").var.getValue();

                if ("OS_RESOURCE".equals(configuredEAImplMechanism))
                {
                    osResourceSpinlockRef = EcuCDataModelAccessor.getCtr(exclusiveAreaImpl, osResourceRefParam);
                }

                // Checked after the resource branch; the two mechanisms are mutually exclusive, so
                // at most one reference is read.
                if (osSpinlockRefParam != null && "OS_SPINLOCK".equals(configuredEAImplMechanism))
                {
                    osResourceSpinlockRef = EcuCDataModelAccessor.getCtr(exclusiveAreaImpl, osSpinlockRefParam);
                }

                break iterateContexts;
            }
            else
            {
                String eaImplXpath[] = exclusiveAreaImplsXPath.split("\\/\\*\\[");
                if (eaImplXpath.length >= 2)
                {
                    status.addStatus(RteOperationStatus.UNCONFIGURED_EXCLUSIVE_AREA(eaImplXpath[0],
                            ea.getName(), ea.getSwcBswInstance().getName(), eaImplXpath[1]));
                }
            }
        }

        return new ExclusiveAreaImplContainer(EcuCDataModelAccessor.EaImplMechanism.parse(configuredEAImplMechanism), osResourceSpinlockRef);
    }

    public String getNameOfReferencedOsResourceSpinlock()
    {
        // Guards both an unset reference field and a reference that points to nothing.
        if (this.osResourceSpinlockRef != null && this.osResourceSpinlockRef.ref.getRef() != null)
        {
            return this.osResourceSpinlockRef.ref.getRef().getName();
        }
        return null;
    }
}
