package lorlara.tresos.rte2.plugin;

/**
 * This interface contains various defines for the module version.
 */
public interface IModuleInfo {
    // ----------------------------------------------
    // AUTOSAR
    /**
     * Vendor Identification, corresponds to Autosar VENDOR_ID
     */
    public static final int EB_VENDOR_ID = 1;
    /**
     * Module Id of the BSW Module, corresponds to Autosar MODULE_ID
     */
    public static final int AUTOSAR_MODULE_ID = 2;
    /**
     * Major version of the corresponding AUTOSAR release
     */
    public static final int ASR_VERSION_MAJOR = 4;
    /**
     * Minor version of the corresponding AUTOSAR release
     */
    public static final int ASR_VERSION_MINOR = 0;
    /**
     * Patch version of the corresponding AUTOSAR release
     */
    public static final int ASR_VERSION_PATCH = 3;
    /**
     * Complete version String of the corresponding AUTOSAR release
     */
    public static final String ASR_VERSION = "4.0.3";

    // ----------------------------------------------
    // Eclipse
    /**
     * ID of the corresponding eclipse plugin (Software Component Packages)
     */
    public static final String MODULE_ID = "Rte_TS_TxDxM6I10R0";
    /**
     * Eclipse module name of the corresponding eclipse plugin (Generation Time component)
     */
    public static final String MODULE_NAME = "Rte";
    /**
     * Major Version of the corresponding eclipse plugin
     */
    public static final int MODULE_VERSION_MAJOR = 6;
    /**
     * Minor Version of the corresponding eclipse plugin
     */
    public static final int MODULE_VERSION_MINOR = 10;
    /**
     * Patch level of the corresponding eclipse plugin
     */
    public static final int MODULE_VERSION_PATCH = 9;
    /**
     * Version String of the corresponding eclipse plugin
     */
    public static final String MODULE_VERSION = "6.10.9";
    /**
     * Variant information
     */
    public static final String MODULE_VARIANT = "TS_TxDxM6I10R0";
    /**
     * ID of the corresponding eclipse plugin
     */
    public static final String MODULE_PACKAGE_NAME = "EB_Rte";
}
