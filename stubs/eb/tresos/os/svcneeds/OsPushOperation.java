// Stand-in for the Os module's service-needs API: eb.tresos.os.svcneeds.OsPushOperation.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * The Os side of the service exchange: serves the {@link OsTask} needs from the Os module
 * configuration of the run. Each needed task must be configured, and each of its accessing Os
 * applications must be configured and able to access it (OsTaskAccessingApplication of the task
 * or OsAppTaskRef of the application).
 */
public class OsPushOperation extends AbstractSvcRequestOperation {
    private static final String OS_MODULE = "Os";

    @Override
    public void provide(final CodeGeneratorContext context, final List<Object> needs, final APIOperationStatus status) {
        final DCtxt os = getOsConfiguration(context);
        for (final Object need : needs) {
            if (need instanceof OsTask) {
                for (final OsTask.TaskEntry task : ((OsTask) need).getTasks()) {
                    provideTask(os, task, status);
                }
            }
        }
    }

    private static void provideTask(final DCtxt os, final OsTask.TaskEntry task, final APIOperationStatus status) {
        if (os == null) {
            status.addStatus(APIOperationStatus.createErrorStatus("OS_NOT_CONFIGURED",
                "Os task {0} is needed, but there is no Os configuration", task.getName()));
            return;
        }
        final DCtxt osTask = os.get("OsTask/" + task.getName());
        if (osTask == null) {
            status.addStatus(APIOperationStatus.createErrorStatus("OS_TASK_NOT_CONFIGURED",
                "Os task {0} is needed, but it is not configured in {1}", task.getName(), os.getPath()));
            return;
        }
        for (final SingleValue application : task.getAccessingApplications()) {
            final DCtxt osApplication = os.get("OsApplication/" + application.getValue());
            if (osApplication == null) {
                status.addStatus(APIOperationStatus.createErrorStatus("OS_APPLICATION_NOT_CONFIGURED",
                    "Os application {0} needs access to Os task {1}, but it is not configured",
                    application.getValue(), task.getName()));
            } else if (!osTask.ref.getRefs("OsTaskAccessingApplication").contains(osApplication)
                && !osApplication.ref.getRefs("OsAppTaskRef").contains(osTask)) {
                status.addStatus(APIOperationStatus.createWarningStatus("OS_TASK_NOT_ACCESSIBLE",
                    "Os task {0} is not accessible from Os application {1}", task.getName(), application.getValue()));
            }
        }
    }

    private static DCtxt getOsConfiguration(final CodeGeneratorContext context) {
        for (final String moduleId : context.getModuleIds(OS_MODULE)) {
            for (final String configuration : context.getModuleConfigurations(moduleId)) {
                return context.getModuleConfigurationDCtxtVariable(configuration);
            }
        }
        return null;
    }
}
