// Stand-in for the host tool's start: it does the host's part of a run from the command line.
package lorlara.tresos.host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.util.OperationStatus;
import lorlara.tresos.rte2.bswmd.BswmdGenerator;
import lorlara.tresos.rte2.contractphase.ContractPhaseAction;
import lorlara.tresos.rte2.generator.RteGenerator;
import lorlara.tresos.sysdimporter.api.SystemDescriptionParser;
import lorlara.tresos.tresosdb.api.model.TresosDB;
import lorlara.tresos.tresosdb.api.model.v2.autosartoplevelstructure.IAUTOSAR;
import lorlara.tresos.tresosdb.api.model.v2.factory.TresosDBFactory;

/**
 * Plays the host: {@code generate|verify|bswmd ECUC OUT SWC...} loads the software descriptions
 * into one model database and the ECU configuration, then calls the generator for the Rte module
 * and prints its messages; {@code contract} opens the contract-phase menu action in a window.
 * System properties such as {@code rte.debug} and {@code rte.configureOs} pass through as -D options.
 */
public final class HostStart {

    private HostStart() {
    }

    /** @param args the mode, then ECUC OUT SWC... (none for contract) */
    public static void main(final String[] args) throws Exception {
        if (args.length == 1 && "contract".equals(args[0])) {
            contract();
            return;
        }
        if (args.length < 3 || !Arrays.asList("generate", "verify", "bswmd").contains(args[0])) {
            System.err.println("usage: generate|verify|bswmd ECUC OUT SWC... | contract");
            System.exit(2);
        }
        final File[] swcs = Arrays.stream(args, 3, args.length).map(File::new).toArray(File[]::new);
        final TresosDB db = TresosDB.newTresosDB(TresosDBFactory.getInstance());
        final APIOperationStatus status = APIOperationStatus.getOkStatus();
        new SystemDescriptionParser(swcs, db, Collections.emptyMap(), status).parse(new NullProgressMonitor(), status);
        final DCtxt configuration = DCtxt.loadConfiguration(new File(args[1]));
        configuration.setAutosarModelRoot(db.load(IAUTOSAR.class));
        final CodeGeneratorContext context = new CodeGeneratorContext(new File(args[2]), configuration);
        if ("generate".equals(args[0])) {
            new RteGenerator().generate(context);
        } else if ("verify".equals(args[0])) {
            new RteGenerator().verifySystemModel(context, status);
        } else {
            context.getOutputPath().mkdirs();
            new BswmdGenerator().generate(context);
        }
        boolean failed = print(Collections.singletonList(status));
        failed |= print(context.getMessages());
        System.exit(failed ? 1 : 0);
    }

    /** Prints the statuses with their children indented; @return true if one holds an error */
    private static boolean print(final List<? extends OperationStatus> statuses) {
        boolean failed = false;
        for (final OperationStatus status : statuses) {
            if (status.getSeverity() != OperationStatus.Severity.OK || !status.getChildren().isEmpty()) {
                System.out.print(status);
            }
            failed |= !status.isOk();
        }
        return failed;
    }

    /** Runs the menu action in a window that hands out its shell, until the action returns. */
    private static void contract() {
        final Display display = new Display();
        final Shell shell = new Shell(display);
        final IWorkbenchWindow window = (IWorkbenchWindow) Proxy.newProxyInstance(HostStart.class.getClassLoader(),
                new Class<?>[] {IWorkbenchWindow.class}, (proxy, method, methodArgs) -> "getShell".equals(method.getName()) ? shell : null);
        final ContractPhaseAction action = new ContractPhaseAction();
        action.init(window);
        action.run(null);
        display.dispose();
    }
}
