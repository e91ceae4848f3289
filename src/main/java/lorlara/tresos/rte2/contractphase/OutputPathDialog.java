package lorlara.tresos.rte2.contractphase;

import lorlara.tresos.rte2.plugin.IModuleInfo;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog of the contract phase generation: asks for the output folders of the headers and of the
 * component templates, whether existing templates are merged, and the AUTOSAR meta-model version
 * the component descriptions are read with.
 */
public class OutputPathDialog extends Dialog {

    /**
     * Title of the shell, set in configureShell.
     */
    private static final String DIALOG_TITLE = "Rte Contract Phase";
    /** Combo entry that lets the parser choose the meta-model version. */
    private static final String DEFAULT_META_MODEL_VERSION = "<default>";

    /**
     * These widgets exist only while the dialog is open, so okPressed copies their values into the
     * fields below.
     */
    private Text m_headerPathText;
    private Text m_sourcePathText;
    private Button m_templateMergeButton;
    private Combo m_metaModelVersionCombo;

    /**
     * Values handed in before open() and read back through the getters after the widgets are
     * disposed.
     */
    private String m_headerPath;
    private String m_sourcePath;
    private boolean m_componentTemplateMerge;
    private String m_metaModelVersion;

    public OutputPathDialog(final Shell parentShell) {
        super(parentShell);
    }

    /**
     * Opens the dialog with the given values and waits until it is closed.
     *
     * @return the header path when the dialog was closed with OK, null when it was cancelled
     */
    public String open(final String headerDefaultPath, final String sourceDefaultPath, final boolean templateMerge) {
        // The fields are set before open() because createDialogArea reads them when the shell is
        // built.
        m_headerPath = headerDefaultPath;
        m_sourcePath = sourceDefaultPath;
        m_componentTemplateMerge = templateMerge;
        // On cancel the fields keep the values passed in, so the getters return those defaults and
        // no entered text.
        if (open() != OK) {
            return null;
        }
        // This can be null on OK too, when the header field was left blank, so null alone does not
        // mean cancelled.
        return m_headerPath;
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(DIALOG_TITLE);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite area = (Composite) super.createDialogArea(parent);
        final Composite composite = new Composite(area, SWT.NONE);
        // Three columns: label, text field and Browse button per path row; the check box spans all
        // three and the combo the two after its label.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        m_headerPathText = createPathRow(composite, "Header output path:", m_headerPath);
        m_sourcePathText = createPathRow(composite, "Source output path:", m_sourcePath);

        m_templateMergeButton = new Button(composite, SWT.CHECK);
        m_templateMergeButton.setText("Merge existing component templates");
        m_templateMergeButton.setSelection(m_componentTemplateMerge);
        m_templateMergeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        new Label(composite, SWT.NONE).setText("Meta-model version:");
        m_metaModelVersionCombo = new Combo(composite, SWT.DROP_DOWN);
        // A DROP_DOWN combo is editable, so any typed version is accepted; okPressed trims it.
        m_metaModelVersionCombo.setItems(DEFAULT_META_MODEL_VERSION, IModuleInfo.ASR_VERSION);
        // The combo always starts at the default entry, which okPressed turns into a null version.
        m_metaModelVersionCombo.select(0);
        m_metaModelVersionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return area;
    }

    /**
     * A label, a text field with the path and a button that chooses a folder for it.
     */
    private Text createPathRow(final Composite parent, final String label, final String path) {
        new Label(parent, SWT.NONE).setText(label);
        final Text text = new Text(parent, SWT.BORDER);
        final GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Preferred width of 60 average characters, so the dialog size does not follow the length
        // of the path.
        textData.widthHint = convertWidthInCharsToPixels(60);
        text.setLayoutData(textData);
        text.setText(path != null ? path : "");
        final Button browse = new Button(parent, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, event -> {
            final DirectoryDialog directoryDialog = new DirectoryDialog(getShell());
            // The folder chooser opens at the path currently typed in the field.
            directoryDialog.setFilterPath(text.getText());
            final String selected = directoryDialog.open();
            // null means the folder chooser was cancelled; the typed path is kept.
            if (selected != null) {
                text.setText(selected);
            }
        });
        return text;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the default button, so Enter confirms the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // The widgets are disposed after closing, so their values are kept in fields. Empty paths
        // become null, which makes the caller stop.
        m_headerPath = m_headerPathText.getText().trim().isEmpty() ? null : m_headerPathText.getText().trim();
        m_sourcePath = m_sourcePathText.getText().trim().isEmpty() ? null : m_sourcePathText.getText().trim();
        m_componentTemplateMerge = m_templateMergeButton.getSelection();
        final String version = m_metaModelVersionCombo.getText().trim();
        // A blank entry and "<default>" both give null.
        m_metaModelVersion = version.isEmpty() || DEFAULT_META_MODEL_VERSION.equals(version) ? null : version;
        super.okPressed();
    }

    /**
     * The chosen header output folder; null when none was entered.
     */
    public String getHeaderPath() {
        return m_headerPath;
    }

    /**
     * The chosen component template output folder; null when none was entered.
     */
    public String getSourcePath() {
        return m_sourcePath;
    }

    public boolean isComponentTemplateMerge() {
        return m_componentTemplateMerge;
    }

    /**
     * The chosen meta-model version; null lets the parser choose.
     */
    public String getMetaModelVersion() {
        return m_metaModelVersion;
    }
}
