/*
 * Generates the version query of the BSW scheduler. Its one OUT argument points to a
 * Std_VersionInfoType structure. When that pointer is not null, the vendor id, module id and the
 * three software version fields are filled from the external SCHM_* defines. With a null pointer,
 * the generated function does nothing and reports nothing.
 */
package lorlara.tresos.rte2.model.api.lifecycle;

import lorlara.tresos.rte2.cobjects.Argument;
import lorlara.tresos.rte2.cobjects.CPointer;
import lorlara.tresos.rte2.cobjects.CStructure;
import lorlara.tresos.rte2.cobjects.IfBlock;
import lorlara.tresos.rte2.cobjects.values.CExternalDefine;
import lorlara.tresos.rte2.cobjects.values.CFunctionPrototype;
import lorlara.tresos.rte2.cobjects.values.CNullPtrDefine;
import lorlara.tresos.rte2.generator.modules.RteCHeader;
import lorlara.tresos.rte2.generator.modules.rte.RteMainHeaderFile;
import lorlara.tresos.rte2.model.ArgumentDirectionType;
import lorlara.tresos.rte2.model.ImplementationDataTypes;
import lorlara.tresos.rte2.model.datatypes.PointerImplementationDataType;

/**
 * SchM_GetVersionInfo(versioninfo): fills the given Std_VersionInfoType with the vendor and
 * module ids and the software version of the BSW scheduler.
 */
public class SchMGetVersionInfo extends AbstractLifecycleAPI {

	private static final String ARGUMENT_VERSIONINFO = "versioninfo";

	public SchMGetVersionInfo() {
		// The argument is a pointer to the standard version info type, declared as OUT.
		super(CFunctionPrototype.Builder.create("SchM_GetVersionInfo")
				.addArgument(new Argument(new PointerImplementationDataType(ImplementationDataTypes.getInstance().getStdVersionInfoType(), false),
						ARGUMENT_VERSIONINFO, ArgumentDirectionType.OUT))
				.build());
	}

	@Override
	protected void generateCFunctionImplementation() {
		// The cast to CPointer holds because the constructor declared this argument with a pointer
		// type.
		CPointer versionInfoPtr = (CPointer) getArguments().get(ARGUMENT_VERSIONINFO).getRawCVariable();
		IfBlock notNull = ifBlock(versionInfoPtr.isNotEqualTo(CNullPtrDefine.INSTANCE));
		// followRef only builds the dereference expression. Every assignment that uses it is
		// appended to notNull, so it runs only inside the null check.
		CStructure versionInfo = (CStructure) versionInfoPtr.followRef();
		// Element names must match the members of the version info structure. The values are
		// defines resolved by the C preprocessor, not computed here.
		notNull.appendsn(versionInfo.getElement("vendorID").assignValue(new CExternalDefine("SCHM_VENDOR_ID")));
		notNull.appendsn(versionInfo.getElement("moduleID").assignValue(new CExternalDefine("SCHM_MODULE_ID")));
		notNull.appendsn(versionInfo.getElement("sw_major_version").assignValue(new CExternalDefine("SCHM_SW_MAJOR_VERSION")));
		notNull.appendsn(versionInfo.getElement("sw_minor_version").assignValue(new CExternalDefine("SCHM_SW_MINOR_VERSION")));
		notNull.appendsn(versionInfo.getElement("sw_patch_version").assignValue(new CExternalDefine("SCHM_SW_PATCH_VERSION")));
	}

	@Override
	public Class<? extends RteCHeader> getDeclaredHeaderFile() {
		return RteMainHeaderFile.class;
	}
}
