/*
 * Builds the C structure type for a data handle: a "value" element of the given implementation
 * type, plus status and feedback elements of the standard return type as the chosen specs require.
 * The nested enum fixes, per kind, which extra elements are needed, which kinds may share a
 * handle, and a rank given by declaration order. The constructor derives the type name from the
 * same flags, and createCVariable makes DataHandleVariable instances of this type.
 */
package lorlara.tresos.rte2.model.swcbswinstance;

import lorlara.tresos.rte2.cobjects.CScope;
import lorlara.tresos.rte2.cobjects.CVariable;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.AbstractApplicationDataType;
import lorlara.tresos.rte2.model.datatypes.AbstractImplementationDataType;
import lorlara.tresos.rte2.model.datatypes.StructureImplementationDataType;

import java.util.EnumSet;

/**
 * Represents the Rte_DE_* type passed between DE API entry-points
 */
public class DataHandleType extends StructureImplementationDataType {
    public static final String VALUE_ELEMENT = "value";
    public static final String STATUS_ELEMENT = "status";
    public static final String FEEDBACK_ELEMENT = "feedback";

    /**
     * Each constant carries (extended status, status); only DEX has both, so only DEX needs the
     * feedback element.
     */
    public enum DataHandleTypeSpecs {
        DEX(true, true) {
            @Override
            public boolean canShareWith(DataHandleTypeSpecs otherSpecs) {
                return otherSpecs == DEX;
            }
        }, R_DES(false, true) {
            @Override
            public boolean canShareWith(DataHandleTypeSpecs otherSpecs) {
                return otherSpecs == DEX || otherSpecs == R_DES;
            }
        }, P_DES(false, true) {
            @Override
            public boolean canShareWith(DataHandleTypeSpecs otherSpecs) {
                return otherSpecs == DEX || otherSpecs == P_DES;
            }
        }, R_DE(false, false) {
            @Override
            public boolean canShareWith(DataHandleTypeSpecs otherSpecs) {
                // R_DE and P_DE accept any kind, so sharing is not symmetric:
                // R_DE.canShareWith(DEX) is true while DEX.canShareWith(R_DE) is false.
                return true;
            }
        }, P_DE(false, false) {
            @Override
            public boolean canShareWith(DataHandleTypeSpecs otherSpecs) {
                return true;
            }
        };

        DataHandleTypeSpecs(boolean isExtendedStatusRequired, boolean isStatusRequired) {
            this.isExtendedStatusRequired = isExtendedStatusRequired;
            this.isStatusRequired = isStatusRequired;
        }

        public boolean isExtendedStatusRequired() {
            return isExtendedStatusRequired;
        }

        public boolean isStatusRequired() {
            return isStatusRequired;
        }

        public abstract boolean canShareWith(DataHandleTypeSpecs otherSpecs);

        public static DataHandleTypeSpecs getHigherRank(DataHandleTypeSpecs specs1, DataHandleTypeSpecs specs2) {
            // The lower ordinal wins, so declaration order is the rank: getHigherRank(R_DE, R_DES)
            // returns R_DES, and DEX beats every other kind.
            return specs1.ordinal() < specs2.ordinal() ? specs1 : specs2;
        }

        final boolean isExtendedStatusRequired;
        final boolean isStatusRequired;
    }

    private final DataHandleTypeSpecs m_dhvTypeSpecs;

    public DataHandleType(AbstractImplementationDataType implementationDataType, AbstractApplicationDataType applDataType, DataHandleTypeSpecs dhvTypeSpecs) {
        // The name infix follows the flags: DEX gives "Rte_DEX_", R_DES or P_DES give "Rte_DES_",
        // and R_DE or P_DE give "Rte_DE_", so implementation type "uint8" with R_DES yields
        // "Rte_DES_uint8".
        super("Rte_DE" + (dhvTypeSpecs.isExtendedStatusRequired() ? "X_" : (dhvTypeSpecs.isStatusRequired() ? "S_" : "_")) + implementationDataType.getName());
        m_dhvTypeSpecs = dhvTypeSpecs;
        // The value element is added first, so a DEX structure holds value, status and feedback in
        // that order.
        CVariable variable = addElement(VALUE_ELEMENT, implementationDataType);
        variable.setApplDataType(applDataType);
        if (dhvTypeSpecs.isStatusRequired()) {
            addElement(STATUS_ELEMENT, ImplementationDataTypes.getInstance().getStdReturnType());
        }
        if (dhvTypeSpecs.isExtendedStatusRequired()) {
            addElement(FEEDBACK_ELEMENT, ImplementationDataTypes.getInstance().getStdReturnType());
        }
    }

    public DataHandleTypeSpecs getDataHandleTypeSpecs() {
        return m_dhvTypeSpecs;
    }

    @Override
    public DataHandleVariable createCVariable(CharSequence name, EnumSet<CVariable.Options> options, CScope scope) {
        // Overriding the factory makes every variable created from this type a DataHandleVariable,
        // which its getDataType cast relies on.
        return new DataHandleVariable(name, this, options, scope);
    }

    /**
     * @return Returns whether the DataHandleType has a status element, taken from its specs rather than
     * from the DataHandleType name ('S_' appears in the name of a DataHandleType with a status element).
     */
    public boolean isStatusRequired() {
        return m_dhvTypeSpecs.isStatusRequired();
    }
}
