/*
 * Represents a parameter of an atomic component instance. Its flat-map descriptor, effective data
 * definition properties, calibration flag and converted init value are resolved once in the
 * constructor. The constructor also searches the parent's service dependencies for one whose RAM
 * block is this parameter and resolves to a per-instance memory of the parent. That dependency
 * lets the buffer name come from an ECUC-mapped NV ROM block. The instance counts as accessed once
 * a CData API function has been set on it.
 */
package lorlara.tresos.rte2.model.swcbswinstance.components;

import lorlara.tresos.rte2.ecuc.EcuCDataModelAccessor;
import lorlara.tresos.rte2.helpers.swdatadefpropsresolver.SwDataDefPropsResolver;
import lorlara.tresos.rte2.model.IntermediateModel;
import lorlara.tresos.rte2.model.api.cdata.CDataAPIFunction;
import lorlara.tresos.rte2.model.api.pim.AbstractPerInstanceMemory;
import lorlara.tresos.rte2.util.OperationStatusException;
import lorlara.tresos.tresosdb.api.model.DataModelAccess;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.flatmap.IFlatInstanceDescriptor;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IParameterDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.datatype.dataprototypes.IVariableDataPrototype;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.perinstancememory.IPerInstanceMemory;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.swcinternalbehavior.servicemapping.ISwcServiceDependency;

import eb.tresos.swcutils.api.asr40.DataTypeUtils;

import java.util.Map;

public class LocalParameterDataInstance extends AbstractParameterDataInstance {

	private final ISwcServiceDependency m_swcServiceDependency;
	private final IFlatInstanceDescriptor m_flatInstanceDescriptor;
	private final ISwDataDefProps m_effectiveSwDataDefProps;
	private final boolean m_isCalibrationEnabled;
	
	public LocalParameterDataInstance(AtomicSoftwareComponentInstance parent,
			IParameterDataPrototype parameter) throws OperationStatusException {
		// Passes the short name, and marks the parameter as shared when it belongs to a
		// shared-parameter internal behavior.
		super(parent, parameter, parameter.getShortName(), 
				parameter.getSwcInternalBehaviorOfSharedParameter() != null);
		// The descriptor is looked up first because the props resolver needs it, and the
		// calibration flag is computed from the resolved props.
		m_flatInstanceDescriptor = IntermediateModel.getInstance().getFlatMap().find(getParameterDataPrototype(), 
				getSoftwareComponentInstance());
		m_effectiveSwDataDefProps	= new SwDataDefPropsResolver(m_flatInstanceDescriptor, parameter, parent).getEffectiveSwDataDefProps();
		m_isCalibrationEnabled 		= calculateIsCalibrationEnabled(m_effectiveSwDataDefProps);
		
		// Conversion failure throws OperationStatusException out of the constructor, so no
		// instance is created.
		if (parameter.getInitValue() != null) {
			setInitValue(parent.getImplInitValueOfDataPrototype(parameter.getInitValue(),
					parameter, getApplicationDataType(), getImplementationDataType()));
		}

		//Get the corresponding Swc service dependency if it exists
        if (parent.getInternalBehavior() != null) {
			// A dependency is kept only if its RAM block resolves to one of the parent's PIMs.
			// C-typed PIMs are matched by short name; otherwise the resolved VDP must belong to
			// the parent's own behavior. When several dependencies match, the last one found is
			// kept.
			ISwcServiceDependency serviceDep = null;
			for (ISwcServiceDependency serviceDependency : parent
					.getInternalBehavior().getServiceDependencys().values()) {
				if (parameter == DataTypeUtils.resolvePDPForRAMBlock(serviceDependency)) {
					AbstractPerInstanceMemory tmpPim = null;
					IPerInstanceMemory resolvedPim =  DataTypeUtils.resolvePerInstMemForPermanentRAMBlock(serviceDependency);
					
					if (resolvedPim != null) {
						tmpPim = (AbstractPerInstanceMemory) parent.getCTypedPerInstanceMemorys().get(resolvedPim.getShortName());
					} else {
						IVariableDataPrototype vdp;
						if ((vdp = DataTypeUtils.resolveVDPForPermanentRAMBlock(serviceDependency)) != null) {
							if (vdp.getSwcInternalBehaviorOfArTypedPerInstanceMemory() == parent.getInternalBehavior())
								tmpPim = (AbstractPerInstanceMemory) parent.getArTypedPerInstanceMemorys().get(vdp.getShortName());
						}
					}
					if (tmpPim != null) {
						serviceDep = serviceDependency;
					}
				}
			}
			m_swcServiceDependency = serviceDep;
			// Group membership and registration with the parent happen only when the parent has an
			// internal behavior; without one the parameter stays out of the parent's parameter
			// set.
			addParameterInstanceToGroup();
			parent.addParameterDataInstance(this);
        } else {
        	m_swcServiceDependency = null;
        }
	}

	/**
	 * Assigned after construction; while it is null, isAccessed reports false.
	 */
	private CDataAPIFunction m_CDataAPIFunction = null;

	public ISwcServiceDependency getSwcServiceDependencyRef() {
		return m_swcServiceDependency;
	}
	
	public CDataAPIFunction getCDataAPIFunction() {
		return m_CDataAPIFunction;
	}
	
	public void setCDataAPIFunction(CDataAPIFunction cDataAPIFunction) {
		m_CDataAPIFunction = cDataAPIFunction;
	}
	
	@Override
	public boolean isCalibrationEnabled() {
		return m_isCalibrationEnabled;
	}	

	@Override
	public AtomicSoftwareComponentInstance getSoftwareComponentInstance() {
		return (AtomicSoftwareComponentInstance) super
				.getSoftwareComponentInstance();
	}

	/**
	 * Looks up the ECUC map of blocks needing a ROM location symbol for this instance, keyed by
	 * the dependency's path. It returns null when there is no dependency or no entry.
	 */
	public String getMappedNvRomBlockName() {
		if (m_swcServiceDependency != null) {
			AtomicSoftwareComponentInstance swci = getSoftwareComponentInstance();
			Map<String, String> nvBlocks;
			nvBlocks = IntermediateModel.getInstance().getEcucAccessor().rte.getBlockNeedsRomLocationSymbol(
					swci.getSoftwareComponentInstanceRef());
			return nvBlocks.get(DataModelAccess.getASPath(m_swcServiceDependency));
		} else
			return null;
	}

	@Override
	public boolean isAccessed() {
		return (m_CDataAPIFunction != null);
	}

	@Override
	public String getBufferName() {
		// Only with calibration support NONE or INITIALIZED_RAM can a mapped ROM block name
		// replace the inherited buffer name; other modes always use the superclass name.
		String bufferName = null;
		EcuCDataModelAccessor.CalibrationSupportType calibrationSupport = IntermediateModel.getInstance().getEcucAccessor().rte.getCalibrationSupport();
		if (EcuCDataModelAccessor.CalibrationSupportType.NONE.equals(calibrationSupport) ||
			EcuCDataModelAccessor.CalibrationSupportType.INITIALIZED_RAM.equals(calibrationSupport)) {
			bufferName = getMappedNvRomBlockName();
		}
		return (bufferName != null) ? bufferName : super.getBufferName();
	}

	@Override
	public boolean isMappedToNvRom() {
		 // Ignores the calibration mode, so it can be true even when getBufferName returns the
		 // inherited name.
		 return getMappedNvRomBlockName() != null;
	}

	@Override
	public ISwDataDefProps getEffectiveSwDataDefProps() {
		return m_effectiveSwDataDefProps;
	}	
}
