/*
 * Builds the text of a generated C header that declares fixed RTE constants: transformer classes,
 * partition states, error codes, error-status macros and Det error identifiers. A static factory
 * fixes the line separator before the instance fields are built, and every text fragment is joined
 * with that separator. The single generate method reads a shared generation context, appends
 * fragments in a fixed order, and leaves some blocks out according to the configured generation
 * phase, the configured RIPS containers and whether Det usage is enabled. A file header is then
 * put in front of the body and a file footer after it.
 */
package lorlara.tresos.rte2.generated.templates;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;
import lorlara.tresos.rte2.ecuc.RipsContainer;
import lorlara.tresos.rte2.generator.GenerationPhase;
import lorlara.tresos.rte2.generator.RteGenContext;

/**
 * Holds no mutable instance state, so a single instance can run generate many times; every TEXT_
 * field is fixed once the constructor finishes.
 */
public class Rte_h_Template
{
  /**
   * Static and shared by all callers, this is non-null only while create is building an instance;
   * the NL initializer below reads it at that moment and at no other time.
   */
  protected static String nl;
  /**
   * Synchronized so that two concurrent create calls cannot overwrite each other's separator
   * between setting nl and constructing the instance; the lock is the class object.
   */
  public static synchronized Rte_h_Template create(String lineSeparator)
  {
    // Must be set before the constructor runs, because the NL field initializer reads this static
    // value during construction.
    nl = lineSeparator;
    Rte_h_Template result = new Rte_h_Template();
    // Reset to null so that a later plain constructor call falls back to the system line separator
    // rather than reusing the last separator passed in.
    nl = null;
    return result;
  }

