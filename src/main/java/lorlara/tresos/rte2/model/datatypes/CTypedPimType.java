/*
 * Primitive implementation type of category INT, named by the caller and built on a base type
 * freshly created by the factory under the name "dummy". Creating a primitive C variable is its
 * only working operation beyond naming. It offers no zero initializer, no type reference and no
 * value transformation, each returning null, and reports alignment 0. A new base type is created
 * on every construction.
 */
package lorlara.tresos.rte2.model.datatypes;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.rte2.cobjects.CPrimitiveVariable;
import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.cobjects.values.CPrimitiveValue;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.constants.IValueSpecification;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.implementationdatatypes.IImplementationDataType;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import java.util.EnumSet;

public class CTypedPimType extends PrimitiveImplementationDataType {

    public CTypedPimType(final String name) {
        super(TresosDBFactory.getInstance().createSwBaseType("dummy"), CTypesEnum.INT, name, false, false);
    }

    @Override
    public CPrimitiveValue getZeroInitializationValue() {
        return null;
    }

    @Override
    public CTypedPimType createTypeReference(final IImplementationDataType typeRef) {
        return null;
    }

    @Override
    public CPrimitiveVariable createCVariable(final CharSequence name, final EnumSet<CVariable.Options> options, final CScope scope) {
        return new CPrimitiveVariable(this, name, null, options, scope);
    }

    @Override
    public CPrimitiveValue transformValueSpec(final IValueSpecification valueSpec, APIOperationStatus status) {
        return null;
    }

    @Override
    public int getAlignment() {
        return 0;
    }

}
