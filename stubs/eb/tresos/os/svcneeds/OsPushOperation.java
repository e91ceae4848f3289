// Stand-in for the Os module's service-needs API: eb.tresos.os.svcneeds.OsPushOperation.
package eb.tresos.os.svcneeds;

import java.util.List;

import eb.tresos.svclib.api.event.SingleValue;
import eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * The Os side of the service exchange: serves the {@link OsTask} needs by configuring the Os
 * module configuration of the run. A needed task that is not configured is added; each of its
 * accessing Os applications that can't access it yet (by OsTaskAccessingApplication of the task
 * or OsAppTaskRef of the application) is added as OsTaskAccessingApplication of the task. An
 * accessing Os application must be configured.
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
        final DCtxt osTask = os.ctr.add("OsTask", task.getName());
        for (final SingleValue application : task.getAccessingApplications()) {
            final DCtxt osApplication = os.get("OsApplication/" + application.getValue());
            if (osApplication == null) {
                status.addStatus(APIOperationStatus.createErrorStatus("OS_APPLICATION_NOT_CONFIGURED",
                    "Os application {0} needs access to Os task {1}, but it is not configured",
                    application.getValue(), task.getName()));
            } else if (!osTask.ref.getRefs("OsTaskAccessingApplication").contains(osApplication)
                && !osApplication.ref.getRefs("OsAppTaskRef").contains(osTask)) {
                osTask.ref.add("OsTaskAccessingApplication", osApplication);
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