  /**
   * Declared before every TEXT_ field because Java runs instance initializers in source order; if
   * it came later, the fragments would concatenate a null NL as the text "null". For example,
   * create("\n") gives NL = "\n", while a plain new Rte_h_Template() reads the line.separator
   * system property.
   */
  public final String NL = nl == null ? System.getProperties().getProperty("line.separator") : nl;
  /**
   * Starts the header with an empty deviation note, then the inclusions banner and the
   * standard-types include. It has no trailing separator, so each later fragment begins with NL to
   * start its own line.
   */
  protected final String TEXT_1 = "/*" + NL + " *  Misra deviations:" + NL + " *  - none -" + NL + " */" + NL + "" + NL + "/*==================[inclusions]=============================================*/" + NL + "" + NL + "#include <Std_Types.h>         /* AUTOSAR standard types */";
  protected final String TEXT_2 = NL + "#include <TSAutosar.h>         /* EB specific standard types */";
  /**
   * TEXT_3, TEXT_4 and TEXT_5 form one include line around a RIPS container name, which is
   * inserted twice: once in the header file name and once in the trailing comment.
   */
  protected final String TEXT_3 = NL + "#include <Rte_Rips_";
  protected final String TEXT_4 = ".h>       /* RIPS plugin ";
  protected final String TEXT_5 = " header */";
  /**
   * Holds the version checks that stop compilation through #error when the RTE vendor id, AUTOSAR
   * release version or module version macros are missing or differ from the values written here.
   * It then defines the transformer-class constants and ends just after the partition-states
   * banner, so TEXT_7 must follow it directly when it is emitted.
   */
  protected final String TEXT_6 = NL + "#include <Rte_Version.h>       /* this module's version declaration */" + NL + "" + NL + "/*==================[macros]=================================================*/" + NL + "" + NL + "/*------------------[AUTOSAR vendor identification check]-------------------*/" + NL + "" + NL + "#ifndef RTE_VENDOR_ID /* configuration check */" + NL + "#error RTE_VENDOR_ID must be defined" + NL + "#endif" + NL + "" + NL + "#if (RTE_VENDOR_ID != 1U) /* vendor check */" + NL + "#error RTE_VENDOR_ID has wrong vendor id" + NL + "#endif" + NL + "" + NL + "/*------------------[AUTOSAR release version identification check]----------*/" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_MAJOR_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_MAJOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* major version check */" + NL + "#if (RTE_AR_RELEASE_MAJOR_VERSION != 4U)" + NL + "#error RTE_AR_RELEASE_MAJOR_VERSION wrong (!= 4U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_MINOR_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_MINOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* minor version check */" + NL + "#if (RTE_AR_RELEASE_MINOR_VERSION != 0U )" + NL + "#error RTE_AR_RELEASE_MINOR_VERSION wrong (!= 0U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_AR_RELEASE_REVISION_VERSION /* configuration check */" + NL + "#error RTE_AR_RELEASE_REVISION_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* revision version check */ " + NL + "#if (RTE_AR_RELEASE_REVISION_VERSION != 3U )" + NL + "#error RTE_AR_RELEASE_REVISION_VERSION wrong (!= 3U)" + NL + "#endif" + NL + "" + NL + "/*------------------[AUTOSAR module version identification check]-----------*/" + NL + "" + NL + "#ifndef RTE_SW_MAJOR_VERSION /* configuration check */" + NL + "#error RTE_SW_MAJOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* major version check */" + NL + "#if (RTE_SW_MAJOR_VERSION != 6U)" + NL + "#error RTE_SW_MAJOR_VERSION wrong (!= 6U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_SW_MINOR_VERSION /* configuration check */" + NL + "#error RTE_SW_MINOR_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* minor version check */" + NL + "#if (RTE_SW_MINOR_VERSION < 10U)" + NL + "#error RTE_SW_MINOR_VERSION wrong (< 10U)" + NL + "#endif" + NL + "" + NL + "#ifndef RTE_SW_PATCH_VERSION /* configuration check */" + NL + "#error RTE_SW_PATCH_VERSION must be defined" + NL + "#endif" + NL + "" + NL + "/* patch version check */" + NL + "#if (RTE_SW_PATCH_VERSION < 9U)" + NL + "#error RTE_SW_PATCH_VERSION wrong (< 9U)" + NL + "#endif" + NL + "" + NL + "/*------------------[RTE Constants ]----------------------------------------*/" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_UNSPECIFIED /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_UNSPECIFIED already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_UNSPECIFIED */" + NL + "" + NL + "/** \\brief Transformer of a unspecified transformer class. */" + NL + "#define RTE_TRANSFORMER_UNSPECIFIED 0x00U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SERIALIZER /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SERIALIZER already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SERIALIZER */" + NL + "" + NL + "/** \\brief Transformer of a serializer class. */" + NL + "#define RTE_TRANSFORMER_SERIALIZER 0x01U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SAFETY /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SAFETY already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SAFETY */" + NL + "" + NL + "/** \\brief Transformer of a safety class. */" + NL + "#define RTE_TRANSFORMER_SAFETY 0x02U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_SECURITY /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_SECURITY already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_SECURITY */" + NL + "" + NL + "/** \\brief  Transformer of a security class. */" + NL + "#define RTE_TRANSFORMER_SECURITY 0x03U" + NL + "" + NL + "#ifdef RTE_TRANSFORMER_CUSTOM /* to prevent double declaration */" + NL + "#error RTE_TRANSFORMER_CUSTOM already defined" + NL + "#endif /* #ifdef RTE_TRANSFORMER_CUSTOM */" + NL + "" + NL + "/** \\brief  Transformer of a custom class not standardized by AUTOSAR. */" + NL + "#define RTE_TRANSFORMER_CUSTOM 0xffU" + NL + "" + NL + "/*------------------[RTE Partition States ]--------------------------------------*/" + NL;
  /**
   * Each partition-state constant is guarded by #ifdef/#error, so a prior definition of the same
   * name stops compilation instead of being silently redefined.
   */
  protected final String TEXT_7 = NL + NL + "#ifdef RTE_PARTITION_UNINITIALIZED /* to prevent double declaration */" + NL + "#error RTE_PARTITION_UNINITIALIZED already defined" + NL + "#endif /* #ifdef RTE_PARTITION_UNINITIALIZED */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition uninitialized */" + NL + "#define RTE_PARTITION_UNINITIALIZED 0x0U" + NL + "" + NL + "#ifdef RTE_PARTITION_ACTIVE /* to prevent double declaration */" + NL + "#error RTE_PARTITION_ACTIVE already defined" + NL + "#endif /* #ifdef RTE_PARTITION_ACTIVE */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition active */" + NL + "#define RTE_PARTITION_ACTIVE 0x1U" + NL + "" + NL + "#ifdef RTE_PARTITION_STOPPED /* to prevent double declaration */" + NL + "#error RTE_PARTITION_STOPPED already defined" + NL + "#endif /* #ifdef RTE_PARTITION_STOPPED */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition stopped */" + NL + "#define RTE_PARTITION_STOPPED 0x2U" + NL + "" + NL + "#ifdef RTE_PARTITION_TERMINATED /* to prevent double declaration */" + NL + "#error RTE_PARTITION_TERMINATED already defined" + NL + "#endif /* #ifdef RTE_PARTITION_TERMINATED */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition terminated */" + NL + "#define RTE_PARTITION_TERMINATED 0x3U" + NL + "" + NL + "#ifdef RTE_PARTITION_RESTARTING /* to prevent double declaration */" + NL + "#error RTE_PARTITION_RESTARTING already defined" + NL + "#endif /* #ifdef RTE_PARTITION_RESTARTING */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition restarting */" + NL + "#define RTE_PARTITION_RESTARTING 0x4U" + NL + "" + NL + "#ifdef RTE_PARTITION_STARTING /* to prevent double declaration */" + NL + "#error RTE_PARTITION_STARTING already defined" + NL + "#endif /* #ifdef RTE_PARTITION_STARTING */" + NL + "" + NL + "/** \\brief Definition of partition state: Partition starting */" + NL + "#define RTE_PARTITION_STARTING 0x5U" + NL;
  /**
   * Opens the RTE error-code section with RTE_E_OK; TEXT_9 through TEXT_16 continue the same
   * section and are always appended together in this order.
   */
  protected final String TEXT_8 = NL + NL + "/*------------------[RTE Error Codes ]--------------------------------------*/" + NL + "" + NL + "#ifdef RTE_E_OK /* to prevent double declaration */" + NL + "#error RTE_E_OK already defined" + NL + "#endif /* #ifdef RTE_E_OK */" + NL + "" + NL + "/** \\brief Definition of error code: No error occured  */" + NL + "#define RTE_E_OK 0U";
  protected final String TEXT_9 = NL + NL + "#ifdef RTE_E_INVALID /* to prevent double declaration */" + NL + "#error RTE_E_INVALID already defined" + NL + "#endif /* #ifdef RTE_E_INVALID */" + NL + "" + NL + "/** \\brief Definition of error code: An invalidated signal was received */" + NL + "#define RTE_E_INVALID 1U";
  /**
   * Ends in the middle of the RTE_E_TIMEOUT block, after its #ifdef guard; TEXT_11 supplies the
   * matching #define, so these two fragments, like TEXT_11 to TEXT_15, must stay adjacent and in
   * order.
   */
  protected final String TEXT_10 = NL + NL + "#ifdef RTE_E_COMMS_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_COMMS_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_COMMS_ERROR */" + NL + "" + NL + "/** \\brief Definition of error code: A communication's error occurred" + NL + "           defined due to backward compatiblity to AUTOSAR 2.1 */" + NL + "#define RTE_E_COMMS_ERROR 128U" + NL + "" + NL + "#ifdef RTE_E_COM_STOPPED /* to prevent double declaration */" + NL + "#error RTE_E_COM_STOPPED already defined" + NL + "#endif /* #ifdef RTE_E_COM_STOPPED */" + NL + "" + NL + "/** \\brief Definition of error code: A communication's error occurred  */" + NL + "#define RTE_E_COM_STOPPED 128U" + NL + "" + NL + "#ifdef RTE_E_TIMEOUT /* to prevent double declaration */" + NL + "#error RTE_E_TIMEOUT already defined" + NL + "#endif /* #ifdef RTE_E_TIMEOUT */" + NL;
  protected final String TEXT_11 = NL + "/** \\brief Definition of error code: API call returned due to a timeout */" + NL + "#define RTE_E_TIMEOUT 129U" + NL + "" + NL + "#ifdef RTE_E_LIMIT /* to prevent double declaration */" + NL + "#error RTE_E_LIMIT already defined" + NL + "#endif /* #ifdef RTE_E_LIMIT */" + NL;
  protected final String TEXT_12 = NL + "/** \\brief Definition of error code: Internal limit has been exceeded */" + NL + "#define RTE_E_LIMIT 130U" + NL + "" + NL + "#ifdef RTE_E_NO_DATA /* to prevent double declaration */" + NL + "#error RTE_E_NO_DATA already defined" + NL + "#endif /* #ifdef RTE_E_NO_DATA */" + NL;
  protected final String TEXT_13 = NL + "/** \\brief Definition of error code: An explicit API call returned no data */" + NL + "#define RTE_E_NO_DATA 131U" + NL + "" + NL + "#ifdef RTE_E_TRANSMIT_ACK /* to prevent double declaration */" + NL + "#error RTE_E_TRANSMIT_ACK already defined" + NL + "#endif /* #ifdef RTE_E_TRANSMIT_ACK */" + NL;
  protected final String TEXT_14 = NL + "/** \\brief Definition of status code: Transmission acknowledge received */" + NL + "#define RTE_E_TRANSMIT_ACK 132U" + NL + "" + NL + "#ifdef RTE_E_NEVER_RECEIVED /* to prevent double declaration */" + NL + "#error RTE_E_NEVER_RECEIVED already defined" + NL + "#endif /* #ifdef RTE_E_NEVER_RECEIVED */" + NL + "" + NL + "/** \\brief Definition of status code: No data received for the corresponding" + NL + "           unqueued data element since system start or partition restart." + NL + " */" + NL + "#define RTE_E_NEVER_RECEIVED 133U" + NL + "" + NL + "#ifdef RTE_E_LOST_DATA /* to prevent double declaration */" + NL + "#error RTE_E_LOST_DATA already defined" + NL + "#endif /* #ifdef RTE_E_LOST_DATA */" + NL + "" + NL + "/** \\brief Definition of error code: data lost */" + NL + "#define RTE_E_LOST_DATA 64U" + NL + "" + NL + "#ifdef RTE_E_MAX_AGE_EXCEEDED /* to prevent double declaration */" + NL + "#error RTE_E_MAX_AGE_EXCEEDED already defined" + NL + "#endif /* #ifdef RTE_E_MAX_AGE_EXCEEDED */" + NL;
  protected final String TEXT_15 = NL + "/** \\brief Definition of error code: data lost */" + NL + "#define RTE_E_MAX_AGE_EXCEEDED 64U" + NL + "" + NL + "#ifdef RTE_E_SHUTDOWN_NOTIFICATION /* to prevent double declaration */" + NL + "#error RTE_E_SHUTDOWN_NOTIFICATION already defined" + NL + "#endif /* #ifdef RTE_E_SHUTDOWN_NOTIFICATION */" + NL + "" + NL + "/** \\brief Definition of error code: A shutdown notification was received" + NL + "           (non standard)  */" + NL + "#define RTE_E_SHUTDOWN_NOTIFICATION 156U" + NL + "" + NL + "#ifdef RTE_E_UNCONNECTED /* to prevent double declaration */" + NL + "#error RTE_E_UNCONNECTED already defined" + NL + "#endif /* #ifdef RTE_E_UNCONNECTED */" + NL + "" + NL + "/** \\brief Definition of error code: Port is not connected */" + NL + "#define RTE_E_UNCONNECTED 134U" + NL + "" + NL + "#ifdef RTE_E_UNKNOWN_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_UNKNOWN_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_UNKNOWN_ERROR */" + NL + "" + NL + "/** \\brief Definition of error code: An unknown error occured" + NL + "           (non standard)  */" + NL + "#define RTE_E_UNKNOWN_ERROR 254U" + NL + "" + NL + "#ifdef RTE_E_HARD_TRANSFORMER_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_HARD_TRANSFORMER_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_HARD_TRANSFORMER_ERROR */" + NL + "" + NL + "/** \\brief An error during transformation occurred. */" + NL + "#define RTE_E_HARD_TRANSFORMER_ERROR 138U";
  /**
   * Begins with only one NL, unlike its neighbours, so the RTE_E_TRANSFORMER_LIMIT guard follows
   * the previous #define with no blank line between them.
   */
  protected final String TEXT_16 = NL + "#ifdef RTE_E_TRANSFORMER_LIMIT /* to prevent double declaration */" + NL + "#error RTE_E_TRANSFORMER_LIMIT already defined" + NL + "#endif /* #ifdef RTE_E_TRANSFORMER_LIMIT */" + NL + "" + NL + "/** \\brief Buffer for transformation operation could not be created.*/" + NL + "#define RTE_E_TRANSFORMER_LIMIT 139U" + NL + "" + NL + "#ifdef RTE_E_SOFT_TRANSFORMER_ERROR /* to prevent double declaration */" + NL + "#error RTE_E_SOFT_TRANSFORMER_ERROR already defined" + NL + "#endif /* #ifdef RTE_E_SOFT_TRANSFORMER_ERROR */" + NL + "" + NL + "/** \\brief An error during transformation occurred which shall be notified to" + NL + "           the SWC but still produces valid data as output (comparable to a" + NL + "           warning).*/" + NL + "#define RTE_E_SOFT_TRANSFORMER_ERROR 140U" + NL + "" + NL + "#ifdef RTE_E_RAM_UNCHANGED /* to prevent double declaration */" + NL + "#error RTE_E_RAM_UNCHANGED already defined" + NL + "#endif /* #ifdef RTE_E_RAM_UNCHANGED */" + NL + "" + NL + "/** \\brief Definition of error code: Indication that the NVM RAM block was not changed  */" + NL + "#define RTE_E_RAM_UNCHANGED 142U";
  /**
   * Always appended, whether or not the phase-dependent SchM block that follows is emitted.
   */
  protected final String TEXT_17 = NL;
  /**
   * Opens the SchM block with partition states and SCHM_E_OK; TEXT_19 to TEXT_25 complete it, and
   * all of them are appended together or not at all.
   */
  protected final String TEXT_18 = NL + NL + "/*------------------[SCHM Partition States ]--------------------------------------*/" + NL + "" + NL + "#ifdef SCHM_PARTITION_UNINITIALIZED /* to prevent double declaration */" + NL + "#error SCHM_PARTITION_UNINITIALIZED already defined" + NL + "#endif /* #ifdef SCHM_PARTITION_UNINITIALIZED */" + NL + "" + NL + "/** \\brief Definition of SchM partition state: Partition uninitialized */" + NL + "#define SCHM_PARTITION_UNINITIALIZED 0xAU" + NL + "" + NL + "#ifdef SCHM_PARTITION_ACTIVE /* to prevent double declaration */" + NL + "#error SCHM_PARTITION_ACTIVE already defined" + NL + "#endif /* #ifdef SCHM_PARTITION_ACTIVE */" + NL + "" + NL + "/** \\brief Definition of SchM partition state: Partition active */" + NL + "#define SCHM_PARTITION_ACTIVE 0xBU" + NL + "" + NL + "#ifdef SCHM_PARTITION_STOPPED /* to prevent double declaration */" + NL + "#error SCHM_PARTITION_STOPPED already defined" + NL + "#endif /* #ifdef SCHM_PARTITION_STOPPED */" + NL + "" + NL + "/** \\brief Definition of SchM partition state: Partition stopped */" + NL + "#define SCHM_PARTITION_STOPPED 0xCU" + NL + "" + NL + "#ifdef SCHM_PARTITION_STARTING /* to prevent double declaration */" + NL + "#error SCHM_PARTITION_STARTING already defined" + NL + "#endif /* #ifdef SCHM_PARTITION_STARTING */" + NL + "" + NL + "/** \\brief Definition of SchM partition state: Partition starting */" + NL + "#define SCHM_PARTITION_STARTING 0xDU" + NL + "" + NL + "/*------------------[SCHM Error Codes ]--------------------------------------*/" + NL + "" + NL + "#ifdef SCHM_E_OK /* to prevent double declaration */" + NL + "#error SCHM_E_OK already defined" + NL + "#endif /* #ifdef SCHM_E_OK */" + NL + "" + NL + "/** \\brief Definition of error code: No error occurred  */" + NL + "#define SCHM_E_OK 0U";
  protected final String TEXT_19 = NL + NL + "#ifdef SCHM_E_TIMEOUT /* to prevent double declaration */" + NL + "#error SCHM_E_TIMEOUT already defined" + NL + "#endif /* #ifdef SCHM_E_TIMEOUT */" + NL + "" + NL + "/** \\brief Definition of error code: The configured timeout exceeds before the" + NL + "           intended result was ready */" + NL + "#define SCHM_E_TIMEOUT 129U";
  protected final String TEXT_20 = NL + NL + "#ifdef SCHM_E_LIMIT /* to prevent double declaration */" + NL + "#error SCHM_E_LIMIT already defined" + NL + "#endif /* #ifdef SCHM_E_LIMIT */" + NL + "" + NL + "/** \\brief Definition of error code: An internal Basic Software Scheduler limit" + NL + "           has been exceeded. The request could not be handled. OUT buffers" + NL + "           were not modified. */" + NL + "#define SCHM_E_LIMIT 130U";
  protected final String TEXT_21 = NL + NL + "#ifdef SCHM_E_NO_DATA /* to prevent double declaration */" + NL + "#error SCHM_E_NO_DATA already defined" + NL + "#endif /* #ifdef SCHM_E_NO_DATA */" + NL + "" + NL + "/** \\brief Definition of error code: An explicit read API call returned no" + NL + "           data. (This is not an error.) */" + NL + "#define SCHM_E_NO_DATA 131U";
  protected final String TEXT_22 = NL + NL + "#ifdef SCHM_E_LOST_DATA /* to prevent double declaration */" + NL + "#error SCHM_E_LOST_DATA already defined" + NL + "#endif /* #ifdef SCHM_E_LOST_DATA) */" + NL + "" + NL + "/** \\brief Definition of error code: An API call for reading received data with " + NL + "           event semantics indicates that some incoming data has been lost due " + NL + "           to an overflow of the receive queue or due to an error of the " + NL + "           underlying communication stack. */" + NL + "#define SCHM_E_LOST_DATA 64U";
  protected final String TEXT_23 = NL + NL + "#ifdef SCHM_E_TRANSMIT_ACK /* to prevent double declaration */" + NL + "#error SCHM_E_TRANSMIT_ACK already defined" + NL + "#endif /* #ifdef SCHM_E_TRANSMIT_ACK) */" + NL + "" + NL + "/** \\brief Definition of error code: Transmission acknowledgement received */" + NL + "#define SCHM_E_TRANSMIT_ACK 132U";
  protected final String TEXT_24 = NL + NL + "#ifdef SCHM_E_IN_EXCLUSIVE_AREA /* to prevent double declaration */" + NL + "#error SCHM_E_IN_EXCLUSIVE_AREA already defined" + NL + "#endif /* #ifdef SCHM_E_IN_EXCLUSIVE_AREA) */" + NL + "" + NL + "/** \\brief Definition of error code: The error is returned by a blocking API" + NL + "           and indicates that the schedulable entity could not enter a wait" + NL + "           state, because one ExecutableEntity of the current task's call" + NL + "           stack has entered or is running in an ExclusiveArea. */" + NL + "#define SCHM_E_IN_EXCLUSIVE_AREA 135U";
  protected final String TEXT_25 = NL;
  /**
   * Tests bit value 128 of a status. For example, RTE_E_LIMIT (130) gives 130 & 128 = 128, so the
   * macro yields true, while RTE_E_LOST_DATA (64) gives 0, so it yields false.
   */
  protected final String TEXT_26 = NL + NL + "#ifdef Rte_IsInfrastructureError /* to prevent double declaration */" + NL + "#error Rte_IsInfrastructureError already defined" + NL + "#endif /* #ifdef Rte_IsInfrastructureError */" + NL + "" + NL + "/** \\brief Definition of error code: Indicates an immediate infrastructure error  */" + NL + "#define Rte_IsInfrastructureError(status)  (((status) & 128U) != 0U)";
  /**
   * Tests bit value 64 of a status. For example, 64 & 64 = 64 gives true for RTE_E_LOST_DATA, and
   * 130 & 64 = 0 gives false for RTE_E_LIMIT.
   */
  protected final String TEXT_27 = NL + NL + "#ifdef Rte_HasOverlayedError /* to prevent double declaration */" + NL + "#error Rte_HasOverlayedError already defined" + NL + "#endif /* #ifdef Rte_HasOverlayedError */" + NL + "" + NL + "/** \\brief Definition of error code: Indicates an Overlayed Error  */" + NL + "#define Rte_HasOverlayedError(status)  (((status) & 64U) != 0U)";
  /**
   * Masks with 63, keeping bits 0 to 5. For example, a status of 130 yields 130 & 63 = 2, since
   * 130 = 128 + 2.
   */
  protected final String TEXT_28 = NL + NL + "#ifdef Rte_ApplicationError /* to prevent double declaration */" + NL + "#error Rte_ApplicationError already defined" + NL + "#endif /* #ifdef Rte_ApplicationError */" + NL + "" + NL + "/** \\brief Definition of error code:  Returns the lower 6 bits of the error code  */" + NL + "#define Rte_ApplicationError(status)  ((status) & 63U)";
  protected final String TEXT_29 = NL + NL;
  /**
   * Emitted only when Det usage is enabled; it defines the Det error identifiers and the event
   * service id offset, each under the same double-declaration guard as the other constants.
   */
  protected final String TEXT_30 = NL + "/*------------------[Det Error Identifiers ]--------------------------------------*/" + NL + "" + NL + "#ifdef RTE_E_DET_ILLEGAL_INVOCATION /* to prevent double declaration */" + NL + "#error RTE_E_DET_ILLEGAL_INVOCATION already defined" + NL + "#endif /* #ifdef RTE_E_DET_ILLEGAL_INVOCATION */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: Illegal invocation */" + NL + "#define RTE_E_DET_ILLEGAL_INVOCATION 0x3U" + NL + "" + NL + "#ifdef RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA /* to prevent double declaration */" + NL + "#error RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA already defined" + NL + "#endif /* #ifdef RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: An application has called an Rte_Enter API" + NL + "and then asked the RTE to enter a wait state.  */" + NL + "#define RTE_E_DET_WAIT_IN_EXCLUSIVE_AREA 0x4U" + NL + "" + NL + "#ifdef RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA /* to prevent double declaration */" + NL + "#error RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA already defined" + NL + "#endif /* #ifdef RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: An application made a nested call to " + NL + "Rte_Enter and Rte_Exit APIs without invoking different exclusive areas. */" + NL + "#define RTE_E_DET_ILLEGAL_NESTED_EXCLUSIVE_AREA 0x5U" + NL + "" + NL + "#ifdef RTE_E_DET_SEG_FAULT /* to prevent double declaration */" + NL + "#error RTE_E_DET_SEG_FAULT already defined" + NL + "#endif /* #ifdef RTE_E_DET_SEG_FAULT */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: Parameters of an RTE API call include a " + NL + "direct or indirect reference to memory that is not accessible from the caller's partition. */" + NL + "#define RTE_E_DET_SEG_FAULT 0x6U" + NL + "" + NL + "#ifdef RTE_E_DET_UNINIT /* to prevent double declaration */" + NL + "#error RTE_E_DET_UNINIT already defined" + NL + "#endif /* #ifdef RTE_E_DET_UNINIT */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: Uninitialized */" + NL + "#define RTE_E_DET_UNINIT 0x7U" + NL + "" + NL + "#ifdef RTE_DET_EVENT_SERVICEID_OFFSET /* to prevent double declaration */" + NL + "#error RTE_DET_EVENT_SERVICEID_OFFSET already defined" + NL + "#endif /* #ifdef RTE_DET_EVENT_SERVICEID_OFFSET */" + NL + "" + NL + "/** \\brief Definition of Det error identifier: Event service id offset */" + NL + "#define RTE_DET_EVENT_SERVICEID_OFFSET 0x50U";
  /**
   * Closes the body with the standard empty section banners; it is the last body fragment before
   * the header is put in front.
   */
  protected final String TEXT_31 = NL + NL + "/*==================[type definitions]=======================================*/" + NL + "" + NL + "/*==================[external function declarations]=========================*/" + NL + "" + NL + "/*==================[internal function declarations]=========================*/" + NL + "" + NL + "/*==================[external constants]=====================================*/" + NL + "" + NL + "/*==================[internal constants]=====================================*/" + NL + "" + NL + "/*==================[external data]==========================================*/" + NL + "" + NL + "/*==================[internal data]==========================================*/" + NL + "" + NL + "/*==================[external function definitions]==========================*/" + NL + "" + NL + "/*==================[internal function definitions]==========================*/" + NL;
  /**
   * A final separator appended after the footer, and on both paths through generate.
   */
  protected final String TEXT_32 = NL;

