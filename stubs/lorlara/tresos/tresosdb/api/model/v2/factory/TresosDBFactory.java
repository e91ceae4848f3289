/* Stand-in for the host's model database API (tresosdb). */
package lorlara.tresos.tresosdb.api.model.v2.factory;

import lorlara.tresos.tresosdb.api.model.EntityNode;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.ITresosDBFactory;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswCalledEntity;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswbehavior.IBswInternalBehavior;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswimplementation.IBswImplementation;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswinterfaces.IBswModuleEntry;
import lorlara.tresos.tresosdb.api.model.v2.bswmoduletemplate.bswoverview.IBswModuleDescription;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.basetypes.ISwBaseType;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementation.ICode;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.measurementcalibrationsupport.IMcDataInstance;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.serviceprocesstask.ISwServiceArg;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.arpackage.IARPackage;
import lorlara.tresos.tresosdb.api.model.v2.genericstructure.generaltemplateclasses.engineeringobject.IAutosarEngineeringObject;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ICompositionSwComponentType;
import lorlara.tresos.tresosdb.api.model.v2.swcomponenttemplate.composition.ISwComponentPrototype;

/** Makes the elements of the AUTOSAR R4.0 model; every element is a detached {@link EntityNode}. */
public final class TresosDBFactory implements ITresosDBFactory {
	private static final TresosDBFactory INSTANCE = new TresosDBFactory();

	private TresosDBFactory() {
	}

	/** @return the factory */
	public static TresosDBFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public <T extends IEntity> T create(Class<T> type, String shortName) {
		return EntityNode.create(type, shortName);
	}

	/**
	 * @param type the model interface of the element
	 * @return a new element without short name
	 */
	public <T extends IEntity> T create(Class<T> type) {
		return EntityNode.create(type, null);
	}

	@Override
	public Class<? extends IEntity> getRootEntityType() {
		return IAUTOSAR.class;
	}

	/**
	 * @param shortName the short name
	 * @return a new package
	 */
	public IARPackage createARPackage(String shortName) {
		return create(IARPackage.class, shortName);
	}

	/** @return a new engineering object */
	public IAutosarEngineeringObject createAutosarEngineeringObject() {
		return create(IAutosarEngineeringObject.class);
	}

	/**
	 * @param shortName the short name
	 * @return a new called entity
	 */
	public IBswCalledEntity createBswCalledEntity(String shortName) {
		return create(IBswCalledEntity.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new basic software implementation
	 */
	public IBswImplementation createBswImplementation(String shortName) {
		return create(IBswImplementation.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new basic software internal behavior
	 */
	public IBswInternalBehavior createBswInternalBehavior(String shortName) {
		return create(IBswInternalBehavior.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new basic software module description
	 */
	public IBswModuleDescription createBswModuleDescription(String shortName) {
		return create(IBswModuleDescription.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new basic software module entry
	 */
	public IBswModuleEntry createBswModuleEntry(String shortName) {
		return create(IBswModuleEntry.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new code descriptor
	 */
	public ICode createCode(String shortName) {
		return create(ICode.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new composition type
	 */
	public ICompositionSwComponentType createCompositionSwComponentType(String shortName) {
		return create(ICompositionSwComponentType.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new measurement and calibration data instance
	 */
	public IMcDataInstance createMcDataInstance(String shortName) {
		return create(IMcDataInstance.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new base type
	 */
	public ISwBaseType createSwBaseType(String shortName) {
		return create(ISwBaseType.class, shortName);
	}

	/**
	 * @param shortName the short name
	 * @return a new component prototype
	 */
	public ISwComponentPrototype createSwComponentPrototype(String shortName) {
		return create(ISwComponentPrototype.class, shortName);
	}

	/** @return new data definition properties */
	public ISwDataDefProps createSwDataDefProps() {
		return create(ISwDataDefProps.class);
	}

	/**
	 * @param shortName the short name
	 * @return a new service argument
	 */
	public ISwServiceArg createSwServiceArg(String shortName) {
		return create(ISwServiceArg.class, shortName);
	}
}
