// Stand-in for the maker's service library API: eb.tresos.svclib.api.pushservice.AbstractSvcRequestOperation.
package eb.tresos.svclib.api.pushservice;

import java.util.List;

import lorlara.tresos.generator.api.generator.CodeGeneratorContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

/**
 * One side of a service exchange between modules. A requesting operation adds the service needs
 * of its module (e.g. eb.tresos.os.svcneeds.OsTask) to a shared list; a providing operation
 * serves the needs of that list it is responsible for. Problems go to the status as children.
 */
public abstract class AbstractSvcRequestOperation {

    /**
     * Adds the needs this operation requests. Operations that only provide request nothing.
     *
     * @param context the generator run
     * @param needs receives the service needs
     * @param status receives problems
     */
    public void request(final CodeGeneratorContext context, final List<Object> needs, final APIOperationStatus status) {
        // a providing operation requests nothing
    }

    /**
     * Serves the needs of the list this operation is responsible for. Operations that only
     * request provide nothing.
     *
     * @param context the generator run
     * @param needs the needs of all requesting operations
     * @param status receives problems
     */
    public void provide(final CodeGeneratorContext context, final List<Object> needs, final APIOperationStatus status) {
        // a requesting operation provides nothing
    }

    /** @return the name of the operation, used in status messages */
    public String getName() {
        final String name = getClass().getSimpleName();
        return name.isEmpty() ? getClass().getName() : name;
    }
}
