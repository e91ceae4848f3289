/*
 * Eclipse workbench action that asks for component description files and output folders, remembers
 * the choices in user preferences, and runs contract generation under a progress dialog.
 * generateContractPhase parses the files into a new database and verifies the model. It then
 * generates the contract header and source and returns the accumulated status. init must come
 * before run, because the stored window supplies the shell for every dialog.
 */
package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.log.Log;
import lorlara.tresos.lib2.util.InvalidOperationException;
import lorlara.tresos.rte2.generated.operationstatus.RteOperationStatus;
import lorlara.tresos.rte2.plugin.IModuleInfo;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

import eb.tresos.swcutils.api.asr40.AbstractBaseTypePropertiesAccessor;
import eb.tresos.swcutils.api.asr40.TargetIndepBaseTypePropertiesAccessor;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Synthesize an UI action for the contract phase header and
 * source file generation.
 *
 *
 */
public class ContractPhaseAction implements IWorkbenchWindowActionDelegate {

    /**
     * Preference keys under the node for IModuleInfo's package. They keep the last input folder,
     * both output folders and the merge flag across sessions.
     */
    private static final String PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH = "CONTRACT_PHASE_HEADER_OUTPUT_PATH";
    private static final String PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH = "CONTRACT_PHASE_SOURCE_OUTPUT_PATH";
    private static final String PREF_CONTRACT_INPUT_FILE_PATH = "CONTRACT_INPUT_FILE_PATH";
    private static final String PREF_CONTRACT_PHASE_TEMPLATE_MERGE = "CONTRACT_PHASE_TEMPLATE_MERGE";

    private static final String FILE_DIALOG_TITLE = "Please select Software Component Description files";

    /**
     * FILE_FILTER and FILTER_NAMES are parallel arrays: entry i of one labels entry i of the
     * other, so both must change together.
     */
    static final String[] FILE_FILTER = {"*.arxml", "*.xml", "*.*"};  // extensions filter
    static final String[] FILTER_NAMES = {"AUTOSAR XML (*.arxml)", "XML (*.xml)", "all (*.*)"};  // filter descriptions

    /**
     * Set by init; run dereferences it, so calling run first throws a NullPointerException.
     */
    private IWorkbenchWindow m_window = null;

    @Override
    public void dispose() {

        // Not implemented
    }

    @Override
    public void init(final IWorkbenchWindow window) {

        m_window = window;
    }