  /**
   * Builds the complete header text from a JavaGenContext passed as an Object. The cast throws
   * ClassCastException for any other type. If no "rte.genContext" variable is found, only the
   * footer plus a trailing separator is returned, with no header or body.
   */
  public String generate(Object argument)
  {
    // A single buffer receives the body first; the header is inserted at position 0 later and the
    // footer is appended at the end.
    final StringBuffer stringBuffer = new StringBuffer();
    final JavaGenContext context = (JavaGenContext)argument;
    // Passing null as the default makes a missing variable come back as null rather than raising
    // an error; the check below relies on this.
    final RteGenContext rteGenContext = context.gen.getVariable("rte.genContext", RteGenContext.class, null);
    if (rteGenContext != null) {
    	// Set before FileHeaderTemplate runs at the end of this block, so the generated header can
    	// use this comment text and the header flag.
    	rteGenContext.setHeaderComment("This file contains Rte hook declarations");
      rteGenContext.setHeader(true);
    // Kept separate from the body so the header can be generated last yet still end up at the
    // start of the output.
    final StringBuffer headerSB = new StringBuffer();

      stringBuffer.append(TEXT_1);
          // The standard-types include from TEXT_2 is written in every phase except the contract
          // phase.
          if(! rteGenContext.isContractPhase())
          {

      stringBuffer.append(TEXT_2);
          }
          // Checks both the accessor and its rte part for null before use; if either is null, no
          // RIPS includes are written.
          if(rteGenContext.getEcucAccessor() != null 
          && rteGenContext.getEcucAccessor().rte != null 
          ) {
	      	// Writes one include line per container, in the order getRipsContainers returns them.
	      	// For example, a container named X adds "#include <Rte_Rips_X.h>" followed by a
	      	// comment naming X, while an empty collection adds nothing.
	      	for(RipsContainer ripsPlugin : rteGenContext.getEcucAccessor().rte.getRipsContainers()) 
	      	{

      stringBuffer.append(TEXT_3);
      stringBuffer.append(ripsPlugin.getName());
      stringBuffer.append(TEXT_4);
      stringBuffer.append(ripsPlugin.getName());
      stringBuffer.append(TEXT_5);
  }	      	
          }

      // The version checks and transformer constants do not depend on the phase, so they are
      // written whenever a generation context exists.
      stringBuffer.append(TEXT_6);
                // RTE partition states only for the full and RTE-only generation phases
          if(	rteGenContext.getEcucAccessor() != null && rteGenContext.getEcucAccessor().rte != null && (
            	GenerationPhase.FULL.equals(rteGenContext.getEcucAccessor().rte.getGenerationPhase()) || 
            	GenerationPhase.RTE_ONLY.equals(rteGenContext.getEcucAccessor().rte.getGenerationPhase()))) {

      // Skipped whenever the accessor or rte is null, or the phase is anything other than FULL or
      // RTE_ONLY. Because equals is called on the constants, a null phase simply compares false
      // here and raises no exception.
      stringBuffer.append(TEXT_7);
               }

      // The RTE error codes do not depend on the phase and are appended unconditionally, fragment
      // by fragment, so that split #ifdef/#define pairs join up correctly.
      stringBuffer.append(TEXT_8);
      stringBuffer.append(TEXT_9);
      stringBuffer.append(TEXT_10);
      stringBuffer.append(TEXT_11);
      stringBuffer.append(TEXT_12);
      stringBuffer.append(TEXT_13);
      stringBuffer.append(TEXT_14);
      stringBuffer.append(TEXT_15);
      stringBuffer.append(TEXT_16);

        // SchM partition states and error codes are left out in the contract and RTE-only phases
      
      stringBuffer.append(TEXT_17);
      
        // The block is left out when the accessor or rte is null. A null phase equals neither
        // excluded constant, so the block is then written; this differs from the partition-state
        // check, which drops its block for a null phase.
        if (  rteGenContext.getEcucAccessor() != null 
         && rteGenContext.getEcucAccessor().rte != null 
         && !GenerationPhase.RTE_CONTRACT.equals(rteGenContext.getEcucAccessor().rte.getGenerationPhase())
         && !GenerationPhase.RTE_ONLY.equals(rteGenContext.getEcucAccessor().rte.getGenerationPhase())) {
     
	      

      // These eight fragments are appended as one unit so the SchM section opened by TEXT_18 is
      // always complete.
      stringBuffer.append(TEXT_18);
      stringBuffer.append(TEXT_19);
      stringBuffer.append(TEXT_20);
      stringBuffer.append(TEXT_21);
      stringBuffer.append(TEXT_22);
      stringBuffer.append(TEXT_23);
      stringBuffer.append(TEXT_24);
      stringBuffer.append(TEXT_25);
      
              /* ----------------------- Error Status Macros---------------------------------------- */
              }

      // The error-status macros are written in every phase and for every configuration, even when
      // the SchM block above was skipped.
      stringBuffer.append(TEXT_26);
      stringBuffer.append(TEXT_27);
      stringBuffer.append(TEXT_28);
      // Adds a blank line whether or not the Det block follows.
      stringBuffer.append(TEXT_29);
              // Det error identifiers only when Det usage is enabled

      
              if(rteGenContext.getEcucAccessor() != null && rteGenContext.getEcucAccessor().rte != null
                 && rteGenContext.getEcucAccessor().rte.isDetUsageEnabled()) {

      // Written only when isDetUsageEnabled returns true; it is also skipped when the accessor or
      // rte is null.
      stringBuffer.append(TEXT_30);
      }

      // Completes the body before the header is generated.
      stringBuffer.append(TEXT_31);
      // Renders the file header into its own buffer rather than into the body, so that it can be
      // put in front of the finished body.
      context.jet.generate(FileHeaderTemplate.class, headerSB);
      // Inserting at index 0 puts the header in front of everything appended so far, so the header
      // appears first even though it was generated last.
      stringBuffer.insert(0, headerSB);
    }
    // Outside the null check, so the footer is written even when no RTE generation context was
    // found; in that case it is the whole output apart from the final separator.
    context.jet.generate(FileFooterTemplate.class, stringBuffer);

      stringBuffer.append(TEXT_32);
    // Returns the header, body, footer and final separator as one string; nothing is written to a
    // file here.
    return stringBuffer.toString();
  }
}
