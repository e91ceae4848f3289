// Stand-in for the maker's swcutils module API: eb.tresos.swcutils.api.asr40.IConstants.
package eb.tresos.swcutils.api.asr40;

import java.util.Set;

/**
 * Category constants of AUTOSAR 4 data types.
 */
public interface IConstants {
    /** Compound primitive categories apart from VAL_BLK and STRING. */
    Set<String> COMPOUND_PRIMITIVE_CATEGORIES = Set.of("COM_AXIS", "RES_AXIS", "CURVE", "MAP", "CUBOID", "CUBE_4", "CUBE_5");

    /**
     * @param category category of an application primitive data type
     * @param includeValBlk whether VAL_BLK counts as compound primitive
     * @param includeString whether STRING counts as compound primitive
     * @return true for a compound primitive category (axis, curve, map, cuboid, cube ...)
     */
    static boolean isCompoundPrimitiveCategory(final String category, final boolean includeValBlk,
                                               final boolean includeString) {
        return COMPOUND_PRIMITIVE_CATEGORIES.contains(category) || includeValBlk && "VAL_BLK".equals(category)
            || includeString && "STRING".equals(category);
    }
}