    @Override
    public void run(final IAction action) {

        // Query user for input file names
        final Preferences prefs = Preferences.userNodeForPackage(IModuleInfo.class);
        final FileDialog fd = new FileDialog(m_window.getShell(), SWT.MULTI | SWT.OPEN);
        // An empty default means nothing is stored yet, and a null filter path lets the dialog
        // choose its own start folder.
        final String filterPath = prefs.get(PREF_CONTRACT_INPUT_FILE_PATH, "");
        if (!"".equals(filterPath)) {
            fd.setFilterPath(filterPath);
        } else {
            fd.setFilterPath(null);
        }

        fd.setFilterExtensions(FILE_FILTER);
        fd.setFilterNames(FILTER_NAMES);
        fd.setText(FILE_DIALOG_TITLE);

        // open returns null when the user cancels, and then nothing is stored or generated.
        if (null != fd.open()) {
            // The input folder is saved before the output dialog, so it is remembered even if that
            // dialog is cancelled.
            prefs.put(PREF_CONTRACT_INPUT_FILE_PATH, fd.getFilterPath());
            String fileName;
            final List<File> inputFiles = new ArrayList<File>();
            for (String selectedFilename : fd.getFileNames()) {
                // getFileNames gives bare names, so each is joined to the folder with a separator
                // unless one is already there: "/in" gives "/in/a.arxml", and "/in/" gives
                // "/in/a.arxml" too.
                if (fd.getFilterPath().charAt(fd.getFilterPath().length() - 1) != File.separatorChar) {
                    fileName = fd.getFilterPath() + File.separatorChar + selectedFilename;
                } else {
                    fileName = fd.getFilterPath() + selectedFilename;
                }
                inputFiles.add(new File(fileName));
            }

            final OutputPathDialog dd = new OutputPathDialog(m_window.getShell());
            final String headerDefaultPath = prefs.get(PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH, "");
            final String sourceDefaultPath = prefs.get(PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH, "");
            // The stored values prefill the output dialog, with the merge flag defaulting to
            // false.
            final boolean templateMerge = prefs.getBoolean(PREF_CONTRACT_PHASE_TEMPLATE_MERGE, false);

            if (null != dd.open(headerDefaultPath, sourceDefaultPath, templateMerge)) {
                // A dialog that returns without both paths ends the action silently.
                if (dd.getHeaderPath() == null || dd.getSourcePath() == null) {
                    return;
                }
                final File headerOutputPath = new File(dd.getHeaderPath());
                final File sourceOutputPath = new File(dd.getSourcePath());

                // The results of mkdirs are ignored. Instead, isDirectory is checked afterwards,
                // which covers both folders that already exist and folders that could not be
                // created.
                headerOutputPath.mkdirs();
                sourceOutputPath.mkdirs();

                if (!headerOutputPath.isDirectory() || !sourceOutputPath.isDirectory()) {
                    return;
                }

                // Preferences are updated only once both output directories are confirmed to
                // exist.
                prefs.put(PREF_CONTRACT_PHASE_HEADER_OUTPUT_PATH, dd.getHeaderPath());
                prefs.put(PREF_CONTRACT_PHASE_SOURCE_OUTPUT_PATH, dd.getSourcePath());
                prefs.putBoolean(PREF_CONTRACT_PHASE_TEMPLATE_MERGE, dd.isComponentTemplateMerge());

                // Copied into final locals so the lambda, which runs off the UI thread, does not
                // touch the dialog.
                final String metaModelVersion = dd.getMetaModelVersion();
                final boolean isComponentTemplateMerge = dd.isComponentTemplateMerge();
                final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(m_window.getShell());
                try {
                    // run(true, true, ...) forks a cancelable worker thread. beginTask declares 6
                    // units, but the monitor is not passed on to generateContractPhase, whose
                    // returned status is dropped here.
                    progressDialog.run(true, true, monitor -> {
                        monitor.beginTask("Rte Contract phase ...", 6);
                        generateContractPhase(inputFiles.toArray(new File[0]), metaModelVersion, headerOutputPath, sourceOutputPath, isComponentTemplateMerge);
                    });
                } catch (final InvocationTargetException e) {
                    // InvalidOperationException goes to the tool log, any other cause is printed
                    // to standard error, and an interruption is ignored.
                    if (e.getTargetException() instanceof InvalidOperationException) {
                        Log.log(e.getTargetException());
                    } else {
                        e.printStackTrace();
                    }
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void selectionChanged(final IAction action, final ISelection selection) {
        // Not implemented
    }

    /**
     * Creates a dds entity from the xml files {@code inputFiles}, performs Csd verifications and generates Rte Contract header and source file.
     * @param  inputFiles      SW-component description files
     * @param  metaModelVersion underlying autosardb meta model version
     * @param  headerPath      path where Rte Contract header shall be generated
     * @param  sourcePath      path where Rte Contract source shall be generated
     * @return                 the operation status of the parsing and generation
     */
    public APIOperationStatus generateContractPhase(final File[] inputFiles,
                                         final String metaModelVersion,
                                         final File headerPath,
                                         final File sourcePath,
                                         final boolean isContractPhaseTemplateMerge) {

        // This single status collects parse and generation messages and is the object returned on
        // every path.
        final APIOperationStatus status = APIOperationStatus.getOkStatus();

        // Nothing to do without input files
        if (inputFiles.length == 0) {
            // With no input files the OK status is returned at once, before any database is
            // created.
            return status;
        }

        final TresosDB tresosDB = TresosDB.newTresosDB(TresosDBFactory.getInstance());

        // Verify and Validate are passed as the strings "true". MetaModelVersion is added only
        // when given, so a null version leaves the choice to the parser.
        final Map<String, Object> options = new LinkedHashMap<String, Object>();
        options.put("Verify", "true");
        options.put("Validate", "true");
        if (metaModelVersion != null) {
            options.put("MetaModelVersion", metaModelVersion);
        }

        // Create dds model
        final SystemDescriptionParser parser = new SystemDescriptionParser(inputFiles, tresosDB, options, status);
        // Parsing reports no progress and records its problems in status.
        parser.parse(new NullProgressMonitor(), status);

        // On a parse failure, a failure entry is added, the status is logged and generation is
        // skipped.
        if (!status.isOk()) {
            status.addStatus(RteOperationStatus.CONTRACT_PHASE_FAILED());
            Log.log(status);
            return status;
        }

        final IAUTOSAR autosarRoot = tresosDB.load(IAUTOSAR.class);
        // Verification uses its own status, so its findings are logged but never merged into the
        // returned status.
        final APIOperationStatus sysdVerifyStatus = APIOperationStatus.getOkStatus();

        final RteContractGenerator rteContractGen = new RteContractGenerator();
        rteContractGen.verify(autosarRoot, sysdVerifyStatus);

        if (!sysdVerifyStatus.isOk()) {
            Log.log(sysdVerifyStatus);
            // On failed verification the parse status is returned unchanged, so a caller may get
            // an OK status even though nothing was generated.
            return status;
        }

        // Base type properties are read through a target-independent accessor.
        final AbstractBaseTypePropertiesAccessor baseTypePropertiesAccessor = new TargetIndepBaseTypePropertiesAccessor();

        // Generation writes its messages into the same status that parsing used.
        rteContractGen.generateContractPhase(autosarRoot, status, isContractPhaseTemplateMerge, null, baseTypePropertiesAccessor, headerPath, sourcePath);

        // Logged whether generation succeeded or not; the caller gets the same status object.
        Log.log(status);

        return status;
    }

}
